/*
 * Tests voltmx.nfc on a Robolectric device given the NFC feature and permission and an enabled
 * adapter. Setup defines script callbacks that collect found tags, errors as code and message, and
 * completed writes. holdTag plays the system dispatching a tag by pausing the activity, delivering
 * an NDEF intent and resuming; tags are built with TagDevice, whose message the tests read after
 * writes. wait idles the main looper until a script list is long enough. The scan is stopped after
 * every test so a continuous scan cannot take tags in the next.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.os.Parcelable;

import androidx.test.platform.app.InstrumentationRegistry;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.media.NfcManager;
import app.media.TagDevice;

/**
 * voltmx.nfc and voltmx.nfc.JSNFCTag as a script uses them: a scan takes the next tag that the
 * system dispatches to the activity (as its new intent); the tag reaches the script as a JSNFCTag
 * whose records it reads and writes.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    private bocmyagentmobile activity;
    private ShadowNfcAdapter adapter;
    /**
     * Holds the tag content that writes change; tests read device.message to see what a script
     * wrote.
     */
    private final TagDevice device = new TagDevice();

    @Before
    public void startApp() throws Exception {
        // A device with NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = AppDriver.startApp();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.NFC);
        // The adapter is enabled for the started activity; with it off, a scan reports code 10, as
        // the time-out test shows.
        adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        adapter.setEnabled(true);
        // onTag keeps only the first tag of each found array.
        assertTrue(AppDriver.run("var tags = [], errors = [], done = [];\n"
                + "function onTag(found) { tags.push(found[0]); }\n"
                + "function onError(e) { errors.push(e.errorCode + ' ' + e.errorMessage); }\n"
                + "function ok() { done.push('ok'); }"));
    }

    @After
    public void stopScan() {
        // NfcManager.INSTANCE is shared, so a scan left running would carry into the next test.
        NfcManager.INSTANCE.stopScan();
    }

    private static NdefMessage content() {
        // One text, one URI and one MIME record, which the script sees as types 101, 102 and 103.
        return new NdefMessage(NdefRecord.createTextRecord("en", "hello"),
                NdefRecord.createUri("https://www.example.com/a"),
                NdefRecord.createMime("text/plain", "a note".getBytes(StandardCharsets.UTF_8)));
    }

    /** The system finds a tag and dispatches it to the activity in front: a new intent. */
    private void holdTag(Tag tag, NdefMessage message) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // An activity in front is paused before a new intent and resumed after it.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnNewIntent(activity, intent);
        instrumentation.callActivityOnResume(activity);
    }

    private Object wait(String list, int count) throws Exception {
        // Script numbers come back as Double; idling until the list is long enough lets
        // asynchronous callbacks finish.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval(list + ".length") >= count);
        return AppDriver.eval(list + ".join(', ')");
    }

    @Test
    public void aTagFoundReachesTheScriptWithItsRecordsParsed() throws Exception {
        // Tags are dispatched to the activity while it is in front.
        assertSame(activity, adapter.getEnabledActivity());
        assertTrue(AppDriver.run("voltmx.nfc.startScan({scanContinuously: false}, onTag, onError);"));
        // The message goes in twice: built into the tag and as the intent's NDEF extra; the tag
        // has 256 bytes and is writable.
        holdTag(TagDevice.tag(device, content(), 256, true), content());
        wait("tags", 1);
        // MIME records give their data through readAsText; text and URI records give it as a
        // string.
        assertTrue(AppDriver.run("var read = [];\n"
                + "tags[0].readTag(function (records) { records.forEach(function (r) {"
                + " read.push(r.type + ' ' + (r.type == 103 ? r.mimeType + ' ' + r.data.readAsText() : r.data)); }); }, onError);"));
        assertEquals("101 hello, 102 https://www.example.com/a, 103 text/plain a note", wait("read", 3));

        // The scan took one tag: the next one is not handed on.
        holdTag(TagDevice.tag(device, content(), 256, true), content());
        assertEquals(1.0, AppDriver.eval("tags.length"));
    }

    @Test
    public void recordsAreWrittenOverOrAfterThoseOnTheTag() throws Exception {
        assertTrue(AppDriver.run("voltmx.nfc.startScan({scanContinuously: true}, onTag, onError);"));
        holdTag(TagDevice.tag(device, content(), 256, true), content());
        wait("tags", 1);
        // append false replaces the tag's three records with the two written.
        assertTrue(AppDriver.run("tags[0].writeTag([{type: 101, data: 'new'}, {type: 102, data: 'tel:+4930123'}], false, ok, onError);"));
        assertEquals("ok", wait("done", 1));
        NdefRecord[] written = device.message.getRecords();
        assertEquals(2, written.length);
        // A text record's payload starts with a status byte and the language code, two bytes for
        // 'en', so the text starts at offset 3.
        assertEquals("new", new String(written[0].getPayload(), 3, 3, StandardCharsets.UTF_8));
        assertEquals("tel:+4930123", written[1].toUri().toString());

        assertTrue(AppDriver.run("tags[0].writeTag([{type: 101, data: 'more'}], true, ok, onError);"
                + " tags[0].writeRecord('com.seltatia.bocmyagentmobile', ok, onError);"));
        // done counts every success, so 3 means both new writes finished after the first.
        wait("done", 3);
        // Both add to the records the tag had when it was found.
        NdefRecord[] appended = device.message.getRecords();
        // Each write starts from the three found records, so writeRecord's result, those three
        // plus its external-type record, replaces the appended text: four records, the found MIME
        // record still at index 2.
        assertEquals(4, appended.length);
        assertArrayEquals(content().getRecords()[2].getPayload(), appended[2].getPayload());
        assertEquals(NdefRecord.TNF_EXTERNAL_TYPE, appended[3].getTnf());
        assertEquals("0 errors", AppDriver.eval("errors.length + ' errors'"));
    }

    @Test
    public void writesTheTagCannotTakeReportTheirCodes() throws Exception {
        assertTrue(AppDriver.run("voltmx.nfc.startScan({scanContinuously: true}, onTag, onError);"));
        // A 32-byte tag and a read-only tag on a second TagDevice; the continuous scan takes both.
        holdTag(TagDevice.tag(device, content(), 32, true), content());
        holdTag(TagDevice.tag(new TagDevice(), content(), 256, false), content());
        wait("tags", 2);
        assertTrue(AppDriver.run("tags[0].writeTag([{type: 101, data: 'far more than thirty-two bytes of text'}], false, ok, onError);\n"
                + "tags[1].writeTag([{type: 101, data: 'x'}], false, ok, onError);\n"
                + "tags[0].writeTag([{type: 104, data: 'x'}], false, ok, onError);\n"
                + "tags[0].writeTag([{type: 103, data: 'x'}], false, ok, onError);"));
        // The long text exceeds 32 bytes (7), the read-only tag refuses (6), and type 104 and a
        // 103 record given only data are refused (8).
        assertEquals("7 Tag memory size exceeded. Tag size:32., 6 Tag is read only., 8 Unsupported data type,"
                + " 8 Unsupported data type", wait("errors", 4));
        // No failed write changed the first tag: it still holds its three records.
        assertEquals(3, device.message.getRecords().length);
    }

    @Test
    public void aScanEndsWhenStoppedOrTimedOut() throws Exception {
        // Stopping right after starting means neither the held tag nor the 2000 ms timeout is
        // reported.
        assertTrue(AppDriver.run("voltmx.nfc.startScan({scanTimeOut: 2000}, onTag, onError); voltmx.nfc.stopScan();"));
        holdTag(TagDevice.tag(device, content(), 256, true), content());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0 0", AppDriver.eval("tags.length + ' ' + errors.length"));

        assertTrue(AppDriver.run("voltmx.nfc.startScan({scanTimeOut: 2000}, onTag, onError);"));
        // One second into the 2000 ms timeout nothing is reported; the next second brings error 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.0, AppDriver.eval("errors.length"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1 Scan time out", wait("errors", 1));

        adapter.setEnabled(false);
        // With the adapter off, the scan reports code 10 instead of waiting for a tag.
        assertTrue(AppDriver.run("voltmx.nfc.startScan({}, onTag, onError);"));
        assertEquals("1 Scan time out, 10 NFC is not enabled from settings", wait("errors", 2));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        assertTrue(AppDriver.run("voltmx.nfc.startScan({scanContinuously: true}, onTag, onError);"));
        holdTag(TagDevice.tag(device, content(), 256, true), content());
        wait("tags", 1);
        assertTrue(AppDriver.run("function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
        NfcManager.INSTANCE.stopScan();
        // All four throw 101: no arguments, readTag with no error callback, writeTag with no error
        // callback, and writeRecord with a string where a callback goes.
        assertEquals("101 101 101 101", AppDriver.eval("[code(function () { voltmx.nfc.startScan(); }),"
                + " code(function () { tags[0].readTag(ok); }),"
                + " code(function () { tags[0].writeTag([], false, ok); }),"
                + " code(function () { tags[0].writeRecord('com.example', 'ok', onError); })].join(' ')"));
    }
}
