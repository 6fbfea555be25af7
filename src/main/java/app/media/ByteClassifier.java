/*
 * ImageClassifier subclass that declares UINT8 input. It writes each ARGB pixel as three bytes,
 * runs the interpreter, and scales the byte outputs to the range 0 to 1.
 */
package app.media;

import org.tensorflow.lite.DataType;

import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * A classifier on a quantized model: the input is the pixels' red, green and blue bytes, the
 * outputs are confidences in 255ths.
 */
public final class ByteClassifier extends ImageClassifier {

    public ByteClassifier(Hashtable config, long handle) {
        super(config, handle);
    }

    @Override
    protected DataType getInputType() {
        return DataType.UINT8;
    }

    @Override
    protected float[] run(int[] pixels) {
        ByteBuffer input = allocate(pixels, 1);
        for (int pixel : pixels) {
            // Red, green and blue of an ARGB int: 0xFF336699 gives 0x33, 0x66 and 0x99; alpha is
            // dropped.
            input.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel);
        }
        byte[][] output = new byte[1][labels.length];
        interpreter.run(input, output);
        float[] confidences = new float[labels.length];
        for (int i = 0; i < confidences.length; i++) {
            // Masking reads the byte as unsigned: -1 becomes 255, giving 1.0, and 128 gives about
            // 0.502.
            confidences[i] = (output[0][i] & 0xff) / 255f;
        }
        return confidences;
    }
}
