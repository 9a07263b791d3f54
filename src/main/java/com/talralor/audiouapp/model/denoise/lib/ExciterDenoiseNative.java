/*
 * Binds the native kyExciter library through JNA; the handle from kyExciter_Open is configured by
 * kyExciter_SetParam, run by kyExciter_Process and freed by kyExciter_Close.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface  ExciterDenoiseNative extends Library {
    ExciterDenoiseNative INSTANCE = Native.loadLibrary("kyExciter", ExciterDenoiseNative.class);

    Pointer kyExciter_Open(int samp_rate, int channel);
    void kyExciter_Close(Pointer buf);
    int kyExciter_Process(Pointer buf, float[] datain, FloatArrayByReference dataout, int size);
    int kyExciter_SetParam(Pointer buf, float[] param);
    int kyExciter_GetVersion(Pointer buf);
}
