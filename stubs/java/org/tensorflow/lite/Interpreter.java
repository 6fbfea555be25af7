/*
 * Only a ByteBuffer model is taken here; TensorFlow Lite's Interpreter also opens a model File and
 * takes Interpreter.Options.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite), whose native
 * library does not load here. It runs models of a small text format of its own, one layer a line
 * ('#' starts a comment):
 * <pre>
 * tinynet 1
 * input HEIGHT WIDTH CHANNELS uint8|float32   the input tensor [1, HEIGHT, WIDTH, CHANNELS]
 * mean                                        the mean of each channel over the picture
 * dense N                                     N outputs, each from a line: bias, then a weight per value
 * softmax
 * </pre>
 * The output tensor is [1, N] of the input's type; a uint8 model's outputs are quantized with a
 * scale of 1/255, as TensorFlow Lite's quantized classifiers give them.
 */
public final class Interpreter implements AutoCloseable {
    private final Tensor input;
    private final Tensor output;
    /** The layers after the input: "mean", "softmax", or the rows of a dense layer. */
    private final List<Object> layers = new ArrayList<>();
    private boolean closed;

    /**
     * TensorFlow Lite refuses a model buffer that is neither direct nor memory-mapped; here any
     * ByteBuffer is read as UTF-8 text, from its start.
     */
    public Interpreter(ByteBuffer model) {
        byte[] bytes = new byte[model.rewind().remaining()];
        model.get(bytes);
        String[] lines = new String(bytes, StandardCharsets.UTF_8).split("\n");
        List<String[]> words = new ArrayList<>();
        for (String line : lines) {
            int comment = line.indexOf('#');
            String text = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (!text.isEmpty()) {
                words.add(text.split("\\s+"));
            }
        }
        if (words.size() < 2 || !words.get(0)[0].equals("tinynet") || !words.get(1)[0].equals("input") || words.get(1).length != 5) {
            throw new IllegalArgumentException("Not a model of this interpreter");
        }
        String[] in = words.get(1);
        DataType type = in[4].equals("uint8") ? DataType.UINT8 : in[4].equals("float32") ? DataType.FLOAT32 : null;
        if (type == null) {
            throw new IllegalArgumentException("Unknown data type " + in[4]);
        }
        input = new Tensor(new int[]{1, Integer.parseInt(in[1]), Integer.parseInt(in[2]), Integer.parseInt(in[3])}, type);
        int size = Integer.parseInt(in[3]);
        boolean pooled = false;
        for (int i = 2; i < words.size(); i++) {
            String layer = words.get(i)[0];
            if (layer.equals("mean") || layer.equals("softmax")) {
                pooled |= layer.equals("mean");
                layers.add(layer);
            } else if (layer.equals("dense")) {
                int outputs = Integer.parseInt(words.get(i)[1]);
                int inputs = pooled ? size : size * input.shape()[1] * input.shape()[2];
                float[][] rows = new float[outputs][inputs + 1];
                for (int o = 0; o < outputs; o++) {
                    String[] row = words.get(++i);
                    if (row.length != inputs + 1) {
                        throw new IllegalArgumentException("A dense row of " + inputs + " inputs needs " + (inputs + 1) + " numbers");
                    }
                    for (int k = 0; k <= inputs; k++) {
                        rows[o][k] = Float.parseFloat(row[k]);
                    }
                }
                layers.add(rows);
                size = outputs;
                pooled = true;
            } else {
                throw new IllegalArgumentException("Unknown layer " + layer);
            }
        }
        output = new Tensor(new int[]{1, size}, type);
    }

    public Tensor getInputTensor(int index) {
        check(index);
        return input;
    }

    public Tensor getOutputTensor(int index) {
        check(index);
        return output;
    }

    /** Runs the model on a ByteBuffer of the input tensor's values into a [1][N] array of its type. */
    public void run(Object in, Object out) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        int[] shape = input.shape();
        int count = shape[1] * shape[2] * shape[3];
        int bytes = count * (input.dataType() == DataType.UINT8 ? 1 : 4);
        ByteBuffer buffer = (ByteBuffer) in;
        if (buffer.capacity() != bytes) {
            throw new IllegalArgumentException("Cannot copy to a TensorFlowLite tensor (input) with " + bytes
                    + " bytes from a Java Buffer with " + buffer.capacity() + " bytes.");
        }
        boolean quantized = input.dataType() == DataType.UINT8;
        if (!(quantized ? out instanceof byte[][] : out instanceof float[][])) {
            throw new IllegalArgumentException("Cannot convert between a TensorFlowLite tensor with type "
                    + input.dataType() + " and a Java object of type " + out.getClass().getName());
        }
        buffer.rewind();
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = quantized ? buffer.get() & 0xff : buffer.getFloat();
        }
        for (Object layer : layers) {
            values = layer.equals("mean") ? mean(values, shape[3]) : layer.equals("softmax") ? softmax(values) : dense(values, (float[][]) layer);
        }
        for (int i = 0; i < values.length; i++) {
            if (quantized) {
                ((byte[][]) out)[0][i] = (byte) Math.max(0, Math.min(255, Math.round(values[i] * 255)));
            } else {
                ((float[][]) out)[0][i] = values[i];
            }
        }
    }

    public void close() {
        closed = true;
    }

    private void check(int index) {
        if (index != 0) {
            throw new IllegalArgumentException("Invalid tensor index " + index);
        }
    }

    private static float[] mean(float[] values, int channels) {
        float[] mean = new float[channels];
        for (int i = 0; i < values.length; i++) {
            mean[i % channels] += values[i];
        }
        for (int c = 0; c < channels; c++) {
            mean[c] /= values.length / channels;
        }
        return mean;
    }

    private static float[] dense(float[] values, float[][] rows) {
        float[] out = new float[rows.length];
        for (int o = 0; o < rows.length; o++) {
            out[o] = rows[o][0];
            for (int k = 0; k < values.length; k++) {
                out[o] += rows[o][k + 1] * values[k];
            }
        }
        return out;
    }

    private static float[] softmax(float[] values) {
        float max = Float.NEGATIVE_INFINITY;
        for (float v : values) {
            max = Math.max(max, v);
        }
        float sum = 0;
        float[] out = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (float) Math.exp(values[i] - max);
            sum += out[i];
        }
        for (int i = 0; i < out.length; i++) {
            out[i] /= sum;
        }
        return out;
    }
}
