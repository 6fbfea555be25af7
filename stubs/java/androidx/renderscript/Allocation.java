/*
 * Stand-in for androidx.renderscript.Allocation (see RenderScript.java): the cells of a type, kept
 * in memory in RenderScript's layout (row by row; a pixel as red, green, blue and alpha bytes, an
 * integer as four little-endian bytes). Pixels go in and out of a bitmap as Bitmap.getPixels and
 * setPixels give and take them.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final Type type;
    final byte[] data;

    private Allocation(Type type) {
        this.type = type;
        this.data = new byte[type.getCount() * type.getElement().getBytesSize()];
    }

    /**
     * Here the usage flags and the context are ignored, and the cells live only in this Java
     * array.
     */
    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type.Builder(rs, Element.U8_4(rs)).setX(b.getWidth()).setY(b.getHeight()).create());
        allocation.copyFrom(b);
        return allocation;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return createFromBitmap(rs, b, MipmapControl.MIPMAP_NONE, USAGE_SCRIPT);
    }

    public Type getType() {
        return type;
    }

    public int getBytesSize() {
        return data.length;
    }

    /**
     * The library throws when the bitmap's size or format does not match the allocation; this
     * reads the bitmap's own size without any check.
     */
    public void copyFrom(Bitmap b) {
        int[] colors = new int[b.getWidth() * b.getHeight()];
        b.getPixels(colors, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < colors.length; i++) {
            data[4 * i] = (byte) (colors[i] >> 16);
            data[4 * i + 1] = (byte) (colors[i] >> 8);
            data[4 * i + 2] = (byte) colors[i];
            data[4 * i + 3] = (byte) (colors[i] >>> 24);
        }
    }

    public void copyTo(Bitmap b) {
        int[] colors = new int[b.getWidth() * b.getHeight()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (data[4 * i + 3] & 0xff) << 24 | (data[4 * i] & 0xff) << 16 | (data[4 * i + 1] & 0xff) << 8
                    | (data[4 * i + 2] & 0xff);
        }
        b.setPixels(colors, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }

    public void copyFrom(byte[] d) {
        // The library checks the element type and the array size before copying and throws on a
        // mismatch; this makes neither check.
        System.arraycopy(d, 0, data, 0, data.length);
    }

    public void copyTo(byte[] d) {
        System.arraycopy(data, 0, d, 0, data.length);
    }

    public void copyTo(int[] d) {
        for (int i = 0; i < data.length / 4; i++) {
            d[i] = (data[4 * i] & 0xff) | (data[4 * i + 1] & 0xff) << 8 | (data[4 * i + 2] & 0xff) << 16
                    | (data[4 * i + 3] & 0xff) << 24;
        }
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, int[] d) {
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int value = d[row * w + col];
                int at = 4 * ((yoff + row) * type.getX() + xoff + col);
                data[at] = (byte) value;
                data[at + 1] = (byte) (value >> 8);
                data[at + 2] = (byte) (value >> 16);
                data[at + 3] = (byte) (value >>> 24);
            }
        }
    }
}
