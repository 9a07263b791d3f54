/*
 * Binds the native kyDNN1 library through JNA; Denoise.AIProcess runs kyDNN1_preProcess on a
 * handle from kyDNN1_Open, feeds its output to a PyTorch model, then passes the model output to
 * kyDNN1_postProcess, and kyDNN1_Close frees the handle.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface  DnnDenoiseNative extends Library {
    DnnDenoiseNative INSTANCE = Native.loadLibrary("kyDNN1", DnnDenoiseNative.class);

    Pointer kyDNN1_Open();
    void kyDNN1_Close(Pointer buf);
    /**
     * Denoise.AIProcess only continues when this returns a value from 1 to 80000.
     */
    int kyDNN1_preProcess(Pointer buf, float[] inputBuffer, int inlen, FloatArrayByReference outputByReference);
    int kyDNN1_postProcess(Pointer buf, float[] inputBuffer, FloatArrayByReference outputByReference);
    int kyDNN1_GetVersion(Pointer buf);
}
