/*
 * Holds, unchanged after construction, the width, height and rotation of a byte-buffer frame;
 * BarcodeScannerProcessor reads them to scan the buffer and to size the overlay.
 */
package com.ixtebex.wspgooglescanner;

/** Describes a camera frame in a byte buffer: its size and how far it is rotated. */
public class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The rotation in degrees (0, 90, 180 or 270). */
    public int getRotation() {
        return rotation;
    }
}
