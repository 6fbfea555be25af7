/*
 * Stand-in for Google Maps' camera update factory (the library's asks the Play services app's
 * map): the camera moves that the app calls, on the Web Mercator plane that Projection uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, width, height, density) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    /**
     * The bounds' centre at the largest zoom that shows them within the padding; as in Google
     * Maps, the map must have its size already.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width == 0 || height == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double[] sw = Projection.world(bounds.southwest);
            double[] ne = Projection.world(bounds.northeast);
            double spanX = ne[0] - sw[0];
            if (spanX < 0) {
                spanX += 1;
            }
            double spanY = sw[1] - ne[1];
            double usableWidth = Math.max(1, width - 2 * padding);
            double usableHeight = Math.max(1, height - 2 * padding);
            double tile = Projection.TILE_DP * density;
            double zoomX = spanX == 0 ? 21 : Math.log(usableWidth / (tile * spanX)) / Math.log(2);
            double zoomY = spanY == 0 ? 21 : Math.log(usableHeight / (tile * spanY)) / Math.log(2);
            float zoom = (float) Math.max(0, Math.min(21, Math.min(zoomX, zoomY)));
            double centerY = (sw[1] + ne[1]) / 2;
            double centerX = sw[0] + spanX / 2;
            // Keeps the current tilt and bearing, unlike Google Maps, whose update from bounds
            // sets both to 0.
            return new CameraPosition(Projection.fromWorld(centerX, centerY), zoom, current.tilt, current.bearing);
        });
    }
}
