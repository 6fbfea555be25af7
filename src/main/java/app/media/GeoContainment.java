/*
 * Tests whether a point lies within a tolerance, in metres, of a polyline or of a closed ring of
 * LatLng vertices. Both public entry points call isNearPath and differ only in the closed flag.
 * isNearPath walks the edges pairwise from a starting vertex and returns true on the first edge
 * that is near enough. Geodesic edges go to the inherited isEdgeNearCircle; otherwise each edge is
 * treated as a straight segment in longitude and Mercator-y coordinates.
 */
package app.media;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class GeoContainment extends GeoBase
{
  public static boolean isNearClosedPath(LatLng point, List<LatLng> path, boolean geodesic, double tolerance)
  {
    return isNearPath(point, path, true, geodesic, tolerance);
  }

  public static boolean isNearOpenPath(LatLng point, List<LatLng> path, boolean geodesic, double tolerance)
  {
    return isNearPath(point, path, false, geodesic, tolerance);
  }

  private static boolean isNearPath(LatLng point, List<LatLng> path, boolean closed, boolean geodesic, double tolerance)
  {
    int size = path.size();
    if (size == 0) {
      return false;
    }
    // Tolerance in metres converted to an angle on the earth's mean radius
    double toleranceAngle = tolerance / 6371009.0D;
    // Example: the default 0.1 m tolerance gives an angle of 0.1 / 6371009, about 1.57e-8 radians.
    // GeoMath.haversine then turns it into the threshold that centralAngle results are compared
    // against.
    double havTolerance = GeoMath.haversine(toleranceAngle);

    double pointLat = Math.toRadians(point.latitude);
    double pointLng = Math.toRadians(point.longitude);

    // A closed path starts from the last vertex, so the first edge joins the last vertex to the
    // first. An open path starts from the first vertex, so its first edge has zero length and
    // tests that vertex alone, which also covers a one-vertex path.
    LatLng start = path.get(closed ? size - 1 : 0);
    double prevLat = Math.toRadians(start.latitude);
    double prevLng = Math.toRadians(start.longitude);

    if (geodesic)
    {
      for (LatLng vertex : path)
      {
        double lat = Math.toRadians(vertex.latitude);
        double lng = Math.toRadians(vertex.longitude);
        if (isEdgeNearCircle(prevLat, prevLng, lat, lng, pointLat, pointLng, havTolerance)) {
          return true;
        }
        prevLng = lng;
        prevLat = lat;
      }
    }
    else
    {
      double minLat = pointLat - toleranceAngle;
      double maxLat = pointLat + toleranceAngle;
      double prevMercY = GeoMath.mercatorY(prevLat);
      double pointMercY = GeoMath.mercatorY(pointLat);
      double[] candidateLngs = new double[3];

      for (LatLng vertex : path)
      {
        double lat = Math.toRadians(vertex.latitude);
        double mercY = GeoMath.mercatorY(lat);
        double lng = Math.toRadians(vertex.longitude);
        // Edges whose latitude span misses the band of plus or minus toleranceAngle around the
        // point are skipped without projection. The prev values still advance at the end of the
        // loop, so the next edge starts from this vertex.
        if ((Math.max(prevLat, lat) >= minLat) && (Math.min(prevLat, lat) <= maxLat))
        {
          double segmentLng = GeoMath.wrapLongitude(lng - prevLng, -3.141592653589793D, 3.141592653589793D);
          double pointRelLng = GeoMath.wrapLongitude(pointLng - prevLng, -3.141592653589793D, 3.141592653589793D);

          // Check the point and its copies shifted by one full turn
          candidateLngs[0] = pointRelLng;
          candidateLngs[1] = pointRelLng + 6.283185307179586D;
          candidateLngs[2] = pointRelLng - 6.283185307179586D;
          for (int i = 0; i < 3; i++)
          {
            double candidateLng = candidateLngs[i];
            double dy = mercY - prevMercY;
            double lengthSquared = segmentLng * segmentLng + dy * dy;
            double t = 0.0D;
            if (!(lengthSquared <= 0.0D)) {
              // t is the point's projection onto the segment as a fraction of its length, clamped
              // to the segment ends. For example, segmentLng 0.2, dy 0, candidateLng 0.1 and equal
              // Mercator y give t = 0.02 / 0.04 = 0.5. A zero-length edge keeps t at 0, which
              // measures to the previous vertex.
              t = GeoMath.clamp((candidateLng * segmentLng + (pointMercY - prevMercY) * dy) / lengthSquared, 0.0D, 1.0D);
            }
            double closestLng = t * segmentLng;
            if (GeoMath.centralAngle(pointLat, GeoMath.inverseMercatorY(prevMercY + t * dy), candidateLng - closestLng) < havTolerance)
            {
              return true;
            }
          }
        }
        prevLat = lat;
        prevMercY = mercY;
        prevLng = lng;
      }
    }
    return false;
  }
}
