/*
 * Runs one ML Kit barcode scanner, set up for every format, over frames given as a bitmap, an NV21
 * byte buffer or a CameraX ImageProxy. Each entry point first tells the overlay the frame's
 * upright size, then hands the scan to detect, which attaches its listeners. On success,
 * onBarcodes replaces the overlay's graphics with one BarcodeGraphic per barcode and passes the
 * first raw value to the listener; failures are only logged. An ImageProxy is closed when its scan
 * completes, whatever the outcome. stop closes the scanner.
 */
package com.ixtebex.wspgooglescanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Scans camera frames for barcodes with ML Kit: each barcode found is drawn on the overlay (its
 * box and value), and the first one's value goes to the listener.
 */
public class BarcodeScannerProcessor implements VisionImageProcessor {

    private static final String TAG = "BarcodeScannerProcessor";

    /** Told the value of a barcode found, on the main thread. */
    public interface OnBarcodeListener {
        void onBarcode(String rawValue);
    }

    private final BarcodeScanner scanner;
    /**
     * Receives a value each time a scan's first barcode has one, so it can be called for many
     * frames in a row.
     */
    private final OnBarcodeListener listener;

    public BarcodeScannerProcessor(OnBarcodeListener listener) {
        this.listener = listener;
        this.scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build());
    }

    @Override
    public void processBitmap(Bitmap bitmap, GraphicOverlay graphicOverlay) {
        // A bitmap is scanned with rotation 0, so its own width and height are the overlay's image
        // size, and nothing is mirrored.
        graphicOverlay.setImageSourceInfo(bitmap.getWidth(), bitmap.getHeight(), false);
        detect(scanner.process(bitmap, 0), graphicOverlay, null);
    }

    @Override
    public void processByteBuffer(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) throws MlKitException {
        // At 90 or 270 degrees the frame lies on its side, so width and height are swapped: a 640
        // x 480 frame with rotation 90 sets an overlay image of 480 x 640.
        boolean upright = frameMetadata.getRotation() % 180 == 0;
        graphicOverlay.setImageSourceInfo(upright ? frameMetadata.getWidth() : frameMetadata.getHeight(),
                upright ? frameMetadata.getHeight() : frameMetadata.getWidth(), false);
        detect(scanner.process(data, frameMetadata.getWidth(), frameMetadata.getHeight(), frameMetadata.getRotation(),
                InputImage.IMAGE_FORMAT_NV21), graphicOverlay, null);
    }

    @Override
    public void processImageProxy(ImageProxy image, GraphicOverlay graphicOverlay) throws MlKitException {
        // The proxy is converted to a bitmap, and its rotation is passed with it to the scan and
        // used for the same width and height swap.
        Bitmap bitmap = image.toBitmap();
        boolean upright = image.getImageInfo().getRotationDegrees() % 180 == 0;
        graphicOverlay.setImageSourceInfo(upright ? bitmap.getWidth() : bitmap.getHeight(),
                upright ? bitmap.getHeight() : bitmap.getWidth(), false);
        detect(scanner.process(bitmap, image.getImageInfo().getRotationDegrees()), graphicOverlay, image);
    }

    @Override
    public void stop() {
        scanner.close();
    }

    /** The scan's result; a camera frame is closed once scanned, so the camera sends the next. */
    private void detect(Task<List<Barcode>> scan, final GraphicOverlay graphicOverlay, final ImageProxy frame) {
        // The complete listener runs after success and after failure alike, so the frame is closed
        // either way. A failed scan leaves the overlay as it was.
        scan.addOnSuccessListener(barcodes -> onBarcodes(barcodes, graphicOverlay))
                .addOnFailureListener(e -> Log.d(TAG, "Barcode detection failed: " + e.getMessage()))
                .addOnCompleteListener(task -> {
                    if (frame != null) {
                        frame.close();
                    }
                });
    }

    private void onBarcodes(List<Barcode> barcodes, GraphicOverlay graphicOverlay) {
        // Clearing first drops the previous frame's boxes, so a frame with no barcode leaves the
        // overlay empty.
        graphicOverlay.clear();
        for (Barcode barcode : barcodes) {
            graphicOverlay.add(new BarcodeGraphic(graphicOverlay, barcode));
        }
        graphicOverlay.postInvalidate();
        // Only the first barcode is reported, and only when it has a raw value; the others are
        // drawn but never sent.
        if (!barcodes.isEmpty() && barcodes.get(0).getRawValue() != null) {
            listener.onBarcode(barcodes.get(0).getRawValue());
        }
    }

    /** A barcode's box and value. */
    public static class BarcodeGraphic extends GraphicOverlay.Graphic {
        private final Barcode barcode;
        private final Paint box = new Paint();
        private final Paint text = new Paint();

        BarcodeGraphic(GraphicOverlay overlay, Barcode barcode) {
            super(overlay);
            this.barcode = barcode;
            box.setColor(Color.GREEN);
            box.setStyle(Paint.Style.STROKE);
            box.setStrokeWidth(4f);
            text.setColor(Color.GREEN);
            text.setTextSize(48f);
        }

        public Barcode getBarcode() {
            return barcode;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = barcode.getBoundingBox();
            // A barcode without a bounding box draws nothing.
            if (bounds == null) {
                return;
            }
            RectF rect = new RectF(translateX(bounds.left), translateY(bounds.top), translateX(bounds.right), translateY(bounds.bottom));
            // When the overlay is mirrored, translateX swaps left and right, so min and max give a
            // rectangle whose left edge is left of its right edge either way.
            canvas.drawRect(Math.min(rect.left, rect.right), rect.top, Math.max(rect.left, rect.right), rect.bottom, box);
            // The value goes one text size below the box's bottom edge; a barcode without a value
            // shows the text "null".
            canvas.drawText(String.valueOf(barcode.getRawValue()), Math.min(rect.left, rect.right), rect.bottom + text.getTextSize(), text);
        }
    }
}
