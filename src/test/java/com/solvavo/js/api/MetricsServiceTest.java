/*
 * Checks what voltmx.Services and its metrics service send: each test starts a local
 * MetricsServer, builds a client pointed at its URL through init(), drives the service from
 * script, then waits for the server to record batches and parses each body into its events array.
 * Batches are kept in arrival order, so a list index names the nth send. Refusals are counted from
 * log lines, crash capture goes through the default uncaught exception handler, and service-call
 * tracking through EventObserver dispatches. The server is closed after every test.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.apm.CrashReporter;
import com.solvavo.stubs.MetricsServer;

import app.media.EventObserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * voltmx.Services and voltmx.MetricsService as a script calls them: the events reach the metrics
 * server stand-in in batches, with the session, user and flow tag.
 */
@RunWith(RobolectricTestRunner.class)
public class MetricsServiceTest {
    private MetricsServer server;

    @Before
    public void startApp() throws Exception {
        // The server starts before the app so its URL exists when scripts build the client.
        server = MetricsServer.start();
        AppDriver.startApp();
    }

    @After
    public void stopServer() {
        // Closing in @After frees the server even when a test fails.
        server.close();
    }

    private String init() {
        // Builds a client and its metrics service in the script globals client and metrics; the
        // metricsUrl is the running server's, so every test's events reach it.
        return "var client = new voltmx.Services();\n"
                + "client.initWithServiceDoc('appkey', 'secret', {metricsUrl: '" + server.getUrl() + "'});\n"
                + "var metrics = client.getMetricsService();\n";
    }

    /** The events of each batch the server took. */
    private List<JSONArray> batches(int count) throws Exception {
        // Waits for at least count batches; the size assert below then fails if more arrived than
        // expected.
        AppDriver.idleUntil(() -> server.batches().size() >= count);
        List<JSONArray> batches = new ArrayList<>();
        for (String batch : server.batches()) {
            batches.add(new JSONObject(batch).getJSONArray("events"));
        }
        assertEquals(count, batches.size());
        return batches;
    }

    @Test
    public void sendsEventsWithSessionUserAndFlowTag() throws Exception {
        // The flow tag is set before the first event and cleared before the second; the second
        // event passes its own tag as fifth argument.
        assertTrue(AppDriver.run(init()
                + "metrics.setSessionId('s-1');\n"
                + "metrics.setUserId('u-1');\n"
                + "metrics.setFlowTag('checkout');\n"
                + "var tag = metrics.getFlowTag();\n"
                + "metrics.sendEvent('FormEntry', 'shown', 'frmLogin', 'btnGo', null, '{\"k\":1}');\n"
                + "metrics.clearFlowTag();\n"
                + "var cleared = metrics.getFlowTag();\n"
                + "metrics.sendEvent('Custom', 'own', 'frmLogin', null, 'mine');\n"
                + "metrics.reportError('E1', 'fatal', 'boom', 'at start');\n"
                + "metrics.reportHandledException('X1', 'io', 'lost', 'retried');\n"
                + "metrics.sendCustomMetrics('cart', {items: 3});\n"
                + "metrics.flushEvents();"));
        // getFlowTag returns the set tag, and after clearFlowTag it is undefined.
        assertEquals("checkout", AppDriver.eval("tag"));
        assertEquals(true, AppDriver.eval("cleared === undefined"));

        JSONArray events = batches(1).get(0);
        // flushEvents sends all five queued events in one batch.
        assertEquals(5, events.length());
        JSONObject entry = events.getJSONObject(0);
        assertEquals("FormEntry shown frmLogin btnGo {\"k\":1}", entry.getString("eventType") + " " + entry.getString("eventSubType")
                + " " + entry.getString("formId") + " " + entry.getString("widgetId") + " " + entry.getString("metaData"));
        // The first event carries the set tag and the second its own 'mine'; the rest carry none,
        // so optString gives null. Every event has the same session and user ids.
        String[] tags = {"checkout", "mine", null, null, null};
        String[] types = {"FormEntry", "Custom", "Error", "HandledException", "CustomMetrics"};
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            assertEquals(types[i], event.getString("eventType"));
            assertEquals("s-1 u-1", event.getString("sessionId") + " " + event.getString("userId"));
            assertEquals(tags[i], event.optString("flowTag", null));
        }
        // Errors and handled exceptions carry their fields as a JSON string in metaData, under
        // errcode, errmsg and exceptionmsg; custom metrics carry the object given.
        assertEquals("E1 boom", new JSONObject(events.getJSONObject(2).getString("metaData")).getString("errcode") + " "
                + new JSONObject(events.getJSONObject(2).getString("metaData")).getString("errmsg"));
        assertEquals("lost", new JSONObject(events.getJSONObject(3).getString("metaData")).getString("exceptionmsg"));
        assertEquals(3, new JSONObject(events.getJSONObject(4).getString("metaData")).getInt("items"));
    }

    /** Buffer mode sends once the auto-flush count is reached, in batches of the set size; instant mode at once. */
    @Test
    public void sendsInBatchesOfTheSetSize() throws Exception {
        // With Buffer mode and count 4, the fourth event triggers a send split by batch size 2
        // into two batches; e4 stays queued.
        assertTrue(AppDriver.run(init()
                + "metrics.setEventConfig('Buffer', 4);\n"
                + "metrics.setBatchSize(2);\n"
                + "for (var i = 0; i < 5; i++) metrics.sendEvent('Custom', 'e' + i);"));
        List<JSONArray> batches = batches(2);
        assertEquals("e0 e1 e2 e3", subTypes(batches.get(0)) + " " + subTypes(batches.get(1)));

        // flushEvents sends the queued e4 as a third batch.
        assertTrue(AppDriver.run("metrics.flushEvents();"));
        assertEquals("e4", subTypes(batches(3).get(2)));

        // Instant mode with count 1 sends the event at once as a fourth batch.
        assertTrue(AppDriver.run("metrics.setEventConfig('Instant', 1, 10);\n"
                + "metrics.sendEvent('Touch', 'now');"));
        assertEquals("now", subTypes(batches(4).get(3)));
    }

    /** While the server refuses, the batch stays (the newest eventBufferMaxCount events) and goes on a later flush. */
    @Test
    public void keepsEventsTheServerRefuses() throws Exception {
        // While refusing, each send attempt fails and is logged under KonyCMS.
        server.setRefusing(true);
        assertTrue(AppDriver.run(init()
                + "metrics.setEventConfig('Buffer', 2, 3);\n"
                + "for (var i = 0; i < 5; i++) metrics.sendEvent('Custom', 'e' + i);"));
        AppDriver.idleUntil(() -> refusals() >= 4);
        // Five events give exactly four refused attempts; asserting after the wait shows no
        // further attempt was made.
        assertEquals(4, refusals());

        server.setRefusing(false);
        assertTrue(AppDriver.run("metrics.flushEvents();"));
        // e0 and e1 are gone: the third config value, 3, caps the events kept across refusals.
        assertEquals("e2 e3 e4", subTypes(batches(1).get(0)));
    }

    private static int refusals() {
        int count = 0;
        // Counts the refused attempts by matching the code text in the KonyCMS log entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KonyCMS")) {
            count += item.msg.contains("Code:1012") ? 1 : 0;
        }
        return count;
    }

    /** With "Crash" tracked, an exception that no thread handles is kept, and the next metrics service sends it at its start. */
    @Test
    public void sendsTheLastCrashAtTheNextStart() throws Exception {
        // The handler in place before tracking is saved so the wait below can see tracking install
        // a new one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            assertTrue(AppDriver.run(init() + "metrics.setSessionId('s-9');\nmetrics.setEventTracking(['Crash']);"));
            AppDriver.idleUntil(() -> Thread.getDefaultUncaughtExceptionHandler() != before);
            // Nothing catches this exception, so it reaches the default handler, which keeps the
            // crash.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("worn out");
            });
            crashing.start();
            // join makes sure the handler has run before the next service starts.
            crashing.join();

            // A second client's service sends the kept crash when it starts; Instant mode sends it
            // at once.
            assertTrue(AppDriver.run("var next = new voltmx.Services();\n"
                    + "next.initWithServiceDoc('appkey', 'secret', {metricsUrl: '" + server.getUrl() + "'});\n"
                    + "next.getMetricsService().setEventConfig('Instant', 1, 10);"));
            JSONObject crash = batches(1).get(0).getJSONObject(0);
            JSONObject details = new JSONObject(crash.getString("metaData"));
            assertEquals("Crash java.lang.IllegalStateException", crash.getString("eventType") + " " + crash.getString("eventSubType"));
            // The crash metaData carries the exception message and the session id set when it
            // happened.
            assertEquals("worn out s-9", details.getString("errmsg") + " " + details.getString("sessionid"));
        } finally {
            // Crash reporting is turned off even when an assert fails, so it does not stay on for
            // later tests.
            CrashReporter.disableCrashReporting();
        }
    }

    /** With "ServiceRequest" tracked, each service call that the network code reports becomes an event named by its service. */
    @Test
    public void reportsTrackedServiceCalls() throws Exception {
        assertTrue(AppDriver.run(init()
                + "metrics.setEventConfig('Instant', 1, 10);\n"
                + "metrics.setEventTracking(['ServiceRequest']);\n"
                + "metrics.sendEvent('Custom', 'tracking');"));
        // Waiting for the tracking event's batch first makes the service-call events batches 1 and
        // 2.
        batches(1);
        // A middleware URL is reported under its serviceID, so the event subtype is login.
        EventObserver.dispatchTableEvent("http://host/middleware/MWServlet?serviceID=login&x=1", null, null);
        // Any other URL is reported as itself with its query string cut off.
        EventObserver.dispatchTableEvent("http://host/api/items?page=2", null, "ignored");
        List<JSONArray> batches = batches(3);
        assertEquals("ServiceRequest login", batches.get(1).getJSONObject(0).getString("eventType") + " " + subTypes(batches.get(1)));
        assertEquals("http://host/api/items", subTypes(batches.get(2)));
    }

    @Test
    public void wrongCallsGiveTheirCodes() throws Exception {
        // Codes in order: init with no doc 100, with a string doc 101; setUserId with nothing 100;
        // an unknown event config 101; an unknown event type 101; reportError short of arguments
        // 100; custom metrics that are not an object 101; constructing MetricsService directly
        // 103. A metricsUrl like 'metrics' gives no service instead of an error.
        assertTrue(AppDriver.run(init()
                + "function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }\n"
                + "var codes = [code(function () { client.initWithServiceDoc('k', 's'); }),\n"
                + "  code(function () { client.initWithServiceDoc('k', 's', 'doc'); }),\n"
                + "  code(function () { metrics.setUserId(); }),\n"
                + "  code(function () { metrics.setEventConfig('Later'); }),\n"
                + "  code(function () { metrics.sendEvent('Unknown'); }),\n"
                + "  code(function () { metrics.reportError('E1', 'fatal'); }),\n"
                + "  code(function () { metrics.sendCustomMetrics('cart', 3); }),\n"
                + "  code(function () { new voltmx.MetricsService(); })];\n"
                + "var other = new voltmx.Services();\n"
                + "other.initWithServiceDoc('k', 's', {metricsUrl: 'metrics'});\n"
                + "var none = other.getMetricsService();"));
        assertEquals("100,101,100,101,101,100,101,103", AppDriver.eval("codes.join()"));
        assertEquals(true, AppDriver.eval("none === undefined"));
    }

    private static String subTypes(JSONArray events) throws Exception {
        // Joins each event's eventSubType with single spaces and no leading space.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            text.append(i == 0 ? "" : " ").append(events.getJSONObject(i).getString("eventSubType"));
        }
        return text.toString();
    }
}
