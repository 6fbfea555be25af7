/*
 * Small spherical helpers used by GeoBase: Mercator projection of latitude and its inverse,
 * haversines, a clamp to [0, 1] and longitude wrapping into [-π, π).
 */
package app.media;

final class GeoMath {
    static double mercatorY(double lat) {
        return Math.log(Math.tan(0.5 * lat + Math.PI / 4));
    }

    static double inverseMercatorY(double agg) {
        return Math.atan(Math.exp(agg)) * 2 - Math.PI / 2;
    }

    static double haversine(double rad) {
        double sinSq = Math.sin(rad * 0.5);

        return sinSq * sinSq;
    }

    static double centralAngle(double lat0, double lat1, double lng) {
        // Returns the haversine of the angular distance between two points, not the angle; lng is
        // their longitude difference.
        return haversine(lat0 - lat1) + haversine(lng) * Math.cos(lat0) * Math.cos(lat1);
    }

    // The bounds are fixed to [0, 1]; min and max are not used.
    static double clamp(double value, double min, double max) {
        if (value < 0.0) {
            return 0.0;
        } else if (value > 1.0) {
            return 1.0;
        }

        return value;

    }

    static double wrapLongitude(double lng, double min, double max) {
        if (lng >= -Math.PI && lng < Math.PI) {
            return lng;
        }

        double span = Math.PI * 2;
        // Shifts the range to start at -π and applies % twice so negative inputs stay positive: 4
        // becomes 0.858 after the modulo and -2.283 in the end.
        double unrolledDiff = lng - -Math.PI;
        double rawRollback = ((unrolledDiff % span) + span) % span;
        return -Math.PI + rawRollback;
    }
}
