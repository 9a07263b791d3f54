/*
 * Binds the native kyBAM library through JNA; a handle from kyBAM_Open is tuned with
 * kyBAM_SetParam, used by kyBAM_Process and released by kyBAM_Close.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface  BamDenoiseNative extends Library {
    BamDenoiseNative INSTANCE = Native.loadLibrary("kyBAM", BamDenoiseNative.class);

    Pointer kyBAM_Open(int samp_rate,int processCount);
    void kyBAM_Close(Pointer buf);
    int kyBAM_Process(Pointer buf, float[] datain, FloatArrayByReference dataout, int size);
    /**
     * Denoise.setParams sends an eight-element array here whose index 5 depends on the level.
     */
    int kyBAM_SetParam(Pointer buf, float[] param);
    int kyBAM_GetVersion(Pointer buf);
}
