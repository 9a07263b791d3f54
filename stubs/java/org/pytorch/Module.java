// Stand-in for PyTorch Android 1.x (the real one needs native libtorch, which cannot run here): only the members this app calls.
package org.pytorch;

import java.io.File;

/**
 * A loaded model file. forward() does not run the network: it returns the tuple
 * (input, input), i.e. the input passed through unchanged as the second (denoised) element.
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
        return IValue.tupleFrom(inputs[0], inputs[0]);
    }

    public void destroy() {
        destroyed = true;
    }
}
