/*
 * Stand-in for Google Maps' map view (the library's hosts the map that the Play services app
 * renders, which is not on this device). It hands its GoogleMap stand-in to getMapAsync, draws
 * what the app has put on it (circles, polygons, polylines, markers as pins) on a plain ground,
 * reports the map loaded once it has its size, and takes taps: one on a marker goes to the marker
 * click listener, one elsewhere to the map click listener with the location tapped.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 229, 220));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(map));
    }

    void loadWhenLaidOut() {
        if (getWidth() > 0) {
            post(this::loaded);
        }
    }

    private void loaded() {
        if (map.loadedCallback != null && getWidth() > 0) {
            loaded = true;
            GoogleMap.OnMapLoadedCallback callback = map.loadedCallback;
            map.loadedCallback = null;
            callback.onMapLoaded();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && !loaded) {
            post(this::loaded);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        float density = getResources().getDisplayMetrics().density;
        for (Circle circle : map.circles) {
            Point centre = projection.toScreenLocation(circle.getCenter());
            LatLng north = new LatLng(circle.getCenter().latitude + circle.getRadius() / 111195.0, circle.getCenter().longitude);
            float radius = Math.abs(centre.y - projection.toScreenLocation(north).y);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
            stroke(circle.getStrokeColor(), circle.getStrokeWidth());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
        }
        for (Polygon polygon : map.polygons) {
            Path path = path(projection, polygon.getPoints(), true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            stroke(polygon.getStrokeColor(), polygon.getStrokeWidth());
            canvas.drawPath(path, paint);
        }
        for (Polyline polyline : map.polylines) {
            stroke(polyline.getColor(), polyline.getWidth());
            canvas.drawPath(path(projection, polyline.getPoints(), false), paint);
        }
        for (Marker marker : map.markers) {
            if (marker.isVisible()) {
                Point at = projection.toScreenLocation(marker.getPosition());
                paint.setStyle(Paint.Style.FILL);
                // Every marker is the same red pin: its icon, title and info window are not drawn,
                // unlike Google Maps.
                paint.setColor(Color.RED);
                canvas.drawCircle(at.x, at.y - 12 * density, 8 * density, paint);
                canvas.drawLine(at.x, at.y - 12 * density, at.x, at.y, paint);
            }
        }
    }

    private void stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point at = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(at.x, at.y);
            } else {
                path.lineTo(at.x, at.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    /** A tap within 24 dp of a marker's point is the marker's (the top one), else the map's. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch is used, so drags and pinches neither pan nor zoom the map,
        // unlike Google Maps.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Projection projection = map.getProjection();
        float reach = 24 * getResources().getDisplayMetrics().density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            Point at = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.hypot(event.getX() - at.x, event.getY() - at.y) <= reach) {
                if (map.markerClickListener != null) {
                    // The listener's answer is ignored; in Google Maps false also centres the
                    // camera on the marker and opens its info window.
                    map.markerClickListener.onMarkerClick(marker);
                }
                return true;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
        }
        return true;
    }
}
