/*
 * Holds the camera widget's property key names as constants; the class cannot be instantiated.
 */
package com.solvavo.api.ui;

/**
 * The camera widget's own property keys that its view reads.
 */
public final class CameraKeys {
    /** 1 (the default) focuses continuously while recording; any other value focuses once, before a picture. */
    public static final String FOCUS_MODE = "focusMode";

    private CameraKeys() {
    }
}
