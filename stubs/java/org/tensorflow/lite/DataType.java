/*
 * TensorFlow Lite's DataType has more values, such as INT32 and INT64.
 */
package org.tensorflow.lite;

/**
 * Stands in for TensorFlow Lite's DataType (org.tensorflow:tensorflow-lite), whose native library
 * does not load here: the two element types of the stand-in's models.
 */
public enum DataType {
    FLOAT32,
    UINT8
}
