/*
 * Stand-in for Google Maps' gesture settings (the library's set them on the Play services app's
 * map): it keeps the ones the app sets. The stand-in map takes taps only, no pan or pinch.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
