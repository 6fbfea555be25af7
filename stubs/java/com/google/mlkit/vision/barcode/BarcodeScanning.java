/*
 * Stand-in for ML Kit's barcode scanning client (com.google.mlkit:barcode-scanning), whose
 * on-device model runs in a native library built for Android devices only; the AAR's own class of
 * this name is left out of the build. Its scanner finds, in any image, the barcode that the
 * camera sees (com.solvavo.stubs.CameraScene): a Code 128 text barcode with that value across the
 * middle of the image, or none.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.interfaces.Detector;
import com.solvavo.stubs.CameraScene;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new StandInScanner();
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        // The options are ignored: unlike ML Kit, where they limit which formats are looked for,
        // every scanner here reports the same barcode.
        return new StandInScanner();
    }

    private static final class StandInScanner implements BarcodeScanner {
        private boolean closed;

        private Task<List<Barcode>> scan(int width, int height) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("The scanner is closed"));
            }
            List<Barcode> barcodes = new ArrayList<>();
            // The pixels are never read: the result comes only from CameraScene, so the same value
            // is found in any image, blank or not, and the rotation arguments of the process calls
            // change nothing.
            String value = CameraScene.barcodeInView();
            if (value != null) {
                // The box is always the middle band of the image, the inner three quarters across
                // and the middle quarter down; for a 640x480 image it is left 80, top 180, right
                // 560, bottom 300.
                barcodes.add(new Barcode(new Source(value, new Rect(width / 8, height * 3 / 8, width * 7 / 8, height * 5 / 8))));
            }
            return Tasks.forResult(barcodes);
        }

        @Override
        public Task<List<Barcode>> process(InputImage image) {
            return scan(image.getWidth(), image.getHeight());
        }

        @Override
        public Task<List<Barcode>> process(MlImage image) {
            return scan(image.getWidth(), image.getHeight());
        }

        @Override
        public Task<List<Barcode>> process(Bitmap bitmap, int rotationDegrees) {
            return scan(bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotationDegrees) {
            return scan(image.getWidth(), image.getHeight());
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotationDegrees, Matrix matrix) {
            return scan(image.getWidth(), image.getHeight());
        }

        @Override
        public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
            return scan(width, height);
        }

        @Override
        public int getDetectorType() {
            return Detector.TYPE_BARCODE_SCANNING;
        }

        @Override
        public Feature[] getOptionalFeatures() {
            return new Feature[0];
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** A found barcode: Code 128, plain text. */
    private static final class Source implements BarcodeSource {
        private final String value;
        private final Rect box;

        Source(String value, Rect box) {
            this.value = value;
            this.box = box;
        }

        @Override
        public int getFormat() {
            // Always Code 128 text, whatever was shown, unlike ML Kit, which reports the format
            // and value type it decoded.
            return Barcode.FORMAT_CODE_128;
        }

        @Override
        public int getValueType() {
            return Barcode.TYPE_TEXT;
        }

        @Override
        public Rect getBoundingBox() {
            return box;
        }

        @Override
        public Barcode.CalendarEvent getCalendarEvent() {
            return null;
        }

        @Override
        public Barcode.ContactInfo getContactInfo() {
            return null;
        }

        @Override
        public Barcode.DriverLicense getDriverLicense() {
            return null;
        }

        @Override
        public Barcode.Email getEmail() {
            return null;
        }

        @Override
        public Barcode.GeoPoint getGeoPoint() {
            return null;
        }

        @Override
        public Barcode.Phone getPhone() {
            return null;
        }

        @Override
        public Barcode.Sms getSms() {
            return null;
        }

        @Override
        public Barcode.UrlBookmark getUrl() {
            return null;
        }

        @Override
        public Barcode.WiFi getWifi() {
            return null;
        }

        @Override
        public String getDisplayValue() {
            return value;
        }

        @Override
        public String getRawValue() {
            return value;
        }

        @Override
        public byte[] getRawBytes() {
            return value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }

        @Override
        public Point[] getCornerPoints() {
            return new Point[]{new Point(box.left, box.top), new Point(box.right, box.top),
                    new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
        }
    }
}
