/*
 * Tests the script map API through the running script engine. The geometry functions (polyline
 * decoding, point in shape, ellipsoidal distance) are evaluated directly. Route searches run
 * against a LocalServer that answers canned JSON at three paths. The server is created before each
 * test and closed after it. Route results and errors arrive asynchronously in script callbacks,
 * which the tests poll with idleUntil. Argument errors are thrown at once with code 100.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.LocalServer;
import com.solvavo.js.api.MapServiceLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * voltmx.map as a script calls it: polyline decoding, point in shape, distances on the WGS84
 * ellipsoid (checked against published values), and route searches against a directions server
 * on this machine (the host is the setting directions.host, localhost by default).
 */
@RunWith(RobolectricTestRunner.class)
public class MapServiceTest {
    /**
     * A directions reply with one route of two legs. The distances 1200 + 800 and the durations
     * 300 + 100 let the test check that the route totals its legs, and the last leg's end_location
     * gives the route's end. The overview polyline carries two points.
     */
    private static final String ROUTES = "{\"status\": \"OK\", \"routes\": [{\"copyrights\": \"Map data\","
            + " \"overview_polyline\": {\"points\": \"_p~iF~ps|U_ulLnnqC\"},"
            + " \"legs\": [{\"distance\": {\"value\": 1200}, \"duration\": {\"value\": 300},"
            + "   \"start_location\": {\"lat\": 38.5, \"lng\": -120.2}, \"end_location\": {\"lat\": 39.1, \"lng\": -120.5},"
            + "   \"steps\": [{\"html_instructions\": \"Head north\", \"travel_mode\": \"DRIVING\", \"polyline\": {\"points\": \"_p~iF~ps|U\"}}]},"
            + "  {\"distance\": {\"value\": 800}, \"duration\": {\"value\": 100},"
            + "   \"start_location\": {\"lat\": 39.1, \"lng\": -120.5}, \"end_location\": {\"lat\": 40.7, \"lng\": -120.95}}]}]}";

    private LocalServer server;

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        // Reads the host from the directions.host system property, falling back to localhost.
        server = new LocalServer(null, System.getProperty("directions.host", "localhost"));
        // /directions answers with ROUTES, /none answers 200 with a NOT_FOUND status, and /down
        // fails with HTTP 503; each one drives a different outcome of searchRoutes.
        server.on("/directions", (exchange, request) -> LocalServer.reply(exchange, 200, ROUTES));
        server.on("/none", (exchange, request) -> LocalServer.reply(exchange, 200,
                "{\"status\": \"NOT_FOUND\", \"error_message\": \"no such place\"}"));
        server.on("/down", (exchange, request) -> LocalServer.reply(exchange, 503, "down"));
    }

    @After
    public void stopServer() {
        // Closes the server after each test, since each startApp makes a new one.
        server.close();
    }

    private static double number(String expression) throws Exception {
        // Script numbers reach Java as Double; a non-number result makes this cast throw
        // ClassCastException.
        return (Double) AppDriver.eval(expression);
    }

    @Test
    public void decodeGivesThePointsOfAnEncodedPolyline() throws Exception {
        // The decoded points are compared to 1e-9 below, so the decoder must yield the exact
        // five-decimal values, under the keys lat and lon.
        assertTrue(AppDriver.run("var path = voltmx.map.decode('_p~iF~ps|U_ulLnnqC_mqNvxq`@');"));
        assertEquals(3.0, number("path.length"), 0);
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], number("path[" + i + "].lat"), 1e-9);
            assertEquals(expected[i][1], number("path[" + i + "].lon"), 1e-9);
        }
    }

    @Test
    public void containsLocationTellsPointsInAndOutOfEachShape() throws Exception {
        assertTrue(AppDriver.run("var square = {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 1}, {lat: 1, lon: 1}, {lat: 1, lon: 0}]};"
                + "function has(type, lat, lon, shape) { return voltmx.map.containsLocation(type, {lat: lat, lon: lon}, shape); }"));
        // Shape type codes as the test uses them: 0 a polyline, 1 a polygon, 2 a circle.
        assertEquals(true, AppDriver.eval("has(1, 0.5, 0.5, square)"));
        assertEquals(false, AppDriver.eval("has(1, 1.5, 0.5, square)"));
        assertEquals(false, AppDriver.eval("has(1, 0.5, -0.5, square)"));
        // A point exactly on a vertex counts as inside.
        assertEquals("a vertex is inside", true, AppDriver.eval("has(1, 1, 1, square)"));
        // Just outside an edge: within the tolerance (metres) it counts as inside.
        assertEquals(false, AppDriver.eval("has(1, 0.5, 1.0001, square)"));
        // 0.0001 degree of longitude at latitude 0.5 is about 111319.5 * cos(0.5°) * 0.0001 ≈ 11.1
        // m, so a 20 m tolerance takes the point in while the default does not.
        assertEquals(true, AppDriver.eval("has(1, 0.5, 1.0001, {locations: square.locations, tolerance: 20})"));
        // A line: the points on it (within 0.1 m by default) and near it within its tolerance.
        assertEquals(true, AppDriver.eval("has(0, 0, 0.5, {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 1}]})"));
        // 0.001 degree of latitude, about 110.6 m, lies far beyond the default 0.1 m, but a
        // tolerance of 120 m covers it.
        assertEquals(false, AppDriver.eval("has(0, 0.001, 0.5, {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 1}]})"));
        assertEquals(true, AppDriver.eval("has(0, 0.001, 0.5, {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 1}], tolerance: 120})"));
        // A circle: its first location and radius in metres (0.001 degree of latitude is about 110.6 m).
        assertEquals(true, AppDriver.eval("has(2, 0.001, 0, {locations: [{lat: 0, lon: 0}], radius: 111})"));
        // The point lies about 110.6 m from the centre, so a 111 m radius includes it and 110 m
        // does not.
        assertEquals(false, AppDriver.eval("has(2, 0.001, 0, {locations: [{lat: 0, lon: 0}], radius: 110})"));
    }

    @Test
    public void distanceBetweenIsOnTheEllipsoid() throws Exception {
        // One degree of longitude on the equator, and of latitude from the equator (WGS84).
        assertEquals(111319.491, number("voltmx.map.distanceBetween({lat: 0, lon: 0}, {lat: 0, lon: 1})"), 0.01);
        // 111319.491 m equals the equatorial radius 6378137 m times π/180; the degree of latitude
        // is shorter because the ellipsoid is flattened at the poles.
        assertEquals(110574.389, number("voltmx.map.distanceBetween({lat: 0, lon: 0}, {lat: 1, lon: 0})"), 0.01);
        // String coordinates are read as numbers, so the same place given once as strings and once
        // as numbers is 0 m apart.
        assertEquals(0.0, number("voltmx.map.distanceBetween({lat: '12.5', lon: 77.1}, {lat: 12.5, lon: '77.1'})"), 0);
    }

    @Test
    public void wrongArgumentsThrowCode100() throws Exception {
        // Each call lacks a required argument or has one of the wrong type: a missing lon, a
        // missing second point, a missing shape, a non-numeric shape type, no polyline, and a
        // route request with no origin, destination or callbacks.
        String[] calls = {"voltmx.map.distanceBetween({lat: 0}, {lat: 0, lon: 1})", "voltmx.map.distanceBetween({lat: 0, lon: 0})",
                "voltmx.map.containsLocation(1, {lat: 0, lon: 0})", "voltmx.map.containsLocation('x', {lat: 0, lon: 0}, {})",
                "voltmx.map.decode()", "voltmx.map.searchRoutes({directionServiceUrl: 'x'})"};
        for (String call : calls) {
            // The wrapper returns the thrown error's code, or undefined when nothing is thrown,
            // which fails the comparison with 100.
            assertEquals(call, 100.0, AppDriver.eval("(function () { try { " + call + "; } catch (e) { return e.code; } })()"));
        }
    }

    @Test
    public void searchRoutesGivesTheDirectionsServersRoutes() throws Exception {
        // transportMode 'flying' is not a known mode, and the query check below shows it is sent
        // as driving; the destination is given as an address, which is sent as text.
        assertTrue(AppDriver.run("var found = null, failed = null;"
                + "voltmx.map.searchRoutes({directionServiceUrl: '" + server.url("/directions") + "',"
                + " origin: {lat: 38.5, lon: -120.2}, destination: {address: 'Lake Tahoe'}, transportMode: 'flying',"
                + " waypoints: [{lat: 39.1, lon: -120.5}], apiKey: 'k1'},"
                + " function (routes) { found = routes; }, function (code, message) { failed = code + ' ' + message; });"));
        // Waiting for either callback keeps a failure from hanging the test; the next assert tells
        // which one came.
        AppDriver.idleUntil(() -> Boolean.TRUE.equals(AppDriver.eval("found !== null || failed !== null")));
        assertEquals(true, AppDriver.eval("failed === null"));
        assertEquals(1.0, number("found.length"), 0);
        // 1200 + 800 metres over the two legs, and 300 + 100 seconds for the duration.
        assertEquals("the legs' totals", 2000.0, number("found[0].distance"), 0);
        assertEquals(400.0, number("found[0].duration"), 0);
        // These come from the decoded overview polyline; its second point has latitude 40.7.
        assertEquals(2.0, number("found[0].polylinePoints.length"), 0);
        assertEquals(40.7, number("found[0].polylinePoints[1].lat"), 1e-9);
        // Start and end coordinates come back as strings, unlike the numeric polyline points.
        assertEquals("38.5", AppDriver.eval("found[0].startLocation.lat"));
        // The route's end is the last leg's end_location, whose lng is -120.95.
        assertEquals("-120.95", AppDriver.eval("found[0].endLocation.lon"));
        assertEquals("Head north", AppDriver.eval("found[0].legs[0].steps[0].instruction"));
        assertEquals("DRIVING", AppDriver.eval("found[0].legs[0].steps[0].transportMode"));
        String query = server.last().query;
        // Each parameter is matched together with its trailing '&', and the space in the address
        // must be form-encoded as '+'.
        assertTrue(query, query.contains("origin=38.5,-120.2&") && query.contains("destination=Lake+Tahoe&")
                && query.contains("mode=driving&") && query.contains("waypoints=39.1,-120.5&") && query.contains("key=k1&"));
    }

    @Test
    public void searchRoutesReportsTheServersErrorsAndMissingParameters() throws Exception {
        // A success pushes 'found', so an unexpected success also shows up in failures.
        assertTrue(AppDriver.run("var failures = [];"
                + "function search(request) { voltmx.map.searchRoutes(request, function () { failures.push('found'); },"
                + " function (code, message) { failures.push(code + ' ' + message); }); }"
                + "search({directionServiceUrl: '" + server.url("/none") + "', origin: {lat: 1, lon: 2}, destination: {lat: 3, lon: 4}});"));
        // Each search is awaited before the next starts, so failures keeps a known order.
        AppDriver.idleUntil(() -> number("failures.length") == 1);
        assertTrue(AppDriver.run("search({directionServiceUrl: '" + server.url("/down") + "', origin: {lat: 1, lon: 2}, destination: {lat: 3, lon: 4}});"));
        AppDriver.idleUntil(() -> number("failures.length") == 2);
        // With both callbacks given, missing properties reach the failure callback with code 0
        // instead of being thrown.
        assertTrue(AppDriver.run("search({origin: {lat: 1, lon: 2}, destination: {lat: 3, lon: 4}});"
                + "search({directionServiceUrl: 'http://x', destination: {lat: 3, lon: 4}});"));
        AppDriver.idleUntil(() -> number("failures.length") == 4);
        // The server's NOT_FOUND passes its error_message through with code 1, and the 503 becomes
        // code 4 with a fixed message.
        assertEquals("1 no such place,4 Service unavailable. Please try later,"
                + "0 Mandatory property directionServiceUrl is missing or Invalid,0 Mandatory property origin is missing",
                AppDriver.eval("failures.join(',')"));
    }
}
