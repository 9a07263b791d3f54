// Stand-in for PyTorch Android 1.x (the real one needs native libtorch, which cannot run here): only the members this app calls.
package org.pytorch;

import java.io.File;

/**
 * A loaded model file. forward() does not run the network: it returns the tuple (input, denoised),
 * where denoised is the input with each 10 ms window (160 samples) quieter than -40 dBFS turned
 * down to a tenth, a plain noise gate.
 */
public class Module {

    private final String path;
    private boolean destroyed;

    private Module(String path) {
        this.path = path;
    }

    /** The file must exist. */
    public static Module load(String modelPath) {
        if (modelPath == null || !new File(modelPath).isFile()) {
            throw new IllegalArgumentException("Module file not found: " + modelPath);
        }
        return new Module(modelPath);
    }

    public IValue forward(IValue... inputs) {
        if (destroyed) {
            throw new IllegalStateException("Module " + path + " was destroyed");
        }
        float[] data = inputs[0].toTensor().getDataAsFloatArray();
        for (int start = 0; start < data.length; start += 160) {
            int end = Math.min(start + 160, data.length);
            double sum = 0;
            for (int i = start; i < end; i++) {
                sum += data[i] * data[i];
            }
            if (Math.sqrt(sum / (end - start)) < 0.01) {
                for (int i = start; i < end; i++) {
                    data[i] *= 0.1f;
                }
            }
        }
        return IValue.tupleFrom(inputs[0], IValue.from(Tensor.fromBlob(data, new long[]{1, data.length})));
    }

    public void destroy() {
        destroyed = true;
    }
}
