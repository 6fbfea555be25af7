/*
 * Runs the colour clamp kernel on the CPU. The pixels are copied out of the input allocation, and
 * each of the four bytes of a pixel is clamped against the matching component of the two vectors.
 * The bytes are then copied into the output.
 */
package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.Float4;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;

/**
 * The colour clamp kernel: keeps the red, green, blue and alpha of each pixel, in colour units
 * (0..1), between minVector and maxVector (x, y, z, w for red, green, blue and alpha). A red of 255
 * with a maximum of 0.5 becomes 128.
 */
public class ScriptC_ColorClamp extends ScriptC {
    /**
     * Both vectors start at zero in every component, so until the setters run every channel comes
     * out as 0.
     */
    private Float4 minVector = new Float4();
    private Float4 maxVector = new Float4();

    public ScriptC_ColorClamp(RenderScript rs) {
        super(rs);
    }

    public synchronized void set_minVector(Float4 v) {
        minVector = v;
    }

    public synchronized void set_maxVector(Float4 v) {
        maxVector = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        // The bounds are read once, so a whole pass uses one pair of vectors even if a setter runs
        // during it.
        float[] min = {minVector.x, minVector.y, minVector.z, minVector.w};
        float[] max = {maxVector.x, maxVector.y, maxVector.z, maxVector.w};
        byte[] pixels = new byte[ain.getBytesSize()];
        ain.copyTo(pixels);
        for (int i = 0; i < pixels.length; i += 4) {
            for (int c = 0; c < 4; c++) {
                float value = Math.min(Math.max((pixels[i + c] & 0xff) / 255f, min[c]), max[c]);
                // The second clamp keeps the value in 0..1 when a bound lies outside it: a minimum
                // of 1.5 with a maximum of 2 gives 255.
                pixels[i + c] = (byte) (Math.min(Math.max(value, 0f), 1f) * 255f + 0.5f);
            }
        }
        aout.copyFrom(pixels);
    }
}
