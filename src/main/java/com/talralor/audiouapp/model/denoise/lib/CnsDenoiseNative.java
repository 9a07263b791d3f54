/*
 * Binds the native kyCNS1 library through JNA: kyCNS1_Open returns the state handle that
 * kyCNS1_SetLevel, kyCNS1_Process and kyCNS1_GetVersion take, and kyCNS1_Close frees it.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface  CnsDenoiseNative extends Library {
    CnsDenoiseNative INSTANCE = Native.loadLibrary("kyCNS1", CnsDenoiseNative.class);

    Pointer kyCNS1_Open(int samp_rate);
    void kyCNS1_Close(Pointer buf);
    /**
     * Denoise.setLevel only calls this for levels 0 to 40.
     */
    int kyCNS1_SetLevel(Pointer buf, int level);
    int kyCNS1_Process(Pointer buf, float[] datain, FloatArrayByReference dataout);
    int kyCNS1_GetVersion(Pointer buf);
}
