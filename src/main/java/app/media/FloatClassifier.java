/*
 * Feeds a float32 model: each ARGB pixel becomes three floats in a direct native-order buffer, and
 * the single output row gives one confidence per label.
 */
package app.media;

import org.tensorflow.lite.DataType;

import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * A classifier on a float model: the input is the pixels' red, green and blue values scaled to
 * -1..1, the outputs are confidences from 0 to 1.
 */
public final class FloatClassifier extends ImageClassifier {

    public FloatClassifier(Hashtable config, long handle) {
        super(config, handle);
    }

    @Override
    protected DataType getInputType() {
        return DataType.FLOAT32;
    }

    @Override
    protected float[] run(int[] pixels) {
        // Uses four bytes per value because putFloat writes 4-byte floats, so three values per
        // pixel fill the buffer exactly.
        ByteBuffer input = allocate(pixels, 4);
        for (int pixel : pixels) {
            // Shifts of 16, 8 and 0 write red, green, then blue and drop alpha; the scaling maps 0
            // to -1 and 255 to 1.
            for (int shift = 16; shift >= 0; shift -= 8) {
                input.putFloat(((pixel >> shift & 0xff) - 127.5f) / 127.5f);
            }
        }
        float[][] output = new float[1][labels.length];
        interpreter.run(input, output);
        return output[0];
    }
}
