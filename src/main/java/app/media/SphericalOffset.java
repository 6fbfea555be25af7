/*
 * Computes the point reached by travelling a given distance on a fixed initial bearing from a
 * start LatLng, using the spherical direct formula on a sphere of fixed radius.
 */
package app.media;

import com.google.android.gms.maps.model.LatLng;

public final class SphericalOffset {

    public static LatLng offsetLatLng(LatLng startLatLng,
                                                 double dist,
                                                 // distance
                                                 double angleDegree) {
        // angle in degrees (N=0, E=90)
        final double theta = Math.toRadians(angleDegree);
        // Mean Earth radius in metres, so dist is taken in metres and delta is the angular
        // distance in radians.
        final double rlat = 6371009.0;
        final double delta = dist / rlat;

        final double lat1 = Math.toRadians(startLatLng.latitude);
        final double lon1 = Math.toRadians(startLatLng.longitude);

        final double cos_delta = Math.cos(delta);
        final double sin_delta = Math.sin(delta);
        final double sin_lat1 = Math.sin(lat1);
        final double cos_lat1 = Math.cos(lat1);
        final double tmp1 = sin_delta * cos_lat1;
        final double sin_lat2 = cos_delta * sin_lat1 + tmp1 *
            Math.cos(theta);
        final double lat2 = Math.asin(sin_lat2);
        // Example: from 0,0 with bearing 90 and dist a quarter circumference, delta is π/2,
        // sin_lat2 is 0 and atan2(1, 0) adds π/2, giving 0,90; the longitude is not wrapped here.
        final double lon2 = lon1 + Math.atan2(Math.sin(theta) * tmp1,
            cos_delta - (sin_lat1 * sin_lat2)
        );
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }
}
