/*
 * Holds a tensor's fixed shape and element type, and shape() returns a copy.
 */
package org.tensorflow.lite;

/**
 * Stands in for TensorFlow Lite's Tensor (org.tensorflow:tensorflow-lite), whose native library
 * does not load here: a tensor's shape and element type.
 */
public final class Tensor {
    private final int[] shape;
    private final DataType dataType;

    Tensor(int[] shape, DataType dataType) {
        this.shape = shape;
        this.dataType = dataType;
    }

    public int[] shape() {
        return shape.clone();
    }

    public DataType dataType() {
        return dataType;
    }
}
