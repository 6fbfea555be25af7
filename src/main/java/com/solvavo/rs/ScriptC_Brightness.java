/*
 * Runs the brightness kernel on the CPU. forEach_root copies the input allocation into a byte
 * array and shifts the first three bytes of every four, then copies the result into the output
 * allocation.
 */
package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;

/**
 * The brightness kernel: adds fraction (in colour units, 1 being full intensity) to the red, green
 * and blue of each pixel, clamped to 0..1; alpha is kept. A fraction of 0.2 turns a red of 100 into
 * 151.
 */
public class ScriptC_Brightness extends ScriptC {
    private float fraction;

    public ScriptC_Brightness(RenderScript rs) {
        super(rs);
    }

    public synchronized void set_fraction(float v) {
        fraction = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        byte[] pixels = new byte[ain.getBytesSize()];
        ain.copyTo(pixels);
        for (int i = 0; i < pixels.length; i += 4) {
            for (int c = 0; c < 3; c++) {
                // The & 0xff reads the signed byte as 0..255 before scaling it to 0..1.
                float value = (pixels[i + c] & 0xff) / 255f + fraction;
                // Adding 0.5 before the cast rounds to the nearest colour value.
                pixels[i + c] = (byte) (Math.min(Math.max(value, 0f), 1f) * 255f + 0.5f);
            }
        }
        aout.copyFrom(pixels);
    }
}
