/*
 * Keeps a list of Graphic objects and draws them over a view; setImageSourceInfo sets the source
 * image's size and mirroring. Graphics turn image coordinates into view coordinates through the
 * overlay's scale factor and mirroring flag. Writers on other threads change the list and image
 * info under one lock. onDraw draws a copy of the list, so it never holds the lock while graphics
 * draw.
 */
package com.ixtebex.wspgooglescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over the camera preview: the graphics that the detector's results give, in the
 * coordinates of the analysed image, scaled to the view (and mirrored for a front camera).
 */
public class GraphicOverlay extends View {

    /**
     * Guards the graphics list and the image size and mirroring.
     */
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;

    /** Something drawn on the overlay; it maps image coordinates to the view's. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** A length in the image as a length in the view. */
        public float scale(float imagePixels) {
            return imagePixels * overlay.scaleFactor();
        }

        public float translateX(float x) {
            float scaled = scale(x);
            // Mirrored images map x from the right edge: in a view 1080 wide, an image x scaled to
            // 100 lands at 980.
            return overlay.isImageFlipped ? overlay.getWidth() - scaled : scaled;
        }

        public float translateY(float y) {
            return scale(y);
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context) {
        super(context);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            // Adding does not redraw; the caller posts one invalidate after adding a batch.
            graphics.add(graphic);
        }
    }

    public void remove(Graphic graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    /** The graphics drawn now. */
    public List<Graphic> getGraphics() {
        synchronized (lock) {
            return new ArrayList<>(graphics);
        }
    }

    /** The size of the images the graphics are placed in, and whether they are mirrored. */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    private float scaleFactor() {
        // Before layout, or before any image size is set, the factor is 1, so coordinates are used
        // unscaled.
        if (imageWidth <= 0 || imageHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        // The larger ratio fills the view in both directions: a 1080 x 1920 view over a 480 x 640
        // image gives max(2.25, 3.0) = 3.0.
        return Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Graphic graphic : getGraphics()) {
            graphic.draw(canvas);
        }
    }
}
