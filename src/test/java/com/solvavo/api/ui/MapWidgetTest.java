/*
 * Builds the Map widget from the script in FORM, then checks the GoogleMap it drives by reading
 * that map's marker, polyline, polygon and circle lists and its camera position. startApp waits
 * until the widget is found by its tag, has its map, and the script's events hold 'loaded'. Script
 * calls go through call, which asserts the run succeeded and then waits. markers and place turn
 * marker positions into short text that the assertions compare. tapAt turns a LatLng into a tap on
 * the window through the map's projection, so pin taps take the real touch path.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.MapViewLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Map widget as a script builds it on a shown form, over the stand-in of Google Maps' map
 * (which keeps the markers, polylines, polygons and circles put on it): MapViewLib's calls change
 * what the map holds and where its camera is, and a finger's tap on a pin runs onPinClick and
 * shows the pin's callout (where the pin has one). What comes before the map shows (pins as JSON
 * text, overlays) is on it once it shows. At mdpi one dp is one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MapWidgetTest {
    /**
     * Two pins: only a has a desc, and b is at index 1 of locationData. Each of the three
     * callbacks pushes one tag onto the script's events array, which events() reads back.
     * zoomLevel 10 is the starting zoom that theMapKeepsItsPinsAndOverlays expects.
     */
    static final String FORM = "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var events = [];\n"
            + "var map = new voltmx.ui.Map({id: 'map', left: '0dp', top: '0dp', width: '360dp', height: '400dp', zoomLevel: 10,"
            + " locationData: [{id: 'a', lat: 12.5, lon: 77.1, name: 'Office', desc: 'Main street'}, {id: 'b', lat: 13, lon: 77.5, name: 'Depot'}],"
            + " onPinClick: function (m, pin) { events.push('pin ' + pin.id); },"
            + " onSelection: function (m, pin) { events.push('selected ' + pin.id); },"
            + " onMapLoaded: function (m) { events.push('loaded ' + m.id); }}, {}, {});\n"
            + "frm.add(map); frm.show();\n";

    /**
     * Set again by startApp before each test; view(), tapAt and the map2 lookup all search its
     * window's decor view.
     */
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        assertTrue(AppDriver.run(FORM));
        // The run's result alone is not enough to go on: tests read googleMap and its lists, so
        // this waits for the widget to be found, mapReady to be set, and onMapLoaded to have
        // pushed its tag.
        AppDriver.idleUntil(() -> view() != null && view().mapReady && events().contains("loaded"));
    }

    /**
     * Finds the widget by the id 'map' from FORM, used as its view tag; findViewWithTag returns
     * null until the form is attached, which is why the wait in startApp checks for null first.
     */
    private MapWidget view() {
        return (MapWidget) activity.getWindow().getDecorView().findViewWithTag("map");
    }

    /**
     * Reads the field on every call, so it gives the widget's current GoogleMap.
     */
    private GoogleMap map() {
        return view().googleMap;
    }

    /**
     * The script's events array joined by ', ', e.g. 'loaded map, pin a' after the first pin tap.
     */
    private String events() throws Exception {
        return (String) AppDriver.eval("events.join(', ')");
    }

    /** Runs the script's map calls (they run on the UI thread) and waits for them. */
    private void call(String script) throws Exception {
        assertTrue(AppDriver.run(script));
        AppDriver.idleUntil(() -> true);
    }

    /**
     * Rounds each coordinate to three decimals and prints it as a double: 12.5 gives '12.5' and 13
     * gives '13.0', so tiny projection errors do not show in the compared text.
     */
    private static String place(LatLng at) {
        return Math.round(at.latitude * 1000) / 1000.0 + "," + Math.round(at.longitude * 1000) / 1000.0;
    }

    /**
     * Joins marker places with single spaces in list order, so the expected strings also check the
     * order the pins were added in; a map with no markers gives an empty string.
     */
    private String markers() {
        StringBuilder places = new StringBuilder();
        for (Marker marker : map().markers) {
            places.append(places.length() > 0 ? " " : "").append(place(marker.getPosition()));
        }
        return places.toString();
    }

    @Test
    public void theMapKeepsItsPinsAndOverlays() throws Exception {
        // Only onMapLoaded has run so far, since nothing has been tapped.
        assertEquals("loaded map", events());
        assertEquals("12.5,77.1 13.0,77.5", markers());
        assertEquals("the camera starts at the first pin", "12.5,77.1", place(map().getCameraPosition().target));
        // A delta of 0 means zoomLevel 10 from FORM must arrive exactly.
        assertEquals(10f, map().getCameraPosition().zoom, 0);

        // One run adds a two-point polyline, a triangle polygon with one triangular inner polygon,
        // and a circle of radius 500.
        call("map.addPolyline({id: 'route', locations: [{lat: 12.5, lon: 77.1}, {lat: 13, lon: 77.5}],"
                + " polylineConfig: {lineColor: '0000ffff', lineWidth: 4}});"
                + "map.addPolygon({id: 'area', locations: [{lat: 12, lon: 77}, {lat: 12, lon: 78}, {lat: 13, lon: 78}],"
                + " polygonConfig: {fillColor: 'ff000080', innerPolygons: [[{lat: 12.2, lon: 77.6}, {lat: 12.2, lon: 77.7}, {lat: 12.3, lon: 77.7}]]}});"
                + "map.addCircle({id: 'ring', centerLocation: {lat: 12.5, lon: 77.1}, radius: 500});");
        // Each overlay list holds only what was just added, so index 0 is it; the hole count comes
        // from innerPolygons.
        assertEquals(2, map().polylines.get(0).getPoints().size());
        assertEquals(1, map().polygons.get(0).getHoles().size());
        assertEquals(500.0, map().circles.get(0).getRadius(), 0);
        // Removal goes by the id given when the overlay was added. The polygon stays, so the
        // clear() below has more than markers to take away.
        call("map.removePolyline('route'); map.removeCircle('ring');");
        assertEquals(0, map().polylines.size());
        assertEquals(0, map().circles.size());
        assertEquals(1, map().polygons.size());
        call("map.clear();");
        // clear() removes the pins as well, so polygons and markers add up to zero.
        assertEquals(0, map().polygons.size() + map().markers.size());
    }

    @Test
    public void pinsAreAddedUpdatedAndRemoved() throws Exception {
        // The new pin goes to the end of both the marker list and locationData.
        call("map.addPin({id: 'c', lat: 14, lon: 78, name: 'Site'});");
        assertEquals("12.5,77.1 13.0,77.5 14.0,78.0", markers());
        // eval hands script numbers back as Double, hence 3.0.
        assertEquals(3.0, AppDriver.eval("map.locationData.length"));
        // updatePin finds the pin by its id and changes it in place: the marker stays third, now
        // at 14.5, with the new title.
        call("map.updatePin({id: 'c', lat: 14.5, lon: 78, name: 'Moved'});");
        assertEquals("12.5,77.1 13.0,77.5 14.5,78.0", markers());
        assertEquals("Moved", map().markers.get(2).getTitle());
        // removePin needs only the id; both the marker and the locationData entry go.
        call("map.removePin({id: 'a'});");
        assertEquals("13.0,77.5 14.5,78.0", markers());
        assertEquals("b c", AppDriver.eval("map.locationData.map(function (p) { return p.id; }).join(' ')"));
        // Both calls run in one script; afterwards only d and e remain, in the order addPins gave
        // them.
        call("map.addPins([{id: 'd', lat: 1, lon: 2}, {id: 'e', lat: 3, lon: 4}]); map.removePins([{id: 'b'}, {id: 'c'}]);");
        assertEquals("1.0,2.0 3.0,4.0", markers());
    }

    @Test
    public void theCameraGoesWhereTheScriptSends() throws Exception {
        // Index 1 of locationData is pin b, so the camera moves to 13,77.5.
        call("map.navigateTo(1, false);");
        assertEquals("13.0,77.5", place(map().getCameraPosition().target));
        // getBounds reads back the camera that was just moved, so its centre latitude matches pin
        // b within 1e-6.
        assertEquals(13.0, (Double) AppDriver.eval("map.getBounds().center.lat"), 1e-6);
        // Asks for a box two degrees high and two degrees wide around 10,20.
        call("map.setBounds({center: {lat: 10, lon: 20}, latitudeDelta: 2, longitudeDelta: 2});");
        assertEquals(10.0, (Double) AppDriver.eval("map.getBounds().center.lat"), 0.01);
        assertEquals(20.0, (Double) AppDriver.eval("map.getBounds().center.lon"), 0.01);
        // The region shown holds the bounds asked for, within the padding.
        double latitudeDelta = (Double) AppDriver.eval("map.getBounds().latitudeDelta");
        double longitudeDelta = (Double) AppDriver.eval("map.getBounds().longitudeDelta");
        // The box may only grow to fit the 360 by 400 view, so both deltas are at least 2; the
        // limit of 8 on the longitude span keeps the zoom from being far too wide.
        assertTrue(latitudeDelta + " " + longitudeDelta, latitudeDelta >= 2 && longitudeDelta >= 2 && longitudeDelta < 8);
        call("map.fitToBounds([{lat: 40, lon: -74}, {lat: 41, lon: -73}]);");
        // On the Mercator plane the middle of the two is a little north of 40.5.
        assertEquals(40.5, map().getCameraPosition().target.latitude, 0.01);
        // Longitude is linear on that plane, so the middle of -74 and -73 is exactly -73.5,
        // checked to 1e-9.
        assertEquals(-73.5, map().getCameraPosition().target.longitude, 1e-9);
    }

    /** A finger's tap on the map at the location. */
    private void tapAt(LatLng location) {
        // The projection gives the point's pixel inside the map view, so the map view's and the
        // window's offsets are added next.
        Point at = map().getProjection().toScreenLocation(location);
        int[] origin = new int[2];
        View window = activity.getWindow().getDecorView();
        int[] mapAt = new int[2];
        view().getMapView().getLocationInWindow(mapAt);
        // Subtracting the decor view's origin makes both offsets relative to the view that
        // receives the events below.
        window.getLocationInWindow(origin);
        float x = mapAt[0] - origin[0] + at.x;
        // The touch lands 10 px above the anchor point, which is 10 dp at mdpi. A default marker's
        // image is drawn above its anchor, so this places the touch on the pin.
        float y = mapAt[1] - origin[1] + at.y - 10;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag or a long
        // press.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Sending both through the decor view lets the whole dispatch chain down to the map view
        // see them.
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
    }

    private View calloutCloseButton() {
        return ((MapWidget.InfoWindowHolder) ReflectionHelpers.getField(view(), "infoWindow")).closeButton;
    }

    @Test
    public void tappingAPinRunsOnPinClickAndShowsItsCallout() throws Exception {
        // Pin a is the first pin of FORM; its callout has both a name and a desc.
        tapAt(new LatLng(12.5, 77.1));
        AppDriver.idleUntil(() -> events().contains("pin"));
        assertEquals("loaded map, pin a", events());
        // Pin a's name and desc show as two lines, each ending in a newline.
        String texts = AppDriver.texts(view());
        assertTrue(texts, texts.contains("Office\nMain street\n"));
        call("map.dismissCallout();");
        assertTrue(!AppDriver.texts(view()).contains("Office"));
        // The script shows and hides a callout itself; a wrong call of it throws 11001.
        assertTrue(AppDriver.run("map.setCalloutVisibility(true, {id: 'b'});"));
        AppDriver.idleUntil(() -> AppDriver.texts(view()).contains("Depot"));
        assertTrue(AppDriver.texts(view()).contains("Depot"));
        // A tap on the callout runs onSelection and closes it; its close button only closes it.
        ((View) calloutCloseButton().getParent()).performClick();
        AppDriver.idleUntil(() -> events().contains("selected"));
        // onSelection gets b, the pin of the tapped callout, not the pin a tapped earlier.
        assertEquals("loaded map, pin a, selected b", events());
        assertTrue(!AppDriver.texts(view()).contains("Depot"));
        assertTrue(AppDriver.run("map.setCalloutVisibility(true, {id: 'b'});"));
        AppDriver.idleUntil(() -> AppDriver.texts(view()).contains("Depot"));
        calloutCloseButton().performClick();
        assertTrue(!AppDriver.texts(view()).contains("Depot"));
        assertTrue(AppDriver.run("map.setCalloutVisibility(true, {id: 'b'});"));
        AppDriver.idleUntil(() -> AppDriver.texts(view()).contains("Depot"));
        // The try/catch runs inside the script, so the error code comes back as a script number,
        // 11001.0.
        assertEquals(11001.0, AppDriver.eval("(function () { try { map.setCalloutVisibility('yes', {id: 'b'}); } catch (e) { return e.code; } })()"));
        // A pin without a callout still runs onPinClick.
        call("map.dismissCallout(); map.updatePin({id: 'b', lat: 13, lon: 77.5, name: 'Depot', showCallout: false}); map.navigateTo(1, false);");
        tapAt(new LatLng(13, 77.5));
        // endsWith rather than contains, since 'pin a' is already in the events.
        AppDriver.idleUntil(() -> events().endsWith("pin b"));
        assertEquals("loaded map, pin a, selected b, pin b", events());
        // The tap ran onPinClick but no callout came up for b.
        assertTrue(!AppDriver.texts(view()).contains("Depot"));
    }

    @Test
    public void whatTheScriptGivesBeforeTheMapShowsIsOnItOnceItShows() throws Exception {
        // The pins come as JSON text, read off the UI thread; the overlays wait for Google Maps' map.
        assertTrue(AppDriver.run("var frm2 = new voltmx.ui.Form2({id: 'frm2', skin: 'slForm'}, {}, {});"
                + "var map2 = new voltmx.ui.Map({id: 'map2', left: '0dp', top: '0dp', width: '360dp', height: '400dp',"
                + " locationData: '[{\"id\": \"t\", \"lat\": 5, \"lon\": 6, \"name\": \"From text\"}]'}, {}, {});"
                + "map2.addCircle({id: 'ring', centerLocation: {lat: 5, lon: 6}, radius: 300});"
                + "map2.addPolyline({id: 'route', locations: [{lat: 5, lon: 6}, {lat: 7, lon: 8}]});"
                + "frm2.add(map2); frm2.show();"));
        // Waits on the second widget, found by its tag map2, until the one pin from the JSON text
        // has become a marker.
        AppDriver.idleUntil(() -> {
            MapWidget shown = (MapWidget) activity.getWindow().getDecorView().findViewWithTag("map2");
            return shown != null && shown.mapReady && shown.googleMap.markers.size() == 1;
        });
        // A separate GoogleMap from the first form's, so the counts below come from map2 alone.
        GoogleMap other = ((MapWidget) activity.getWindow().getDecorView().findViewWithTag("map2")).googleMap;
        assertEquals("5.0,6.0", place(other.markers.get(0).getPosition()));
        assertEquals("From text", other.markers.get(0).getTitle());
        assertEquals("the camera goes to the first pin", "5.0,6.0", place(other.getCameraPosition().target));
        assertEquals(300.0, other.circles.get(0).getRadius(), 0);
        assertEquals(2, other.polylines.get(0).getPoints().size());
        // The JSON text reads back as parsed objects, so the pin's id can be read as a property.
        assertEquals("t", AppDriver.eval("map2.locationData[0].id"));
    }
}
