/*
 * Runs the script's wearable calls and checks what reaches PairedWatch, then feeds watch messages
 * and data items back in, both through PairedWatch and directly into a
 * KonyWearableListenerService. startApp clears the script's listeners and the watch, then defines
 * two helpers: report, which pushes its JSON-encoded arguments joined by spaces onto results, and
 * code, which returns a thrown error's code or 'none'. results(count) waits until that many
 * reports are in and returns them joined by ' | '. changed and message build the DataEventBuffer
 * and MessageEvent objects that the service's handlers take, each carrying a given node id.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.stubs.PairedWatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The wearable namespace as a script uses it, with the stand-in watch of PairedWatch: no watch is
 * connected until a test connects one, and what the watch sends comes as Play services hands it
 * on, to the app's live listeners and to its listener service.
 */
@RunWith(RobolectricTestRunner.class)
public class WearableLibraryTest {
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // The listeners of an earlier test's run go, and the watch forgets it.
        assertTrue(AppDriver.run("kony.wearable.removeForegroundDataItemListener(); kony.wearable.removeForegroundMessageListener();\n"
                + "kony.wearable.setDataItemListener(null); kony.wearable.setMessageListener(null);"));
        // This clears PairedWatch after the script's listeners are gone, so no listener left over
        // from an earlier test sees the reset.
        PairedWatch.reset();
        assertTrue(AppDriver.run("var results = [];\n"
                + "function report() { results.push(Array.prototype.slice.call(arguments).map(JSON.stringify).join(' ')); }\n"
                + "function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
    }

    private static Object results(int count) throws Exception {
        // Script numbers come back as Double. Waiting on >= rather than == means an extra report
        // still ends the wait, and it then shows up in the joined text.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= count);
        return AppDriver.eval("results.join(' | ')");
    }

    /** A data item that the watch put, as Play services hands it to the listener service. */
    private static DataEventBuffer changed(final String node, PutDataMapRequest request) {
        final PutDataRequest put = request.asPutDataRequest();
        final DataItem item = new DataItem() {
            @Override public Uri getUri() { return put.getUri().buildUpon().authority(node).build(); }
            @Override public byte[] getData() { return put.getData(); }
            // setData and freeze return the same item unchanged; its bytes and URI always come
            // from the request.
            @Override public DataItem setData(byte[] data) { return this; }
            @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
            @Override public DataItem freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        };
        // One event of TYPE_CHANGED, wrapped in a buffer, which is the form onDataChanged takes.
        return new DataEventBuffer(Collections.<DataEvent>singletonList(new DataEvent() {
            @Override public DataItem getDataItem() { return item; }
            @Override public int getType() { return DataEvent.TYPE_CHANGED; }
            @Override public DataEvent freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        }));
    }

    /**
     * The message data is the text's UTF-8 bytes, and the request id is always 1.
     */
    private static MessageEvent message(final String node, final String path, final String text) {
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return text.getBytes(StandardCharsets.UTF_8); }
            @Override public String getSourceNodeId() { return node; }
        };
    }

    @Test
    public void putDataItemKeepsTheItemOnTheDataLayer() throws Exception {
        assertTrue(AppDriver.run("kony.wearable.putDataItem('/profile', {name: 'Maria', age: 41, vip: true, premium: 'false'}, report, {isUrgent: true});"));
        // The callback's only argument is the result code, 0 here.
        assertEquals("0", results(1));
        // Read back from the watch's side by the item's path.
        DataMap item = DataMapItem.fromDataItem(PairedWatch.dataItem("/profile")).getDataMap();
        assertEquals("Maria", item.getString("name"));
        // 41 is stored as a double, the form that script numbers take.
        assertEquals(41.0, item.getDouble("age"), 0);
        assertTrue(item.getBoolean("vip"));
        // A string that reads as a boolean is put as one.
        assertTrue(item.containsKey("premium") && !item.getBoolean("premium", true));
    }

    @Test
    public void sendMessageGoesToTheConnectedWatch() throws Exception {
        // With no watch connected, a broadcast reports that no node is connected.
        assertTrue(AppDriver.run("kony.wearable.sendMessage('/ping', 'nobody', report);"));
        // 14 is the code for no connected node.
        assertEquals("14", results(1));
        // From here on, one watch, watch-1, is connected.
        PairedWatch.connect("watch-1", "Galaxy Watch");
        assertTrue(AppDriver.run("kony.wearable.sendMessage('/ping', 'hello', report);"));
        // The broadcast now reaches watch-1 and reports 0.
        assertEquals("14 | 0", results(2));
        // A nodeId that is not connected reports 14 as well and sends nothing.
        assertTrue(AppDriver.run("kony.wearable.sendMessage('/ping', 'hello', report, {nodeId: 'watch-9'});"));
        assertEquals("14 | 0 | 14", results(3));
        List<PairedWatch.Message> sent = PairedWatch.messages();
        // Only the message that reached watch-1 is on record.
        assertEquals(1, sent.size());
        assertEquals("watch-1 /ping hello", sent.get(0).nodeId + " " + sent.get(0).path + " " + new String(sent.get(0).data, StandardCharsets.UTF_8));
    }

    @Test
    public void whatTheWatchSendsReachesTheListeners() throws Exception {
        // Both calls take a second argument, null here; leaving it out throws 100, as
        // wrongArgumentsThrowTheirCodes checks.
        assertTrue(AppDriver.run("kony.wearable.addForegroundMessageListener(report, null);\n"
                + "kony.wearable.addForegroundDataItemListener(report, null);"));
        AppDriver.idleUntil(() -> true);
        // The script gets the message's path, its text and the sending node as three arguments.
        PairedWatch.sendMessage("watch-1", "/reply", "pong".getBytes(StandardCharsets.UTF_8));
        assertEquals("\"/reply\" \"pong\" \"watch-1\"", results(1));
        PutDataMapRequest steps = PutDataMapRequest.create("/steps");
        steps.getDataMap().putString("label", "walk");
        steps.getDataMap().putDouble("goal", 0.8);
        // Numbers that are not doubles are not handed on.
        steps.getDataMap().putInt("count", 1200);
        // The object the listener gets has label and goal but no count.
        PairedWatch.putDataItem("watch-1", steps.asPutDataRequest());
        assertEquals("\"/reply\" \"pong\" \"watch-1\" | \"/steps\" {\"label\":\"walk\",\"goal\":0.8} \"watch-1\"", results(2));

        // The listener service hands on to the script's listeners what Play services gives it.
        assertTrue(AppDriver.run("results = []; kony.wearable.setMessageListener(report); kony.wearable.setDataItemListener(report);"));
        // Built directly, so the test calls its handlers itself rather than through Play services.
        KonyWearableListenerService service = Robolectric.buildService(KonyWearableListenerService.class).create().get();
        service.onMessageReceived(message("watch-1", "/sos", "help"));
        assertEquals("\"/sos\" \"help\" \"watch-1\"", results(1));
        // The same steps request as above, now given to onDataChanged, yields the same object.
        service.onDataChanged(changed("watch-1", steps));
        assertEquals("\"/sos\" \"help\" \"watch-1\" | \"/steps\" {\"label\":\"walk\",\"goal\":0.8} \"watch-1\"", results(2));

        // Removed live listeners hear no more.
        assertTrue(AppDriver.run("results = []; kony.wearable.removeForegroundMessageListener();"));
        // The data item listener is still registered, but only a message is sent, and the removed
        // message listener gets nothing.
        PairedWatch.sendMessage("watch-1", "/reply", "late".getBytes(StandardCharsets.UTF_8));
        AppDriver.idleUntil(() -> true);
        assertEquals(0.0, AppDriver.eval("results.length"));
    }

    @Test
    public void aMessageArrivingInTheBackgroundWaitsForItsListener() throws Exception {
        KonyWearableListenerService service = Robolectric.buildService(KonyWearableListenerService.class).create().get();
        // In front, with no listener, the message is dropped.
        service.onMessageReceived(message("watch-1", "/dropped", "one"));
        // Pauses the activity on the main thread; appState reads 0 afterwards.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity));
        assertEquals(0, KonyMain.appState);
        // Two messages arrive while paused; only the later one, /kept, is handed to the listener
        // set below.
        service.onMessageReceived(message("watch-1", "/first", "two"));
        service.onMessageReceived(message("watch-1", "/kept", "three"));
        assertTrue(AppDriver.run("kony.wearable.setMessageListener(report);"));
        assertEquals("\"/kept\" \"three\" \"watch-1\"", results(1));
        // It is handed on once.
        assertTrue(AppDriver.run("kony.wearable.setMessageListener(report);"));
        AppDriver.idleUntil(() -> true);
        // The second setMessageListener hands nothing on, and results still holds one entry.
        assertEquals(1.0, AppDriver.eval("results.length"));
    }

    @Test
    public void nodesAndCapabilitiesAreThoseOfTheConnectedWatches() throws Exception {
        // nodes turns a node list into '[id/name/nearby,...]', so an empty list gives '[]'.
        assertTrue(AppDriver.run("function nodes(list) {"
                + " return '[' + list.map(function (n) { return [n.nodeId, n.displayName, n.isNearby].join('/'); }).join(',') + ']'; }\n"
                + "function reportNodes(list) { results.push(nodes(list)); }\n"
                + "function reportChange(name, list) { results.push(name + ' ' + nodes(list)); }"));
        assertEquals("[]", AppDriver.eval("nodes(kony.wearable.getConnectedNodes())"));
        // With no watch connected, the capability lookup reports an empty list, and the change
        // listener has nothing to report yet.
        assertTrue(AppDriver.run("kony.wearable.getCapabilityAsync('heart_rate', reportNodes);\n"
                + "kony.wearable.addCapabilityChangeListener('heart_rate', reportChange, null);"));
        assertEquals("[]", results(1));

        // Connecting a watch that has heart_rate fires the change listener with the capability
        // name and the new node list.
        PairedWatch.connect("watch-1", "Galaxy Watch", "heart_rate");
        assertEquals("[] | heart_rate [watch-1/Galaxy Watch/true]", results(2));
        assertEquals("[watch-1/Galaxy Watch/true]", AppDriver.eval("nodes(kony.wearable.getConnectedNodes())"));
        // Each call answers from a thread of its own: the second is made once the first has answered.
        assertTrue(AppDriver.run("kony.wearable.getCapabilityAsync('heart_rate', reportNodes);"));
        assertEquals("[] | heart_rate [watch-1/Galaxy Watch/true] | [watch-1/Galaxy Watch/true]", results(3));
        // Opening the listing on the connected node reports 0; on an unknown node it reports 14,
        // the same code as an unconnected send.
        assertTrue(AppDriver.run("kony.wearable.openAppListingInPlayStoreOnRemoteDevice('com.seltatia.watch', 'watch-1', report);"));
        assertEquals("[] | heart_rate [watch-1/Galaxy Watch/true] | [watch-1/Galaxy Watch/true] | 0", results(4));
        assertTrue(AppDriver.run("kony.wearable.openAppListingInPlayStoreOnRemoteDevice('com.seltatia.watch', 'watch-9', report);"));
        assertEquals("[] | heart_rate [watch-1/Galaxy Watch/true] | [watch-1/Galaxy Watch/true] | 0 | 14", results(5));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        // Each entry runs one bad call through code() and keeps the thrown code, in call order.
        // 100 comes where an argument is left out, such as a missing callback. 101 comes where an
        // argument has a wrong value or type, e.g. the path 'a' without its slash, an empty data
        // object, or a string in place of a listener.
        assertEquals("100 101 101 101 101 100 101 101 101 100 101 101 100 101", AppDriver.eval("["
                + "code(function () { kony.wearable.putDataItem('/a', {x: 1}); }),"
                + " code(function () { kony.wearable.putDataItem('a', {x: 1}, report); }),"
                + " code(function () { kony.wearable.putDataItem('/a', {}, report); }),"
                + " code(function () { kony.wearable.putDataItem('/a', 'x', report); }),"
                + " code(function () { kony.wearable.putDataItem('/a', {x: 1}, report, 'urgent'); }),"
                + " code(function () { kony.wearable.sendMessage('/a', 'x'); }),"
                + " code(function () { kony.wearable.sendMessage(null, 'x', report); }),"
                + " code(function () { kony.wearable.sendMessage('/a', 5, report); }),"
                + " code(function () { kony.wearable.setMessageListener('report'); }),"
                + " code(function () { kony.wearable.addForegroundDataItemListener(report); }),"
                + " code(function () { kony.wearable.addForegroundMessageListener(null, report); }),"
                + " code(function () { kony.wearable.addCapabilityChangeListener('heart_rate', null, report); }),"
                + " code(function () { kony.wearable.getCapabilityAsync('heart_rate'); }),"
                + " code(function () { kony.wearable.openAppListingInPlayStoreOnRemoteDevice('app', null, report); })].join(' ')"));
    }
}
