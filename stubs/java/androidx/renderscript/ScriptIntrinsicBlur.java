/*
 * Stand-in for androidx.renderscript.ScriptIntrinsicBlur (see RenderScript.java): RenderScript's
 * Gaussian blur of a pixel allocation, computed here in Java as the intrinsic does it: a kernel of
 * radius taps on each side with sigma 0.4 * radius + 0.6, run along the rows and then the columns,
 * edges repeated.
 */
package androidx.renderscript;

public final class ScriptIntrinsicBlur extends Script {
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        // The element is ignored here, while the library accepts only U8_4 or U8 and throws
        // otherwise.
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void setRadius(float radius) {
        // There is no range check here, while the library throws RSIllegalArgumentException unless
        // the radius is above 0 and at most 25.
        this.radius = radius;
    }

    public void forEach(Allocation aout) {
        int w = input.getType().getX();
        int h = input.getType().getY();
        int taps = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] weights = new float[2 * taps + 1];
        float sum = 0;
        for (int i = -taps; i <= taps; i++) {
            weights[i + taps] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += weights[i + taps];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        float[] rows = new float[w * h * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int i = -taps; i <= taps; i++) {
                    int from = 4 * (y * w + Math.min(Math.max(x + i, 0), w - 1));
                    for (int c = 0; c < 4; c++) {
                        rows[4 * (y * w + x) + c] += weights[i + taps] * (input.data[from + c] & 0xff);
                    }
                }
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < 4; c++) {
                    float value = 0;
                    for (int i = -taps; i <= taps; i++) {
                        value += weights[i + taps] * rows[4 * (Math.min(Math.max(y + i, 0), h - 1) * w + x) + c];
                    }
                    aout.data[4 * (y * w + x) + c] = (byte) Math.min(255, Math.round(value));
                }
            }
        }
    }
}
