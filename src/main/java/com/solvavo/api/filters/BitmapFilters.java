/*
 * Every filter returns a new ARGB_8888 bitmap and leaves its inputs unchanged. neighbourhood reads
 * all pixels into an int array and, for each pixel and each channel, scans a square window clipped
 * at the image edges. colorMatrix and blend draw through a Canvas, whose Paint carries either a
 * colour filter or a transfer mode.
 */
package com.solvavo.api.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The filters of ImageFilter that need no script: the three neighbourhood filters (the darkest,
 * the brightest, and their difference, of each channel within radius pixels), the colour matrix
 * and the blend of two images.
 */
final class BitmapFilters {

    private BitmapFilters() {
    }

    /** Each channel of each pixel becomes the lowest of that channel within radius on both axes. */
    static Bitmap firstRadiusFilter(Bitmap input, int radius) {
        return neighbourhood(input, radius, 0);
    }

    /** Each channel of each pixel becomes the highest of that channel within radius on both axes. */
    static Bitmap secondRadiusFilter(Bitmap input, int radius) {
        return neighbourhood(input, radius, 1);
    }

    /** Each colour channel becomes the highest less the lowest within radius; alpha is kept. */
    static Bitmap thirdRadiusFilter(Bitmap input, int radius) {
        return neighbourhood(input, radius, 2);
    }

    /**
     * kind 0 keeps the lowest value, 1 the highest, and 2 their difference. Work grows as
     * w*h*(2*radius+1)^2*4, so large radii are slow; for example, radius 1 at the corner pixel
     * (0,0) scans a 2x2 window.
     */
    private static Bitmap neighbourhood(Bitmap input, int radius, int kind) {
        int w = input.getWidth();
        int h = input.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        // getPixels gives packed ARGB ints row by row, with a stride of w, so pixel (x,y) is at
        // y*w+x.
        input.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color = 0;
                // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha from the packed int.
                for (int shift = 0; shift < 32; shift += 8) {
                    // low starts at 255 and high at 0 so the first value replaces both; with a
                    // radius of 0 or more the window always includes the pixel itself.
                    int low = 255;
                    int high = 0;
                    for (int ny = Math.max(y - radius, 0); ny <= Math.min(y + radius, h - 1); ny++) {
                        for (int nx = Math.max(x - radius, 0); nx <= Math.min(x + radius, w - 1); nx++) {
                            int value = (in[ny * w + nx] >>> shift) & 0xff;
                            low = Math.min(low, value);
                            high = Math.max(high, value);
                        }
                    }
                    // For kind 2, alpha is copied from the pixel itself rather than using the
                    // range. Example: red values 40, 90 and 200 in the window give 40, 200 and 160
                    // for kinds 0, 1 and 2.
                    int value = kind == 0 ? low : kind == 1 ? high
                            : shift == 24 ? (in[y * w + x] >>> 24) : high - low;
                    // Each value is 0..255, so OR-ing the four shifted values rebuilds one packed
                    // ARGB pixel, with alpha in the top byte.
                    color |= value << shift;
                }
                out[y * w + x] = color;
            }
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(out, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Each of red, green, blue and alpha becomes its vector (four factors, for red, green, blue and
     * alpha) applied to the pixel, plus its part of bias (0..255), as Android's ColorMatrix does.
     */
    static Bitmap colorMatrix(Bitmap input, float[] r, float[] g, float[] b, float[] a, float[] bias) {
        // ColorMatrix takes a row-major 4x5 array, one row per output channel, holding four
        // factors and a bias. For example, r = {1,0,0,0} with bias[0] = 50 adds 50 to red, clamped
        // at 255.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                r[0], r[1], r[2], r[3], bias[0],
                g[0], g[1], g[2], g[3], bias[1],
                b[0], b[1], b[2], b[3], bias[2],
                a[0], a[1], a[2], a[3], bias[3]});
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The output starts fully transparent, so the pixels drawn through the filter become the
        // whole result.
        new Canvas(output).drawBitmap(input, 0, 0, paint);
        return output;
    }

    /** The background with the foreground drawn over it from its top left in the given mode. */
    static Bitmap blend(Bitmap background, Bitmap foreground, PorterDuff.Mode mode) {
        // A mutable copy is needed for the Canvas, and it keeps the background unchanged; the
        // output has the background's size, so foreground pixels outside it are dropped.
        Bitmap output = background.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        new Canvas(output).drawBitmap(foreground, 0, 0, paint);
        return output;
    }
}
