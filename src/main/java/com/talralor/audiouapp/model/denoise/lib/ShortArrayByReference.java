/*
 * A 1920-byte native block passed by reference to native code; only its first short is ever
 * written or read here.
 */
package com.talralor.audiouapp.model.denoise.lib;

import com.sun.jna.ptr.ByReference;

public class ShortArrayByReference extends ByReference {

    public ShortArrayByReference() {
        this((short) 0);
    }

    public ShortArrayByReference(short value) {
        super(1920);
        setValue(value);
    }

    public void setValue(short value) {
        getPointer().setShort(0L, value);
    }

    /**
     * Reads only the first short and widens it to float.
     */
    public float getValue() {
        return getPointer().getShort(0);
    }

}
