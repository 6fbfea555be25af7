package com.solvavo.stubs;

/**
 * What the device's camera would see, for the stand-ins of the camera (androidx.camera.view's
 * controller) and of ML Kit's barcode scanner: the value of the barcode held in front of the
 * camera, or none. The tests set it; nothing in the app does.
 */
public final class CameraScene {
    private static volatile String barcode;

    private CameraScene() {
    }

    /** Holds a barcode with this value in front of the camera. */
    public static void show(String value) {
        barcode = value;
    }

    /** Takes the barcode away. */
    public static void clear() {
        barcode = null;
    }

    /** The value of the barcode in view, or null. */
    public static String barcodeInView() {
        return barcode;
    }
}
