/*
 * Binds the native kyEncMP3 encoder through JNA: kyEncMP3_Open creates an encoder handle,
 * kyEncMP3_ProcessF32 turns float samples into encoded bytes written through pEncOut, and
 * kyEncMP3_Close frees it.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface Mp3Native extends Library {
    Mp3Native INSTANCE = Native.loadLibrary("kyEncMP3", Mp3Native.class);


    Pointer kyEncMP3_Open(int samp_rate, int channel);
    void kyEncMP3_Close(Pointer buf);
    /**
     * Denoise passes half the interleaved float count as Len and 1024 as EncOutSize, and reads the
     * return as the encoded byte count, negative on failure.
     */
    int kyEncMP3_ProcessF32(Pointer pHandle, float[] pLeft,  int Len, FloatArrayByReference pEncOut,int EncOutSize);
    int kyEncMP3_GetVersion(Pointer buf);
}
