/*
 * JNA binding to the native kyRNN1 library; kyRNN1_Open returns the handle that Process and
 * GetVersion take and that kyRNN1_Close frees.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface RnnDenoiseNative extends Library {
    RnnDenoiseNative INSTANCE = Native.loadLibrary("kyRNN1",
            RnnDenoiseNative.class);

    Pointer kyRNN1_Open(int sampleRate);

    void kyRNN1_Close(Pointer handler);

    float kyRNN1_Process(Pointer handler, float[] sampleIn, FloatArrayByReference sampleOut);

    int kyRNN1_GetVersion(Pointer handler);
}
