/*
 * Stand-in for androidx.renderscript.Element (see RenderScript.java): the kind of one cell of an
 * allocation, given by its size in bytes.
 */
package androidx.renderscript;

public class Element {
    private final int bytes;

    private Element(int bytes) {
        this.bytes = bytes;
    }

    /** Four unsigned bytes: one pixel, red, green, blue and alpha in that order. */
    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }

    /** One unsigned 32-bit integer. */
    public static Element U32(RenderScript rs) {
        // This is the same as U8_4 here, since only the size is kept and not the data type that
        // the library tells apart.
        return new Element(4);
    }

    public int getBytesSize() {
        return bytes;
    }
}
