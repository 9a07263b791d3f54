/*
 * Binds the native kyDSP1 library through JNA; a handle from kyDSP1_Open serves kyDSP1_SetLevel,
 * kyDSP1_Process and kyDSP1_GetVersion until kyDSP1_Close, and Denoise opens it at 32000 and sends
 * 320-sample frames.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface  DspDenoiseNative extends Library {
    DspDenoiseNative INSTANCE = Native.loadLibrary("kyDSP1", DspDenoiseNative.class);

    Pointer kyDSP1_Open(int samp_rate);
    void kyDSP1_Close(Pointer buf);
    int kyDSP1_SetLevel(Pointer buf, int level);
    int kyDSP1_Process(Pointer buf, float[] datain, FloatArrayByReference dataout);
    int kyDSP1_GetVersion(Pointer buf);
    void kyDSP1_SetDebug(int para, String debugname);
}
