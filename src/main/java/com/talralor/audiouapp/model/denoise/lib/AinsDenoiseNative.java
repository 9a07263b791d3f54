/*
 * Binds the native kyAiNS1 noise-suppression library through JNA; the handle from kyAiNsInit feeds
 * kyAiNsProcess until kyAiNsDeInit frees it, and Denoise sends it 128-sample frames.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface  AinsDenoiseNative extends Library {
    AinsDenoiseNative INSTANCE = Native.loadLibrary("kyAiNS1", AinsDenoiseNative.class);

    Pointer kyAiNsInit(int hSize);
    int kyAiNsProcess(Pointer pAiNs, float[] fData, FloatArrayByReference fOut);
    void kyAiNsDeInit(Pointer pAiNs);

}
