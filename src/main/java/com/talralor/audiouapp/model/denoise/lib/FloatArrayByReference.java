package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.ptr.ByReference;

/**
 * Native output buffer of floats. The default holds 4096 floats, more than any frame the native
 * calls write.
 */
public class FloatArrayByReference extends ByReference {

    private static final int DEFAULT_SIZE = 4096;

    public FloatArrayByReference() {
        this(DEFAULT_SIZE);
    }

    /**
     * @param size capacity in floats
     */
    public FloatArrayByReference(int size) {
        super(size * 4);
    }
}
