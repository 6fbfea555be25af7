/*
 * Spherical geometry tests for map edges, built on the haversine helpers in GeoMath.
 * edgeCrossesLatitude takes longitudes measured from an edge's start and decides whether a point
 * lies on or north of the edge at the point's longitude, following either a great circle or a
 * rhumb line. isEdgeNearCircle decides whether an edge comes within a radius of a centre,
 * comparing haversines throughout rather than angles.
 */
package app.media;

public class GeoBase {

    public static boolean edgeCrossesLatitude(
            double lat1, double lat2, double lng12,
            double lat, double lng1, boolean isGeodesic)
    {
        // The point's longitude must lie between the edge's start (longitude 0) and lng12.
        if (((lng1 >= 0 && lng1 >= lng12) || (lng1 < 0 && lng1 < lng12))) {
            return false;
        }
        if (lat <= -Math.PI / 2) {
            return false;
        }
        // An edge endpoint on either pole is rejected before any tangent or Mercator value is
        // computed.
        if (lat1 <= -Math.PI / 2 || lat2 <= -Math.PI / 2 || lat1 >= Math.PI / 2 || lat2 >= Math.PI / 2) {
            return false;
        }
        if (lng12 <= -Math.PI) {
            return false;
        }
        double lngDelta = lng12 - lng1;
        // Linear interpolation of the edge's latitude at longitude lng1.
        double linearLat = (lat1 * lngDelta + lat2 * lng1) / lng12;
        // The code treats the linear value as a lower bound of the edge when both ends are north
        // and an upper bound when both are south, so these cases skip the trigonometry. Example:
        // lat1 0, lat2 0.2, lng12 0.4 and lng1 0.1 give lngDelta 0.3 and linearLat 0.05.
        if (lat1 >= 0 && lat2 >= 0 && lat < linearLat) {
            return false;
        }
        if (lat1 <= 0 && lat2 <= 0 && lat >= linearLat) {
            return true;
        }
        if (lat >= Math.PI / 2) {
            return true;
        }
        if (isGeodesic) {
            // The tangent of a great circle's latitude is a sine-weighted blend of the endpoint
            // tangents, so tangents are compared instead of taking an arctangent.
            return Math.tan(lat) >= (Math.tan(lat1) * Math.sin(lngDelta) + Math.tan(lat2) * Math.sin(lng1)) / Math.sin(lng12);
        }
        // Rhumb line: interpolate in Mercator space.
        return GeoMath.mercatorY(lat) >= (GeoMath.mercatorY(lat1) * lngDelta + GeoMath.mercatorY(lat2) * lng1) / lng12;
    }

    public static boolean isEdgeNearCircle(
            double lat1, double lng1, double lat2, double lng2,
            double latC, double lngC, double dist_r) {
        // Distances are compared as haversines of central angles.
        double dist1 = GeoMath.centralAngle(lat1,latC,lng1 - lngC);
        // dist_r must be a haversine too, and an endpoint inside the circle answers at once.
        if (dist1 <= dist_r) return true;
        double dist2 = GeoMath.centralAngle(lat2,latC,lng2 - lngC);
        if (dist2 <= dist_r) return true;

        double sin1 = Math.sin(lat1);
        double cosb = Math.cos(lat2);
        double cosc = Math.cos(latC);
        double dlng2 = lng2 - lng1;
        double dlngC = lngC - lng1;
        double sinCYLx = Math.sin(dlngC) * cosc;
        double sinCYLy = Math.sin(latC - lat1) + (2 * sin1*cosc*GeoMath.haversine(dlngC));

        double sinBCx = Math.sin(dlng2) * cosb;
        double sinBCy = Math.sin(lat2-lat1) + (2*sin1*cosb*GeoMath.haversine(dlng2));
        double cross0 = sinCYLx * sinBCy - sinCYLy * sinBCx;
        double cross1 = (sinCYLx * sinCYLx + sinCYLy * sinCYLy) * (sinBCx * sinBCx + sinBCy * sinBCy);
        // Normalized cross product; 1.0 when the vectors are degenerate.
        double crossNorm = cross1 <= 0 ? 1.0 : cross0 / Math.sqrt(cross1);

        // sqrt((1-hav)*hav)*2 equals the sine of the angle, so h is the sine of the cross-track
        // angle, and the next step turns its square back into a haversine.
        double h = Math.sqrt((1 - dist1) * dist1) * 2 * crossNorm;
        double hMinusLSq = h * h;
        // Haversine of the distance from the circle center to the edge's great circle.
        double havCrossTrack = hMinusLSq / ( Math.sqrt(1.0 - hMinusLSq) + 1 )*0.5;
        if (havCrossTrack > dist_r) return false;

        double abDist = GeoMath.centralAngle(lat1, lat2, lng1 - lng2);
        // By the right-triangle rule hav(c) = hav(a) + (1 - 2hav(a))hav(b), limit is the haversine
        // from the centre to a point one edge length from the foot of the perpendicular, so an
        // endpoint beyond it puts the foot outside the edge.
        double limit = abDist + (1.0 - 2.0*abDist)*havCrossTrack;
        if (dist1 > limit || dist2 > limit) return false;

        if (abDist < 0.74) return true;
        double scale = 1.0 - 2.0*havCrossTrack;
        // The same rule, inverted, gives each endpoint's along-track haversine from the foot.
        double along1 = (dist1 - havCrossTrack) / scale;
        double along2 = (dist2 - havCrossTrack) / scale;
        double sinAlong1 = Math.sqrt((1.0 - along1) * along1);
        double sinAlong2 = Math.sqrt((1.0 - along2) * along2);
        // sinAlong holds half the sine, so this expression equals sin(along1 + along2), positive
        // while the two along-track angles sum to less than π.
        if ((sinAlong1 + sinAlong2 - (sinAlong1 * along2 + sinAlong2 * along1) * 2.0) * 2.0 > 0) return true;
        return false;
    }
}
