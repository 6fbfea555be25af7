/*
 * Answers two map queries for scripts through isSupported and getStatus. isSupported, whose errors
 * name kony.map.containsLocation, checks whether a point is near a polyline, inside or on a
 * polygon, or inside a circle. getStatus, whose errors name kony.map.distanceBetween, returns the
 * distance between two points. Both read points from tables with lat and lon fields through
 * toLatLng. Polyline and polygon-edge tests go through GeoContainment with geodesic off, while
 * circle and distance results come from Location.distanceBetween.
 */
package app.media;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

public final class MapLocationLib extends MapUtils
{
  /**
   * Returns null for a null table, for a nil lat or lon, or for a value that convertToType type 1
   * cannot turn into a Double. A LatLng is built only when both values convert.
   */
  private static LatLng toLatLng(LuaTable table)
  {
    LatLng latLng = null;
    if (table != null)
    {
      Object lat = table.getTable("lat");
      Object lon = table.getTable("lon");
      if ((lat != LuaNil.nil) && (lon != LuaNil.nil))
      {
        Object latValue = CommonUtil.convertToType(lat, 1);
        Double latitude;
        if (latValue != null) latitude = (Double)latValue; else
          latitude = null;
        Object lonValue = CommonUtil.convertToType(lon, 1);
        Double longitude;
        if (lonValue != null) longitude = (Double)lonValue; else
          longitude = null;
        if ((latitude != null) && (longitude != null)) {
          latLng = new LatLng(latitude.doubleValue(), longitude.doubleValue());
        }
      }
    }
    return latLng;
  }

  @Override
  public final boolean isSupported(Object[] args)
  {
    if (args.length < 3)
      throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
    boolean contains = false;
    Object modeValue = CommonUtil.convertToType(args[0], 1);
    // A mode that cannot be converted becomes -1 and is rejected with the other invalid arguments
    // below; a mode passed as -1 is rejected the same way.
    int mode = modeValue != null ? ((Double)modeValue).intValue() : -1;
    LuaTable pointTable = null;
    if ((args[1] instanceof LuaTable)) {
      pointTable = (LuaTable)args[1];
    }
    LuaTable shapeTable = null;
    if ((args[2] instanceof LuaTable)) {
      shapeTable = (LuaTable)args[2];
    }
    if ((mode == -1) || (pointTable == null) || (shapeTable == null))
      throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
    LatLng point = toLatLng(pointTable);
    Object locationsValue = shapeTable.getTable("locations");
    LuaTable locationsTable = locationsValue != LuaNil.nil ? (LuaTable)locationsValue : null;
    List<LatLng> locations;
    if (locationsTable == null)
    {
      locations = null;
    }
    else
    {
      locations = new ArrayList<>();
      for (Object entry : locationsTable.list) {
        // Nil entries in the locations list are skipped silently; every other entry is cast to
        // LuaTable.
        if (entry != LuaNil.nil) {
          // Entries that fail toLatLng are rejected as invalid arguments.
          LatLng location = toLatLng((LuaTable)entry);
          if (location == null)
            throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
          locations.add(location);
        }
      }
    }
    // An unreadable point, a missing locations table or an empty list is not an error: contains
    // simply stays false.
    if ((point != null) && (locations != null) && (locations.size() != 0))
    {
      Object toleranceValue = CommonUtil.convertToType(shapeTable.getTable("tolerance"), 1);
      Double tolerance = toleranceValue != null ? (Double)toleranceValue : null;
      if (mode == 0)
      {
        // The tolerance defaults to 0.1, which GeoContainment treats as metres. The polyline is
        // tested as an open path, so its two ends are not joined.
        double d = tolerance != null ? tolerance.doubleValue() : 0.1D;
        contains = GeoContainment.isNearOpenPath(point, locations, false, d);
      }
      else if (mode == SHAPE_TYPE_POLYGON)
      {
        int size = locations.size();
        boolean inside = true;
        // Ray casting: an odd number of edge crossings means the point is inside
        polygonCheck:
        {
          if (size != 0)
          {
            double pointLat = Math.toRadians(point.latitude);
            double pointLng = Math.toRadians(point.longitude);
            LatLng last = locations.get(size - 1);
            double prevLat = Math.toRadians(last.latitude);
            double prevLng = Math.toRadians(last.longitude);
            int crossings = 0;
            for (LatLng vertex : locations)
            {
              double relativeLng = GeoMath.wrapLongitude(pointLng - prevLng, -3.141592653589793D, 3.141592653589793D);
              // The point lies on a vertex
              if ((pointLat == prevLat) && (relativeLng == 0.0D)) {
                // Breaking out leaves inside at its initial true, so a point exactly on a vertex
                // counts as contained without counting crossings.
                break polygonCheck;
              }
              double lat = Math.toRadians(vertex.latitude);
              double lng = Math.toRadians(vertex.longitude);
              if (GeoContainment.edgeCrossesLatitude(prevLat, lat, GeoMath.wrapLongitude(lng - prevLng, -3.141592653589793D, 3.141592653589793D), pointLat, relativeLng, false)) {
                crossings++;
              }
              prevLng = lng;
              prevLat = lat;
            }
            // The low bit gives the parity: 3 crossings means inside, 2 means outside.
            inside = (crossings & 0x1) != 0;
          }
          else
          {
            inside = false;
          }
        }
        contains = inside;
        // A point outside the ring still counts when it is within tolerance of any edge of the
        // closed ring, so points on the boundary are accepted.
        if (!contains)
        {
          double d = tolerance != null ? tolerance.doubleValue() : 0.1D;
          contains = GeoContainment.isNearClosedPath(point, locations, false, d);
        }
      }
      else if (mode == SHAPE_TYPE_CIRCLE)
      {
        Object radiusValue = CommonUtil.convertToType(shapeTable.getTable("radius"), 1);

        if (radiusValue != null)
        {
          float radius = ((Double)radiusValue).floatValue();
          float[] distance = new float[1];
          // The circle's centre is the first location, and any further locations are ignored. A
          // missing or unconvertible radius leaves contains false. The distance is in metres, and
          // a point exactly at the radius counts as inside.
          Location.distanceBetween(point.latitude, point.longitude, locations.get(0).latitude, locations.get(0).longitude, distance);

          if (distance[0] <= radius) {
            contains = true;
          }
        }
      }
    }
    return contains;
  }

  @Override
  public final Object getStatus(Object[] args)
  {
    if ((args.length > 1) && ((args[0] instanceof LuaTable)) && ((args[1] instanceof LuaTable)))
    {
      LatLng from = toLatLng((LuaTable)args[0]);
      LatLng to = toLatLng((LuaTable)args[1]);
      // Unlike isSupported, an unreadable point here raises an error instead of yielding false.
      if ((from == null) || (to == null))
        throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
      float[] distance = new float[1];
      Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, distance);

      // The float distance in metres is widened to Double for the script.
      return Double.valueOf(distance[0]);
    }
    throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
  }
}
