// Stand-in for PyTorch Android 1.x (the real one needs native libtorch, which cannot run here): only the members this app calls.
package org.pytorch;

import java.util.Arrays;

/** A float tensor: a copy of the data plus its shape. */
public class Tensor {

    private final float[] data;
    private final long[] shape;

    private Tensor(float[] data, long[] shape) {
        this.data = data;
        this.shape = shape;
    }

    /** The shape's element count must equal data.length. */
    public static Tensor fromBlob(float[] data, long[] shape) {
        long count = 1;
        for (long dimension : shape) {
            count *= dimension;
        }
        if (count != data.length) {
            throw new IllegalArgumentException("Tensor shape " + Arrays.toString(shape)
                    + " does not match data length " + data.length);
        }
        return new Tensor(Arrays.copyOf(data, data.length), Arrays.copyOf(shape, shape.length));
    }

    public float[] getDataAsFloatArray() {
        return Arrays.copyOf(data, data.length);
    }
}
