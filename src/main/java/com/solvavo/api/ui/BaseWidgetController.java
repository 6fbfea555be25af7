/*
 * Drives a Map widget: its properties and MapViewLib calls become MapLayout.Annotation pins,
 * overlays and camera moves on a MapWidget that getWidget builds on first use. The widget's
 * locationData table is kept as the list of pins, so every add, update and remove edits both that
 * list and the map, and pins are matched by id, or by "lat,lon" when a pin has no id. Work that
 * needs a shown map (the first camera, setBounds, fitToBounds) waits in pendingCamera or
 * pendingCalls and is read back through the static helpers. Those helpers also post pin callbacks
 * to script code as messages on the main handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The Map widget (voltmx.ui.Map): its pins (locationData: {id, lat, lon, name, desc, image,
 * showCallout}), overlays and camera on a MapWidget, with the calls of MapViewLib. Taps on a pin
 * run onPinClick(map, pin), on its callout onSelection(map, pin), on the map onClick(map,
 * location); onMapLoaded(map) once it shows and onBoundsChanged(map, bounds) when its camera
 * settles. The map starts at the first pin, at zoomLevel.
 */
public class BaseWidgetController extends LuaWidget {
    public static final String defaultPinImageKey = "defaultPinImage";
    public static final String mapHeightKey = "mapHeight";
    public static final String mapTypeKey = "mapType";
    public static final String providerKey = "provider";
    public static final String showCurrentLocationKey = "showCurrentLocation";
    public static final String zoomEnabledKey = "zoomEnabled";
    public static final String zoomLevelKey = "zoomLevel";
    /**
     * locationData holds either a table of pins or text that applyLocations hands to loadAsync.
     */
    public static final String LOCATION_DATA_KEY = "locationData";
    /** Where the locations that the map read from text (MapLayout.loadAsync) are kept. */
    public static final String CONFIG_TABLE_KEY = LOCATION_DATA_KEY;
    public static final String MARKER_CLICK_CALLBACK = "onPinClick";
    public static final String INFO_CLICK_CALLBACK = "onSelection";
    public static final String TABLE_UPDATE_CALLBACK = "onClick";
    public static final String CAMERA_CHANGE_CALLBACK = "onBoundsChanged";
    public static final String READY_CALLBACK = "onMapLoaded";
    private static final String TAG = "BaseWidgetController";

    /**
     * Null until the first getWidget call; most calls check for null, and the add calls run
     * getWidget first so it is set.
     */
    MapWidget mapLayout;
    /** The camera to take once the map shows (BoundsListener), and what goes with it; nil when none. */
    Object pendingCamera = LuaNil.nil;
    Object pendingCameraParam = LuaNil.nil;
    /** Calls that wait for the map to show, by name (setBounds, fitToBounds). */
    private final Hashtable<String, Object> pendingCalls = new Hashtable<String, Object>();

    public BaseWidgetController(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getPinAttributes());
        init(basic, layout, psp);
    }

    @Override
    public String getType() {
        return "Map";
    }

    @Override
    public View getWidget() {
        // The view is built once, so listeners and initial properties are applied a single time
        // and later calls return the same view.
        if (widgetView != null) {
            return widgetView;
        }
        mapLayout = new MapWidget(KonyMain.getActContext());
        String id = getID();
        if (id != null) {
            mapLayout.setMapId(id);
        }
        // Each listener is given this controller; they are how pin taps, callout taps, map taps,
        // camera moves, loading and rendering come back here.
        mapLayout.setMarkerClickListener(new ValueUpdateListener(this));
        mapLayout.setInfoClickListener(new FieldUpdateListener(this));
        mapLayout.setInfoWindowAdapter(new ViewFactory(this));
        mapLayout.setTableListener(new SubmitListener(this));
        mapLayout.setCameraListener(new ChangeListener(this));
        mapLayout.setMapLoadedListener(new CompleteListener(this));
        mapLayout.setRenderListener(new BoundsListener(this));
        mapLayout.setActionListener(new ConfigListener(this));
        // number() turns a nil or non-numeric mapType into 1.
        mapLayout.setMapTypeId(number(getTable(mapTypeKey), 1));
        // Only a value that converts to Boolean true turns the location layer on; nil leaves it
        // off.
        mapLayout.setMyLocationEnabled(Boolean.TRUE.equals(CommonUtil.convertToType(getTable(showCurrentLocationKey), 0)));
        // If the map is not ready yet, applyLocations parks the camera for the first pin in
        // pendingCamera instead of moving the map.
        applyLocations(getTable(LOCATION_DATA_KEY));
        Object visible = CommonUtil.convertToType(getTable(ATTR_WIDGET_ISVISIBLE), 0);
        // Only an explicit false hides the map; nil keeps it visible.
        if (Boolean.FALSE.equals(visible)) {
            mapLayout.setVisibility(View.GONE);
        }
        // From here on setTable forwards changes to the view; before this, values were only
        // stored.
        widgetState = KONY_WIDGET_RESTORE;
        setWidgetEvents();
        if (KonyMain.idForAutomationEnabled) {
            setWidgetID(mapLayout);
        }
        widgetView = mapLayout;
        return widgetView;
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before getWidget the value is only stored, and getWidget reads it when it builds the
        // view.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object k, Object value) {
        if (widgetState != KONY_WIDGET_RESTORE || !(k instanceof String)) {
            return;
        }
        // Interned so the == tests below match the constant strings, which Java interns as
        // compile-time literals.
        String key = ((String) k).intern();
        if (key == LOCATION_DATA_KEY) {
            applyLocations(value);
        } else if (key == mapTypeKey) {
            mapLayout.setMapTypeId(number(value, 1));
        } else if (key == zoomEnabledKey) {
            // setZoomEnabled reads the new value back from the table, which setTable has already
            // updated; false turns zoom gestures off and anything else turns them on.
            setZoomEnabled(true);
        } else if (key == showCurrentLocationKey) {
            mapLayout.setMyLocationEnabled(Boolean.TRUE.equals(CommonUtil.convertToType(value, 0)));
        } else if (key == zoomLevelKey && mapLayout.googleMap != null) {
            mapLayout.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(number(value, 15)));
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    /**
     * convertToType with 1 yields a Double or null; the Double is truncated, so 12.9 gives 12, and
     * null gives the fallback.
     */
    private static int number(Object value, int fallback) {
        Object number = CommonUtil.convertToType(value, 1);
        return number != null ? ((Double) number).intValue() : fallback;
    }

    /** The pins of a table (its list) replace the map's; text is the pins as JSON, read off the UI thread. */
    private void applyLocations(Object locations) {
        // Text goes to loadAsync and returns at once; when loading ends, setFlag moves the camera
        // to the first pin, not this method.
        if (locations instanceof String) {
            mapLayout.loadAsync((String) locations);
            return;
        }
        // Entries without lat and lon are dropped; a value that is neither text nor a table, nil
        // included, leaves the list empty, so every pin is removed.
        java.util.ArrayList<MapLayout.Annotation> pins = new java.util.ArrayList<MapLayout.Annotation>();
        if (locations instanceof LuaTable) {
            for (Object pin : ((LuaTable) locations).list) {
                MapLayout.Annotation annotation = toAnnotation(pin);
                if (annotation != null) {
                    pins.add(annotation);
                }
            }
        }
        // Setting an empty list first removes the map's pins, so the adds below replace the pins
        // rather than merge with them.
        mapLayout.setAnnotations(new java.util.ArrayList<MapLayout.Annotation>(), false);
        for (MapLayout.Annotation annotation : pins) {
            mapLayout.addAnnotation(annotation);
        }
        // Example: pins at (10, 20) and (30, 40) with zoomLevel 12 give the camera {target = (10,
        // 20), zoomLevel = 12}; with no pins the camera does not move.
        if (!pins.isEmpty()) {
            LuaTable camera = new LuaTable();
            camera.setTable("target", MapWidget.toTable(new LatLng(pins.get(0).latitude, pins.get(0).longitude)));
            camera.setTable("zoomLevel", getTable(zoomLevelKey));
            // A ready map takes the camera now; otherwise it waits in pendingCamera, replacing any
            // camera parked earlier.
            if (mapLayout.mapReady) {
                applyCamera(camera, LuaNil.nil);
            } else {
                pendingCamera = camera;
            }
        }
    }

    /** A pin as the map keeps it: null for one without lat and lon. Its id is its id, else its place. */
    private MapLayout.Annotation toAnnotation(Object value) {
        LatLng at = MapWidget.toLatLng(value);
        // A value from which toLatLng gets no place is not a pin.
        if (at == null) {
            return null;
        }
        LuaTable pin = (LuaTable) value;
        Object id = pin.getTable("id");
        // Example: {lat = 12.5, lon = 3.25} with no id gets the id "12.5,3.25"; the same place
        // always gives the same id, which is how find, forget and updatePin match pins.
        String annotationId = id != LuaNil.nil ? id.toString() : at.latitude + "," + at.longitude;
        Object image = pin.getTable("image");
        // The pin's own image wins over the widget's defaultPinImage; an image that is not text is
        // passed on as null.
        if (image == LuaNil.nil) {
            image = getTable(defaultPinImageKey);
        }
        Hashtable<String, Object> info = new Hashtable<String, Object>();
        // Only text values of name and desc go into info; a number or table there is left out.
        for (String key : new String[] {"name", "desc"}) {
            if (pin.getTable(key) instanceof String) {
                info.put(key, pin.getTable(key));
            }
        }
        // Any value except one that converts to false shows the callout, so a missing showCallout
        // counts as true.
        boolean callout = !Boolean.FALSE.equals(CommonUtil.convertToType(pin.getTable("showCallout"), 0));
        // The coordinates are narrowed to float here, while the derived id above used the full
        // double values.
        MapLayout.Annotation annotation = mapLayout.new Annotation(annotationId, (float) at.latitude, (float) at.longitude,
                image instanceof String ? (String) image : null, null, callout, info, true, null);
        annotation.setContent(pin.getTable("name"));
        annotation.setSnippet(pin.getTable("desc"));
        // The pin table itself is kept as user data; dispatchAnnotation hands it to callbacks
        // under key1.
        annotation.setUserData(pin);
        return annotation;
    }

    private MapLayout.Annotation find(Object pin) {
        if (mapLayout == null || !(pin instanceof LuaTable)) {
            return null;
        }
        // A pin with a place is matched by the id toAnnotation derives (its id, else its place);
        // one without a place is matched only by the text of its id field.
        MapLayout.Annotation wanted = toAnnotation(pin);
        if (wanted == null) {
            Object id = ((LuaTable) pin).getTable("id");
            for (MapLayout.Annotation annotation : mapLayout.annotations) {
                if (annotation.annotationId.equals(String.valueOf(id))) {
                    return annotation;
                }
            }
            return null;
        }
        for (MapLayout.Annotation annotation : mapLayout.annotations) {
            if (annotation.annotationId.equals(wanted.annotationId)) {
                return annotation;
            }
        }
        return null;
    }

    /** The pins the widget's locationData lists, kept as the map's pins change. */
    private LuaTable locationData() {
        Object data = getTable(LOCATION_DATA_KEY);
        // A missing or non-table locationData, text included, is replaced with an empty table;
        // super.setTable does not go through this class's setTable, so applyLocations is not run
        // and the map keeps its pins.
        if (!(data instanceof LuaTable)) {
            data = new LuaTable();
            super.setTable(LOCATION_DATA_KEY, data);
        }
        return (LuaTable) data;
    }

    private void forget(String annotationId) {
        java.util.Vector list = locationData().list;
        // Walks from the end so that removing an entry does not shift entries still to be visited;
        // every listing with the id goes, duplicates included.
        for (int i = list.size() - 1; i >= 0; i--) {
            MapLayout.Annotation annotation = toAnnotation(list.get(i));
            if (annotation != null && annotation.annotationId.equals(annotationId)) {
                list.remove(i);
            }
        }
    }

    // ---- MapViewLib's calls ----

    public void addPin(LuaTable pin) {
        // Builds the map view if needed so that mapLayout is set.
        getWidget();
        MapLayout.Annotation annotation = toAnnotation(pin);
        if (annotation == null) {
            KonyApplication.getLogger().log(2, TAG, "addPin: a pin needs lat and lon");
            return;
        }
        // Any listing with the same id is dropped first, so locationData holds one entry per pin
        // and the new pin goes at the end.
        forget(annotation.annotationId);
        locationData().list.add(pin);
        mapLayout.updateAnnotation(annotation);
    }

    public void addPins(LuaTable pins) {
        // Entries that are not tables are skipped, and each pin goes through addPin on its own.
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                addPin((LuaTable) pin);
            }
        }
    }

    public void removePin(LuaTable pin) {
        // A pin that find cannot match, or a map not yet built, leaves locationData unchanged.
        MapLayout.Annotation annotation = find(pin);
        if (annotation != null) {
            forget(annotation.annotationId);
            mapLayout.removeAnnotation(annotation);
        }
    }

    public void removePins(LuaTable pins) {
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                removePin((LuaTable) pin);
            }
        }
    }

    /** The pin with the same id takes the new place, texts and image. */
    public void updatePin(LuaTable pin) {
        MapLayout.Annotation old = find(pin);
        MapLayout.Annotation annotation = toAnnotation(pin);
        // Both must hold: the pin must already be on the map and the new version must have lat and
        // lon; otherwise nothing changes.
        if (old == null || annotation == null) {
            return;
        }
        java.util.Vector list = locationData().list;
        // Every listing with that id is replaced in place, so the pin keeps its position in
        // locationData and with it its navigateTo index.
        for (int i = 0; i < list.size(); i++) {
            MapLayout.Annotation listed = toAnnotation(list.get(i));
            if (listed != null && listed.annotationId.equals(annotation.annotationId)) {
                list.set(i, pin);
            }
        }
        mapLayout.updateAnnotation(annotation);
    }

    public void updatePins(LuaTable pins) {
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                updatePin((LuaTable) pin);
            }
        }
    }

    /** The camera goes to the pin at the index of locationData. */
    public void navigateTo(int index, boolean animate) {
        java.util.Vector list = locationData().list;
        // index counts from 0 in locationData's list; an index out of range, or a pin there
        // without a place, is ignored.
        if (mapLayout != null && index >= 0 && index < list.size()) {
            LatLng at = MapWidget.toLatLng(list.get(index));
            if (at != null) {
                mapLayout.navigate(at, animate, true);
            }
        }
    }

    /** The camera goes to the location; with showPin, the location becomes a pin. */
    public void navigateToLocation(LuaTable location, boolean animate, boolean showPin) {
        LatLng at = MapWidget.toLatLng(location);
        if (mapLayout == null || at == null) {
            return;
        }
        // The location goes through addPin, so it is listed in locationData too and replaces any
        // pin with the same id.
        if (showPin) {
            addPin(location);
        }
        mapLayout.navigate(at, animate, true);
    }

    /** The visible region {center: {lat, lon}, latitudeDelta, longitudeDelta, zoomLevel}; null before the map shows. */
    public Object getBounds() {
        return mapLayout == null ? null : mapLayout.getRegion();
    }

    /** Shows the region {center, latitudeDelta, longitudeDelta}; before the map shows, once it does. */
    public void setBounds(LuaTable bounds) {
        // Until the map is ready the latest bounds wait in pendingCalls; a second call before then
        // replaces the first.
        if (mapLayout == null || !mapLayout.mapReady) {
            pendingCalls.put("setBounds", bounds);
            return;
        }
        mapLayout.setRegion(bounds);
    }

    /** Shows the locations (all the pins where the table lists none), animating. */
    public void fitToBounds(LuaTable locations) {
        if (mapLayout == null || !mapLayout.mapReady) {
            pendingCalls.put("fitToBounds", locations);
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int count = 0;
        // An empty table means every listed pin. Example: locations (10, 20) and (30, 40) give
        // bounds from (10, 20) to (30, 40).
        for (Object location : (locations.list.isEmpty() ? locationData() : locations).list) {
            LatLng at = MapWidget.toLatLng(location);
            if (at != null) {
                builder.include(at);
                count++;
            }
        }
        // LatLngBounds.Builder.build throws when nothing was included, so with no usable location
        // the camera stays where it is.
        if (count > 0) {
            mapLayout.showBounds(builder.build(), true);
        }
    }

    public void clear() {
        if (mapLayout != null) {
            mapLayout.clear();
        }
        // locationData is emptied even when no map is built, so a later getWidget starts with no
        // pins.
        locationData().list.clear();
    }

    /** A polyline {id, locations, polylineConfig: {lineColor, lineWidth}}. */
    public void addPolyline(LuaTable polyline, boolean navigate) {
        getWidget();
        mapLayout.addPolyline(polyline);
    }

    public void removePolyline(String id) {
        if (mapLayout != null) {
            mapLayout.removeOverlay(id);
        }
    }

    /** A polygon {id, locations, polygonConfig: {fillColor, lineColor, lineWidth, innerPolygons}}. */
    public void addPolygon(LuaTable polygon, boolean navigate) {
        getWidget();
        // setOverlayTable draws a polygon with false; addCircle passes true for a circle.
        mapLayout.setOverlayTable(polygon, false);
    }

    public void removePolygon(String id) {
        // Polylines, polygons and circles are all removed by id through removeOverlay.
        removePolyline(id);
    }

    /** A circle {id, centerLocation, radius (metres), circleConfig: {fillColor, lineColor, lineWidth}}. */
    public void addCircle(LuaTable circle, boolean navigate) {
        getWidget();
        mapLayout.setOverlayTable(circle, true);
    }

    public void removeCircle(String id) {
        removePolyline(id);
    }

    /** Hides the callout of the pin (of the selected pin for none). */
    public void dismissCallout(LuaTable pin) {
        if (mapLayout == null) {
            return;
        }
        // With no pin given, the map's selected pin is used; a pin that find does not match is
        // ignored.
        MapLayout.Annotation annotation = pin != null ? find(pin) : mapLayout.selectedAnnotation;
        if (annotation != null) {
            mapLayout.hideInfoWindow(annotation);
        }
    }

    /** Shows or hides the pin's callout; called on the script's thread, done on the UI thread. */
    public void setCalloutVisibility(final Boolean visible, final LuaTable pin) {
        // find runs on the UI thread as well, so the lookup and the change read the same
        // annotation list.
        KonyMain.runOnMainThread(() -> {
            MapLayout.Annotation annotation = find(pin);
            if (annotation == null) {
                return;
            }
            if (visible.booleanValue()) {
                // Selecting before showing makes this the selected pin, the one dismissCallout
                // closes when it gets no pin.
                mapLayout.selectAnnotation(annotation);
                mapLayout.showInfoWindow(annotation);
            } else {
                mapLayout.hideInfoWindow(annotation);
            }
        });
    }

    /** A style from the app's raw resource of that name (nil: the default look); the callback gets whether it took. */
    public void loadRawResourceStyle(Object style, Function callback) {
        boolean loaded = false;
        if (mapLayout != null) {
            if (style instanceof String) {
                // getIdentifier returns 0 when there is no raw resource by that name, and loaded
                // then stays false.
                int id = KonyMain.getAppContext().getResources().getIdentifier((String) style, "raw", KonyMain.getAppContext().getPackageName());
                if (id != 0 && mapLayout.googleMap != null) {
                    // setMapStyle returns whether the style was parsed and applied.
                    loaded = mapLayout.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(KonyMain.getAppContext(), id));
                }
            } else {
                // Any non-text style, nil included, restores the default look and counts as
                // loaded.
                mapLayout.setMapStyle(null);
                loaded = true;
            }
        }
        if (callback != null) {
            // The result reaches the callback through the main handler as message 1, with the
            // callback as obj and the Boolean under key0, the same form dispatchAnnotation uses.
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", Boolean.valueOf(loaded));
            message.setData(bundle);
            KonyMain.getMainHandler().sendMessage(message);
        }
    }

    // ---- what the map's listeners call ----

    void setScrollEnabled(boolean enabled) {
        mapLayout.setScrollEnabled(enabled);
    }

    /** Zoom gestures are on where the widget's zoomEnabled allows them. */
    void setZoomEnabled(boolean enabled) {
        // Both must allow it: enabled from the caller and a zoomEnabled that is not false.
        // Example: true with zoomEnabled nil turns zoom on; with zoomEnabled false it stays off.
        mapLayout.setZoomEnabled(enabled && !Boolean.FALSE.equals(CommonUtil.convertToType(getTable(zoomEnabledKey), 0)));
    }

    void applyCamera(Object camera, Object param) {
        // Cleared first, so a camera that has been applied is not taken again from pendingCamera.
        pendingCamera = LuaNil.nil;
        pendingCameraParam = LuaNil.nil;
        // A value that is not a table is only cleared, not applied.
        if (camera instanceof LuaTable) {
            mapLayout.setCameraConfig((LuaTable) camera);
        }
    }

    static Object getPendingValue(BaseWidgetController controller, String name) {
        Object value = controller.pendingCalls.get(name);
        // An absent name comes back as nil, so callers can compare it with LuaNil.nil.
        return value != null ? value : LuaNil.nil;
    }

    static void clearPendingValue(BaseWidgetController controller, String name, Object none) {
        // Removing the value lets the parked call run only once.
        controller.pendingCalls.remove(name);
    }

    static Object getPendingFit(BaseWidgetController controller, String name) {
        return getPendingValue(controller, name);
    }

    static void clearPendingFit(BaseWidgetController controller, String name, Object none) {
        clearPendingValue(controller, name, none);
    }

    /** The locations read from text are in: the map goes to the first of them. */
    static void setFlag(BaseWidgetController controller, Boolean loaded) {
        // A failed load moves nothing; a successful one goes to index 0 without animation.
        if (loaded.booleanValue()) {
            controller.navigateTo(0, false);
        }
    }

    /** Runs the callback with the map and the annotation's pin, on the script's thread. */
    static void dispatchAnnotation(BaseWidgetController controller, Object callback, MapLayout.Annotation annotation) {
        if (!(callback instanceof Function)) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("key0", controller);
        // key1 is set only when the annotation carries a pin table.
        if (annotation.getUserData() != null) {
            bundle.putSerializable("key1", annotation.getUserData());
        }
        message.setData(bundle);
        KonyMain.getMainHandler().sendMessage(message);
    }

    /** A pin's callout: its name over its description; null for a pin with neither. */
    static View createInfoContents(BaseWidgetController controller, Hashtable info) {
        // With neither a name nor a description there is nothing to show, so no callout view is
        // made.
        if (info == null || (info.get("name") == null && info.get("desc") == null)) {
            return null;
        }
        LinearLayout callout = new LinearLayout(KonyMain.getActContext());
        callout.setOrientation(LinearLayout.VERTICAL);
        callout.setBackgroundColor(0xFFFFFFFF);
        // The name comes above the description, and a missing one leaves no empty line.
        for (String key : new String[] {"name", "desc"}) {
            if (info.get(key) != null) {
                TextView text = new TextView(KonyMain.getActContext());
                text.setText(info.get(key).toString());
                callout.addView(text);
            }
        }
        return callout;
    }
}
