/*
 * JNA binding to the native kyReverb library; the handle returned by kyReverb_Open is passed to
 * every other call here and is freed by kyReverb_Close.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public interface ReverbDenoiseNative extends Library {
    /**
     * The library is loaded when the interface is first used, so a missing library fails at that
     * point.
     */
    ReverbDenoiseNative INSTANCE = Native.loadLibrary("kyReverb",
            ReverbDenoiseNative.class);

    Pointer kyReverb_Open(int sampleRate, int channel);

    void kyReverb_Close(Pointer handler);

    int kyReverb_SetParam(Pointer handler, float[] param);

    int kyReverb_Process(Pointer handler, float[] sampleInput, FloatArrayByReference sampleOutput, int num);

    int kyReverb_GetVersion(Pointer handler);
}
