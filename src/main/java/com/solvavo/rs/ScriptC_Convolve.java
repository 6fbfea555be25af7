/*
 * Runs a box blur on the CPU. forEach_root reads the whole source image from pixelAlloc, four
 * bytes per pixel in rows of width, and reads the packed coordinates from ain as ints. It writes
 * four output bytes per coordinate to aout, in the coordinates' order. All four setters must have
 * run first: width, height and radius shape the window, and pixelAlloc supplies the source.
 */
package com.solvavo.rs;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptC;

/**
 * The convolution kernel: each input cell holds a pixel's coordinates (x in the upper 16 bits, y in
 * the lower), and the output pixel there is the mean of the pixels of pixelAlloc (width by height)
 * within radius of it on both axes, the square cut at the image's edges. Radius 0 copies the image.
 */
public class ScriptC_Convolve extends ScriptC {
    private int width;
    private int height;
    private int radius;
    private Allocation pixelAlloc;

    public ScriptC_Convolve(RenderScript rs) {
        super(rs);
    }

    public synchronized void set_width(int v) {
        width = v;
    }

    public synchronized void set_height(int v) {
        height = v;
    }

    public synchronized void set_radius(int v) {
        radius = v;
    }

    public synchronized void set_pixelAlloc(Allocation v) {
        pixelAlloc = v;
    }

    public void forEach_root(Allocation ain, Allocation aout) {
        byte[] pixels = new byte[pixelAlloc.getBytesSize()];
        pixelAlloc.copyTo(pixels);
        int[] coordinates = new int[ain.getBytesSize() / 4];
        ain.copyTo(coordinates);
        byte[] out = new byte[aout.getBytesSize()];
        for (int i = 0; i < coordinates.length; i++) {
            // The unsigned shift reads x as 0..65535. For example, 0x00030005 gives x 3 and y 5.
            int x = coordinates[i] >>> 16;
            int y = coordinates[i] & 0xffff;
            float[] sum = new float[4];
            int count = 0;
            // The window is cut at the edges. With radius 1 a corner pixel averages 4 pixels and
            // an inner one averages 9.
            for (int ny = Math.max(y - radius, 0); ny <= Math.min(y + radius, height - 1); ny++) {
                for (int nx = Math.max(x - radius, 0); nx <= Math.min(x + radius, width - 1); nx++) {
                    for (int c = 0; c < 4; c++) {
                        // Pixel (nx, ny) starts at byte 4 * (ny * width + nx).
                        sum[c] += pixels[4 * (ny * width + nx) + c] & 0xff;
                    }
                    count++;
                }
            }
            for (int c = 0; c < 4; c++) {
                // Each channel, alpha included, is averaged on its own and rounded to the nearest
                // value.
                out[4 * i + c] = (byte) (sum[c] / count + 0.5f);
            }
        }
        aout.copyFrom(out);
    }
}
