/*
 * Stand-in for Google Maps' projection (the library's asks the Play services app's map): screen
 * points and locations on the Web Mercator plane of the camera, with Google Maps' 256 dp tiles
 * (zoom z shows the world 256 * 2^z dp wide), without tilt or bearing.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double TILE_DP = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = TILE_DP * density * Math.pow(2, camera.zoom);
    }

    /** The location on the unit square: x east from -180°, y south from the top (85.05°N). */
    static double[] world(LatLng point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, point.latitude))));
        return new double[] {(point.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    static LatLng fromWorld(double x, double y) {
        double lng = x * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng point) {
        double[] at = world(point);
        double[] centre = world(camera.target);
        double dx = at[0] - centre[0];
        if (dx > 0.5) {
            dx -= 1;
        } else if (dx < -0.5) {
            dx += 1;
        }
        return new Point((int) Math.round(width / 2.0 + dx * scale), (int) Math.round(height / 2.0 + (at[1] - centre[1]) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double[] centre = world(camera.target);
        double x = centre[0] + (point.x - width / 2.0) / scale;
        double y = centre[1] + (point.y - height / 2.0) / scale;
        return fromWorld(x - Math.floor(x), Math.max(0, Math.min(1, y)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
