/*
 * Keeps a Google Maps view in step with the widget's annotations, overlays, camera and callout,
 * turning Lua tables of lat/lon, colours and widths into Google Maps objects. The constructor
 * starts the view and asks for the map asynchronously. Until setGoogleMap receives it, each setter
 * only records its value or queues its table, and setGoogleMap then replays all of it. Markers and
 * overlays are indexed (marker to annotation, id to overlay) so that taps, updates and removals
 * can find them. Camera calls that need the view's size defer themselves to a load callback or a
 * layout listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.media.RuntimePermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The map of the Map widget on Google Maps: the annotations (pins) as markers, the overlays
 * (polylines, polygons, circles) by id, the camera, and a callout over the selected pin. Calls
 * that come before Google Maps hands over its map are kept and applied then.
 */
public final class MapWidget extends MapLayout {
	static String TAG = "KonyMapWidget";

	GoogleMap googleMap;
	/**
	 * Nothing in this class sets this to true; showBounds and isInitialized read it.
	 */
	boolean mapReady;
	/**
	 * Remembered so that setGoogleMap can re-apply a request made before the map existed.
	 */
	boolean myLocationEnabled;
	/**
	 * Not cleared when its callout is hidden, so it can still refer to an annotation whose callout
	 * is gone.
	 */
	Annotation selectedAnnotation;

	private final KonyMapV2View mapView;
	/**
	 * Lets a marker tap find its annotation; updateAnnotation rebinds the same marker key to the
	 * replacing annotation.
	 */
	private final HashMap<Marker, Annotation> markers = new HashMap<Marker, Annotation>();
	/**
	 * Keyed by the overlay table's id as a string; values are Polyline, Polygon or Circle, so a
	 * new table with the same id replaces the old shape.
	 */
	private final HashMap<String, Object> overlays = new HashMap<String, Object>();
	/** Overlays added before the map was ready: the table and whether it is a circle (else a polygon). */
	private final ArrayList<Object[]> pendingOverlays = new ArrayList<Object[]>();
	/**
	 * Replayed and then cleared by setGoogleMap.
	 */
	private final ArrayList<LuaTable> pendingPolylines = new ArrayList<LuaTable>();
	/**
	 * The single callout on screen, or null when none is shown.
	 */
	private InfoWindowHolder infoWindow;
	/**
	 * This flag and the next are kept so that setGoogleMap can apply them; both gestures start
	 * enabled.
	 */
	private boolean zoomEnabled = true;
	private boolean scrollEnabled = true;
	private String mapStyle;

	public MapWidget(Context context) {
		super(context);
		mapView = new KonyMapV2View(context);
		// MapView expects onCreate before use; the widget forwards the later lifecycle calls too.
		mapView.onCreate(null);
		addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		initMap();
	}

	@Override
	protected void initMap() {
		MapHolder holder = new MapHolder();
		holder.mapView = mapView;
		holder.konyMap = this;
		// The map arrives later on the callback, so googleMap stays null until setGoogleMap runs.
		mapView.getMapAsync(new MapReadyListener(holder));
	}

	/** Google Maps' map is ready: it takes what was asked for so far, and reports its taps and camera. */
	void setGoogleMap(GoogleMap map) {
		// Assigned before the replay below, because addPolyline and setOverlayTable queue again
		// while googleMap is null and would then add to the lists being iterated.
		googleMap = map;
		map.setMapType(mapType);
		map.getUiSettings().setZoomGesturesEnabled(zoomEnabled);
		map.getUiSettings().setScrollGesturesEnabled(scrollEnabled);
		if (mapStyle != null) {
			map.setMapStyle(new MapStyleOptions(mapStyle));
		}
		// Returning true consumes every marker tap, so Google Maps does not apply its default
		// reaction; taps on untouchable or unknown markers are swallowed without selecting
		// anything.
		map.setOnMarkerClickListener(marker -> {
			Annotation annotation = markers.get(marker);
			if (annotation != null && annotation.touchable) {
				selectAnnotation(annotation);
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(annotation);
				}
			}
			return true;
		});
		// A tap on the map itself closes the open callout and reports the tapped point as a {lat,
		// lon} table.
		map.setOnMapClickListener(point -> {
			if (selectedAnnotation != null) {
				hideInfoWindow(selectedAnnotation);
			}
			if (tableListener != null) {
				tableListener.onTableUpdated(toTable(point));
			}
		});
		// getRegion may return null here if the view has no width yet.
		map.setOnCameraIdleListener(() -> {
			if (cameraListener != null) {
				cameraListener.onCameraChanged(getRegion());
			}
		});
		// setCameraConfig and showBounds install their own load callbacks on the same map, and
		// Google Maps keeps only the latest one.
		final MapLoadedCallback loaded = new MapLoadedCallback(this);
		map.setOnMapLoadedCallback(() -> {
			loaded.onMapLoaded();
			if (renderListener != null) {
				renderListener.onRendered();
			}
		});
		// addAnnotation only stores annotations while the map is missing, so every stored one gets
		// its marker here.
		for (Annotation annotation : annotations) {
			addMarker(annotation);
		}
		for (LuaTable polyline : pendingPolylines) {
			addPolyline(polyline);
		}
		// Safe to clear now: with googleMap set, the replayed calls added their shapes directly
		// instead of queueing again.
		pendingPolylines.clear();
		for (Object[] overlay : pendingOverlays) {
			setOverlayTable((LuaTable) overlay[0], (Boolean) overlay[1]);
		}
		pendingOverlays.clear();
		// Re-applies the earlier request, which may still go through the permission request.
		if (myLocationEnabled) {
			setMyLocationEnabled(true);
		}
	}

	/**
	 * The inverse of toLatLng: two doubles under "lat" and "lon".
	 */
	static LuaTable toTable(LatLng point) {
		LuaTable location = new LuaTable();
		location.setTable("lat", point.latitude);
		location.setTable("lon", point.longitude);
		return location;
	}

	/** A {lat, lon} table's location; null where either is missing or not a number. */
	static LatLng toLatLng(Object table) {
		if (!(table instanceof LuaTable)) {
			return null;
		}
		// Results are cast to Double below, so any non-null result of convertToType must be a
		// Double.
		Object lat = CommonUtil.convertToType(((LuaTable) table).getTable("lat"), 1);
		Object lon = CommonUtil.convertToType(((LuaTable) table).getTable("lon"), 1);
		// For example, {lat = 10} without lon gives null.
		return lat == null || lon == null ? null : new LatLng((Double) lat, (Double) lon);
	}

	/** The camera of a table: target {lat, lon}, zoomLevel, bearing and tilt, each over the default. */
	static CameraPosition.Builder toCameraPositionBuilder(LuaTable table) {
		CameraPosition.Builder builder = new CameraPosition.Builder();
		LatLng target = toLatLng(table.getTable("target"));
		// A table with neither target nor zoomLevel yields a camera over (0, 0) at zoom 15;
		// bearing and tilt stay at the builder's values when absent.
		builder.target(target != null ? target : new LatLng(0, 0));
		Object zoom = CommonUtil.convertToType(table.getTable("zoomLevel"), 1);
		builder.zoom(zoom != null ? ((Double) zoom).floatValue() : 15);
		Object bearing = CommonUtil.convertToType(table.getTable("bearing"), 1);
		if (bearing != null) {
			builder.bearing(((Double) bearing).floatValue());
		}
		Object tilt = CommonUtil.convertToType(table.getTable("tilt"), 1);
		if (tilt != null) {
			builder.tilt(((Double) tilt).floatValue());
		}
		return builder;
	}

	/** The camera moves at once where the map has its size, else once it has it. */
	@Override
	public void setCameraConfig(LuaTable cameraConfig) {
		// A width above zero means the view has been laid out, so the camera can move at once
		// without animation.
		if (googleMap != null && mapView.getWidth() > 0) {
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(toCameraPositionBuilder(cameraConfig).build()));
		} else if (googleMap != null) {
			// The map exists but has no size yet, so the move waits for the map to finish loading.
			googleMap.setOnMapLoadedCallback(new CameraMoveOnLoad(this, cameraConfig));
		} else {
			// No map yet, so the move is left to a listener on the view's next layout pass.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new CameraLayoutListener(this, cameraConfig, mapView));
		}
	}

	/** Shows the bounds (fit: animating) once the map has its size and is loaded. */
	void showBounds(LatLngBounds bounds, boolean fit) {
		// newLatLngBounds with padding needs a laid-out map; the 50 is padding in pixels on each
		// side.
		if (googleMap != null && mapReady && mapView.getWidth() > 0) {
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 50);
			if (fit) {
				googleMap.animateCamera(update);
			} else {
				googleMap.moveCamera(update);
			}
		} else if (googleMap != null && mapView.getWidth() > 0) {
			googleMap.setOnMapLoadedCallback(new BoundsLoadCallback(this, fit, bounds));
		} else {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new BoundsLayoutListener(this, mapView, fit, bounds));
		}
	}

	/** Moves the camera to the location, keeping the zoom or at the default zoom. */
	void navigate(LatLng target, boolean animate, boolean keepZoom) {
		if (googleMap == null) {
			return;
		}
		// Without keepZoom the zoom resets to 15, the same default toCameraPositionBuilder uses.
		CameraUpdate update = keepZoom ? CameraUpdateFactory.newLatLng(target) : CameraUpdateFactory.newLatLngZoom(target, 15);
		if (animate) {
			googleMap.animateCamera(update);
		} else {
			googleMap.moveCamera(update);
		}
	}

	/** The visible region as {center: {lat, lon}, latitudeDelta, longitudeDelta, zoomLevel}; null before the map is ready. */
	LuaTable getRegion() {
		if (googleMap == null || mapView.getWidth() == 0) {
			return null;
		}
		LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
		LuaTable region = new LuaTable();
		region.setTable("center", toTable(googleMap.getCameraPosition().target));
		// latitudeDelta is north minus south of the visible bounds.
		region.setTable("latitudeDelta", bounds.northeast.latitude - bounds.southwest.latitude);
		double lonDelta = bounds.northeast.longitude - bounds.southwest.longitude;
		// A negative difference means the bounds cross the antimeridian: northeast at -170 and
		// southwest at 170 give -340, and adding 360 gives 20.
		region.setTable("longitudeDelta", lonDelta < 0 ? lonDelta + 360 : lonDelta);
		region.setTable("zoomLevel", (double) googleMap.getCameraPosition().zoom);
		return region;
	}

	/** Shows the region {center: {lat, lon}, latitudeDelta, longitudeDelta}. */
	@Override
	public void setRegion(LuaTable region) {
		LatLng center = toLatLng(region.getTable("center"));
		Object latDelta = CommonUtil.convertToType(region.getTable("latitudeDelta"), 1);
		Object lonDelta = CommonUtil.convertToType(region.getTable("longitudeDelta"), 1);
		if (center == null || latDelta == null || lonDelta == null) {
			return;
		}
		// For example, center (10, 20) with deltas 4 and 6 gives southwest (8, 17) and northeast
		// (12, 23), shown without animation.
		double halfLat = (Double) latDelta / 2;
		double halfLon = (Double) lonDelta / 2;
		showBounds(new LatLngBounds(new LatLng(center.latitude - halfLat, center.longitude - halfLon),
				new LatLng(center.latitude + halfLat, center.longitude + halfLon)), false);
	}

	// ---- annotations ----

	private void addMarker(Annotation annotation) {
		// googleMap must be non-null; both callers check it first.
		MarkerOptions options = new MarkerOptions().position(new LatLng(annotation.latitude, annotation.longitude))
				.visible(annotation.visible);
		if (annotation.contentText != null) {
			options.title(annotation.contentText);
		}
		if (annotation.zIndex != null) {
			options.zIndex(annotation.zIndex.floatValue());
		}
		Marker marker = googleMap.addMarker(options);
		annotation.setMarker(marker);
		markers.put(marker, annotation);
		loadIcon(annotation, marker, false);
	}

	/** The pin's image (a drawable of the app) becomes the marker's icon; without one it keeps the default pin. */
	void loadIcon(Annotation annotation, Marker marker, boolean replacing) {
		Drawable drawable = annotation.iconSource != null ? KonyMain.loadDrawable(annotation.iconSource) : null;
		// Bottom-centre anchor, so the bottom middle of the icon sits on the coordinate.
		float[] anchor = {0.5f, 1.0f};
		if (drawable == null) {
			// Without an image, a replaced icon goes back to the default pin; a new marker already
			// has it.
			if (replacing) {
				post(new SafeMarkerIconRunnable(this, BitmapDescriptorFactory.defaultMarker(), marker, anchor));
			}
			return;
		}
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(toBitmap(drawable));
		if (replacing) {
			// Icons are applied by posted runnables, so they appear after the current call
			// returns.
			post(new SafeMarkerIconRunnable(this, icon, marker, anchor));
		} else {
			post(new MarkerIconRunnable(this, marker, icon, anchor));
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is reused without drawing.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Intrinsic sizes can be -1 or 0, which createBitmap rejects, so each side is at least 1
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
				Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A view drawn to a bitmap becomes the marker's icon (a custom pin). */
	void setIconView(Annotation annotation, View view) {
		Object marker = annotation.getMarker();
		if (!(marker instanceof Marker)) {
			return;
		}
		// UNSPECIFIED lets the view take its natural size; layout then clamps each side to at
		// least 1.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()));
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		post(new MarkerIconRunnableAlt(this, (Marker) marker, BitmapDescriptorFactory.fromBitmap(bitmap), new float[] {0.5f, 1.0f}));
	}

	@Override
	public void addAnnotation(Annotation annotation) {
		// Always stored, so that setGoogleMap can create the marker if the map is not there yet.
		annotations.add(annotation);
		if (googleMap != null) {
			addMarker(annotation);
		}
	}

	/** Adds the annotation, or replaces the one with its id. */
	@Override
	public void updateAnnotation(Annotation annotation) {
		for (int i = 0; i < annotations.size(); i++) {
			// Only the first annotation with a matching id is replaced.
			if (annotations.get(i).annotationId.equals(annotation.annotationId)) {
				Annotation old = annotations.get(i);
				Object marker = old.getMarker();
				if (marker instanceof Marker) {
					Marker m = (Marker) marker;
					m.setPosition(new LatLng(annotation.latitude, annotation.longitude));
					m.setTitle(annotation.contentText);
					// The existing marker is reused and rebound, so tap lookups find the new
					// annotation.
					markers.put(m, annotation);
					annotation.setMarker(m);
					// The icon is reloaded when exactly one side is null or the strings differ;
					// old "a.png" with new null reloads and restores the default pin.
					if (annotation.iconSource == null ? old.iconSource != null : !annotation.iconSource.equals(old.iconSource)) {
						loadIcon(annotation, m, true);
					}
				}
				// Keeps the selection pointing at the annotation now held in the list.
				if (old == selectedAnnotation) {
					selectedAnnotation = annotation;
				}
				// Without a marker only the list changes; setGoogleMap later builds the marker
				// from the new annotation.
				annotations.set(i, annotation);
				return;
			}
		}
		addAnnotation(annotation);
	}

	@Override
	public void removeAnnotation(Annotation annotation) {
		// The loop runs backwards so removals don't shift entries it has not reached; every
		// annotation with the id is removed.
		for (int i = annotations.size() - 1; i >= 0; i--) {
			Annotation old = annotations.get(i);
			if (old.annotationId.equals(annotation.annotationId)) {
				if (old == selectedAnnotation) {
					hideInfoWindow(old);
				}
				if (old.getMarker() instanceof Marker) {
					markers.remove(old.getMarker());
					((Marker) old.getMarker()).remove();
				}
				annotations.remove(i);
			}
		}
	}

	@Override
	public void clearAnnotations() {
		if (selectedAnnotation != null) {
			hideInfoWindow(selectedAnnotation);
		}
		// Removes the pins from the map before the index and the list are emptied.
		for (Marker marker : markers.keySet()) {
			marker.remove();
		}
		markers.clear();
		annotations.clear();
	}

	@Override
	public void moveAnnotation(int annotationIndex, boolean preserveZoom) {
		// Out-of-range indexes are ignored; the camera jumps without animation.
		if (annotationIndex >= 0 && annotationIndex < annotations.size()) {
			Annotation annotation = annotations.get(annotationIndex);
			navigate(new LatLng(annotation.latitude, annotation.longitude), false, preserveZoom);
		}
	}

	/** Selecting a pin shows its callout where it has one. */
	@Override
	public void selectAnnotation(Annotation annotation) {
		// Selecting the already selected annotation keeps its callout; selecting another hides the
		// previous one.
		if (selectedAnnotation != null && selectedAnnotation != annotation) {
			hideInfoWindow(selectedAnnotation);
		}
		selectedAnnotation = annotation;
		// With infoEnabled false the annotation becomes selected but shows no callout.
		if (annotation.infoEnabled) {
			showInfoWindow(annotation);
		}
	}

	@Override
	public void showInfoWindow(Annotation annotation) {
		annotation.setInfoVisible(true);
		// Only the flag changes now; the callout is built later by the posted runnable.
		post(new AnnotationViewRunnable(this, annotation));
	}

	@Override
	public void hideInfoWindow(Annotation annotation) {
		annotation.setInfoVisible(false);
		// selectedAnnotation is left as it is.
		resetAnnotation(annotation);
	}

	/** The callout view over the annotation's marker. */
	void showInfoView(Annotation annotation, View view) {
		// resetAnnotation accepts null, so this also works when nothing was selected.
		resetAnnotation(selectedAnnotation);
		selectedAnnotation = annotation;
		infoWindow = new InfoWindowHolder(this, view);
		// The coordinate's screen position; with no map the callout goes to (0, 0).
		Point at = googleMap != null ? googleMap.getProjection().toScreenLocation(new LatLng(annotation.latitude, annotation.longitude)) : new Point();
		infoWindow.show(at);
		if (annotation.getMarker() instanceof Marker) {
			((Marker) annotation.getMarker()).showInfoWindow();
		}
	}

	/** Takes the callout away. */
	void resetAnnotation(Annotation annotation) {
		if (infoWindow != null) {
			infoWindow.remove();
			infoWindow = null;
		}
		if (annotation != null && annotation.getMarker() instanceof Marker) {
			((Marker) annotation.getMarker()).hideInfoWindow();
		}
	}

	/** The callout: its content with a close button, placed over the marker's point. */
	final class InfoWindowHolder {
		final MapWidget outer;
		final View closeButton;
		private final FrameLayout frame;

		InfoWindowHolder(MapWidget outer, View content) {
			this.outer = outer;
			frame = new FrameLayout(getContext());
			frame.addView(content);
			TextView close = new TextView(getContext());
			close.setText("\u00d7");
			closeButton = close;
			frame.addView(close, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
			InfoWindowClickListener listener = new InfoWindowClickListener(this);
			frame.setOnClickListener(listener);
			close.setOnClickListener(listener);
		}

		void show(Point at) {
			frame.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Centred on the point and clamped at 0: x 100 with a frame 300 wide gives -50, so 0.
			params.leftMargin = Math.max(0, at.x - frame.getMeasuredWidth() / 2);
			// Sits above the point by the frame's height plus 24 dp; y 300, height 100 and density
			// 2 give 300 - 100 - 48 = 152, clamped at 0.
			params.topMargin = Math.max(0, at.y - frame.getMeasuredHeight() - (int) (24 * getResources().getDisplayMetrics().density));
			// Added into the map view, so the margins are relative to it.
			mapView.addView(frame, params);
		}

		void remove() {
			mapView.removeView(frame);
		}

		void dismiss() {
			// Hides the callout but keeps selectedAnnotation.
			if (outer.selectedAnnotation != null) {
				outer.selectedAnnotation.setInfoVisible(false);
			}
			outer.resetAnnotation(outer.selectedAnnotation);
		}
	}

	// ---- overlays ----

	void addPolyline(LuaTable table) {
		if (googleMap == null) {
			pendingPolylines.add(table);
			return;
		}
		// Removing the id first makes a second table with the same id replace the earlier line.
		String id = String.valueOf(table.getTable(ID_KEY));
		removeOverlay(id);
		PolylineOptions options = new PolylineOptions().addAll(toPoints(table.getTable(LOCATIONS_KEY)));
		Object config = table.getTable(POLYLINE_CONFIG_KEY);
		options.color(color(config, LINE_COLOR_KEY, defaultColor));
		// Width is in dp scaled to pixels; see width().
		options.width(width(config));
		overlays.put(id, googleMap.addPolyline(options));
	}

	/** A polygon (with its innerPolygons as holes) or a circle (centerLocation, radius in metres). */
	@Override
	public void setOverlayTable(LuaTable table, boolean isCircleOverlay) {
		if (googleMap == null) {
			// The boolean goes in as a Boolean and setGoogleMap casts it back.
			pendingOverlays.add(new Object[] {table, isCircleOverlay});
			return;
		}
		String id = String.valueOf(table.getTable(ID_KEY));
		// The old shape is removed even when the new table turns out invalid below.
		removeOverlay(id);
		if (isCircleOverlay) {
			LatLng center = toLatLng(table.getTable(CENTER_LOCATION_KEY));
			Object radius = CommonUtil.convertToType(table.getTable(RADIUS_KEY), 1);
			if (center == null || radius == null) {
				// With center or radius missing, the id ends up with no shape at all.
				return;
			}
			Object config = table.getTable(CIRCLE_CONFIG_KEY);
			overlays.put(id, googleMap.addCircle(new CircleOptions().center(center).radius((Double) radius)
					.fillColor(color(config, FILL_COLOR_KEY, "00000000")).strokeColor(color(config, LINE_COLOR_KEY, defaultColor))
					.strokeWidth(width(config))));
		} else {
			PolygonOptions options = new PolygonOptions().addAll(toPoints(table.getTable(LOCATIONS_KEY)));
			Object config = table.getTable(POLYGON_CONFIG_KEY);
			options.fillColor(color(config, FILL_COLOR_KEY, "00000000")).strokeColor(color(config, LINE_COLOR_KEY, defaultColor))
					.strokeWidth(width(config));
			// Holes are read from the polygon config table, not from the top-level table.
			Object holes = config instanceof LuaTable ? ((LuaTable) config).getTable(INNER_POLYGONS_KEY) : LuaNil.nil;
			if (holes instanceof LuaTable) {
				for (Object hole : ((LuaTable) holes).list) {
					// Each hole is a list of {lat, lon} tables; invalid points in it are skipped.
					options.addHole(toPoints(hole));
				}
			}
			overlays.put(id, googleMap.addPolygon(options));
		}
	}

	/** Removes the polyline, polygon or circle with the id; false when the map has none. */
	boolean removeOverlay(String id) {
		Object overlay = overlays.remove(id);
		if (overlay instanceof Polyline) {
			((Polyline) overlay).remove();
		} else if (overlay instanceof Polygon) {
			((Polygon) overlay).remove();
		} else if (overlay instanceof Circle) {
			((Circle) overlay).remove();
		}
		// The shape is dropped from the index and from the map together.
		return overlay != null;
	}

	private static List<LatLng> toPoints(Object locations) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// A non-table gives an empty list, and entries that toLatLng rejects are skipped.
		if (locations instanceof LuaTable) {
			for (Object location : ((LuaTable) locations).list) {
				LatLng point = toLatLng(location);
				if (point != null) {
					points.add(point);
				}
			}
		}
		return points;
	}

	private static int color(Object config, String key, String fallback) {
		Object value = config instanceof LuaTable ? ((LuaTable) config).getTable(key) : LuaNil.nil;
		// Only string values are used; any other value, or a missing config, falls back.
		return SkinUtil.parseColor(value instanceof String ? (String) value : fallback);
	}

	private float width(Object config) {
		Object value = config instanceof LuaTable ? CommonUtil.convertToType(((LuaTable) config).getTable(LINE_WIDTH_KEY), 1) : null;
		// Scaled by display density: a lineWidth of 2 at density 3 gives 6 pixels.
		return (value != null ? ((Double) value).floatValue() : Float.parseFloat(defaultLineWidth)) * getResources().getDisplayMetrics().density;
	}

	// ---- the rest of MapLayout ----

	/** Whether the map is still being set up: until it has loaded, gestures stay off. */
	@Override
	public boolean isInitialized() {
		// True while mapReady is still false.
		return !mapReady;
	}

	@Override
	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
		if (googleMap != null) {
			googleMap.getUiSettings().setZoomGesturesEnabled(zoomEnabled);
		}
	}

	@Override
	public void setScrollEnabled(boolean scrollEnabled) {
		this.scrollEnabled = scrollEnabled;
		if (googleMap != null) {
			googleMap.getUiSettings().setScrollGesturesEnabled(scrollEnabled);
		}
	}

	/** 1 normal, 2 satellite, 3 terrain, 4 hybrid (Google Maps' types); 6 traffic shows the normal map. */
	@Override
	public void setMapTypeId(int style) {
		// Values outside the range fall back to the normal type, which setGoogleMap also applies.
		mapType = style >= GoogleMap.MAP_TYPE_NORMAL && style <= GoogleMap.MAP_TYPE_HYBRID ? style : GoogleMap.MAP_TYPE_NORMAL;
		if (googleMap != null) {
			googleMap.setMapType(mapType);
		}
	}

	/** Shows the device's location once the location permission is granted (PermissionResultListener). */
	void setMyLocationEnabled(boolean enabled) {
		// The flag is stored before the null check so setGoogleMap can re-apply it.
		myLocationEnabled = enabled;
		if (googleMap == null) {
			return;
		}
		// Turning off never goes through the permission check; turning on applies directly only
		// when checkPermissionStatus returns the one status compared here, and otherwise it
		// requests the permission with a listener.
		if (!enabled || RuntimePermissions.checkPermissionStatus(1001) == 50002) {
			googleMap.setMyLocationEnabled(enabled);
		} else {
			RuntimePermissions.requestPermissionWithListener(1001, new PermissionResultListener(this));
		}
	}

	@Override
	public void setTrafficEnabled(boolean trueOrFalse) {
	}

	@Override
	public void setCenter(String location) {
	}

	@Override
	public void setTiltEnabled(boolean trueOrFalse) {
	}

	@Override
	public void setMapAlpha(float opacity) {
		// Only the map view's alpha changes; views added over it share it because they are its
		// children.
		mapView.setAlpha(opacity);
	}

	@Override
	public void setRotateEnabled(boolean trueOrFalse) {
	}

	@Override
	public void setClusteringEnabled(Boolean trueOrFalse) {
	}

	@Override
	public void bringToFront(Annotation annotation) {
	}

	@Override
	public void setAnnotationVisible(Annotation annotation) {
		if (annotation.getMarker() instanceof Marker) {
			((Marker) annotation.getMarker()).setVisible(annotation.visible);
		}
	}

	@Override
	public void setOverlayProperty(Object overlay, Object overlayImpl) {
	}

	@Override
	public void clear() {
		clearAnnotations();
		// Iterates a copy because removeOverlay changes overlays, and iterating its key set
		// directly would throw ConcurrentModificationException.
		for (String id : new ArrayList<String>(overlays.keySet())) {
			removeOverlay(id);
		}
		// Clearing the queues stops a map that arrives later from bringing back cleared shapes.
		pendingOverlays.clear();
		pendingPolylines.clear();
	}

	@Override
	public View getMapView() {
		return mapView;
	}

	@Override
	public void onResume() {
		// MapView needs its host's lifecycle calls forwarded; onPause, onDestroy and onLowMemory
		// below do the same.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
	}

	/** A style of Google Maps (its JSON); null for the default look. */
	@Override
	public void setMapStyle(String mapStyle) {
		this.mapStyle = mapStyle;
		if (googleMap != null) {
			googleMap.setMapStyle(mapStyle != null ? new MapStyleOptions(mapStyle) : null);
		}
	}

	@Override
	public void setWeight(float weight) {
	}

	@Override
	public void cleanup() {
		clear();
	}

	@Override
	public LuaTable getLocations() {
		LuaTable locations = new LuaTable();
		for (Annotation annotation : annotations) {
			// An annotation's user data is returned when it has some; otherwise a fresh {lat, lon}
			// table is built.
			locations.list.add(annotation.getUserData() != null ? annotation.getUserData() : toTable(new LatLng(annotation.latitude, annotation.longitude)));
		}
		return locations;
	}

	@Override
	public void setMapLabel(boolean enabled, String label) {
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		mapView.onLowMemory();
	}

	@Override
	public boolean prepareMap() {
		// True only once setGoogleMap has run.
		return googleMap != null;
	}

	static void log(String message) {
		// Logged at level 0 under TAG.
		KonyApplication.getLogger().log(0, TAG, message);
	}
}
