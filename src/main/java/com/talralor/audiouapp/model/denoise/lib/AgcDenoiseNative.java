/*
 * Binds the native kyAGC gain-control library through JNA, loaded once into INSTANCE; the Pointer
 * returned by kyAGC_Open is the state passed to every other call until kyAGC_Close frees it.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface AgcDenoiseNative extends Library {
    AgcDenoiseNative INSTANCE = Native.loadLibrary("kyAGC", AgcDenoiseNative.class);

    Pointer kyAGC_Open(int samp_rate);
    void kyAGC_Close(Pointer buf);
    int kyAGC_Process(Pointer buf, float[] datain, FloatArrayByReference dataout);
    int kyAGC_ProcessB(Pointer buf, float[] datain, FloatArrayByReference dataout, int count);
    int kyAGC_GetVersion(Pointer buf);
    /**
     * Denoise.agc passes half the interleaved sample count here and then reads back the full count
     * of floats.
     */
    int kyAGC_ProcessStereoB(Pointer pData, float [] inData, FloatArrayByReference outData,  int processCount);
    }
