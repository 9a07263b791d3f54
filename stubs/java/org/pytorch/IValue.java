// Stand-in for PyTorch Android 1.x (the real one needs native libtorch, which cannot run here): only the members this app calls.
package org.pytorch;

/** A module input or output: a tensor or a tuple of values. */
public class IValue {

    private final Tensor tensor;
    private final IValue[] tuple;

    private IValue(Tensor tensor, IValue[] tuple) {
        this.tensor = tensor;
        this.tuple = tuple;
    }

    public static IValue from(Tensor tensor) {
        return new IValue(tensor, null);
    }

    static IValue tupleFrom(IValue... values) {
        return new IValue(null, values.clone());
    }

    public Tensor toTensor() {
        if (tensor == null) {
            throw new IllegalStateException("IValue is not a Tensor");
        }
        return tensor;
    }

    public IValue[] toTuple() {
        if (tuple == null) {
            throw new IllegalStateException("IValue is not a Tuple");
        }
        return tuple.clone();
    }
}
