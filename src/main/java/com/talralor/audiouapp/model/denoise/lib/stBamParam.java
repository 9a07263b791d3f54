/*
 * JNA mapping of a native struct of eight floats, usable by value or by reference through the two
 * nested subclasses. JNA lays the fields out in the order getFieldOrder returns, so that list must
 * match the native struct's member order and types; renaming a field without updating the list
 * breaks the mapping.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class stBamParam extends Structure {
    public static class ByValue extends stBamParam implements Structure.ByValue {
    }

    public static class ByReference extends stBamParam implements Structure.ByReference {
    }

    public float
            g_param_bypass,
            g_param_level_out,
            g_param_amount,
            g_param_drive,
            g_param_blend,
            g_param_freq,
            g_param_listen,
            g_param_floor;

    public stBamParam() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        // Each name must match a public field exactly, or JNA throws an error when it builds the
        // layout.
        return Arrays.asList("g_param_bypass", "g_param_level_out", "g_param_amount",
                "g_param_drive", "g_param_blend", "g_param_freq", "g_param_listen", "g_param_floor");
    }

    public stBamParam(float g_param_bypass, float g_param_level_out, float g_param_amount, float g_param_drive, float g_param_blend, float g_param_freq, float g_param_listen, float g_param_floor) {
        super();
        this.g_param_bypass = g_param_bypass;
        this.g_param_level_out = g_param_level_out;
        this.g_param_amount = g_param_amount;
        this.g_param_drive = g_param_drive;
        this.g_param_blend = g_param_blend;
        this.g_param_freq = g_param_freq;
        this.g_param_listen = g_param_listen;
        this.g_param_floor = g_param_floor;
    }

    /**
     * Uses the existing native memory at peer instead of allocating new memory.
     */
    public stBamParam(Pointer peer) {
        super(peer);
    }
}
