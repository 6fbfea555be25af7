/*
 * Tests for the script's record objects under Robolectric. create makes a file in the app's files
 * directory from script. It then makes r, which records to that file, with onSuccess and onFailure
 * callbacks that push into the script array events. It also pulls the MediaRecorder out of r by
 * reflection, so its ShadowMediaRecorder can be checked. The tests grant or refuse the microphone
 * permission and audio focus through Robolectric shadows, start and stop r from script, and await
 * the text that events collects.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FileJSLib;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** voltmx.media's Record objects: the microphone recorded to a file, as a script drives it. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Set before each test; needed to answer the permission request.
     */
    private bocmyagentmobile activity;
    private File files;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        // The app's files directory, where every recording file is placed.
        files = KonyMain.getAppContext().getFilesDir();
    }

    /** Makes r, a recorder to the file of that name, with callbacks that note what it reports in events. */
    private ShadowMediaRecorder create(String name) throws Exception {
        // The file is created before record is called, at the absolute path of the given name.
        assertTrue(AppDriver.run("var events = [];\n"
                + "var f = new voltmx.io.File('" + new File(files, name).getAbsolutePath() + "');\n"
                + "f.createFile();\n"
                + "var r = voltmx.media.record(f, {onSuccess: function (file) { events.push('saved ' + file.name); },\n"
                + "    onFailure: function (e) { events.push(e); }});"));
        // eval returns the Java object behind r; its recorder field is read by reflection and
        // wrapped in its shadow.
        MediaRecorder recorder = ReflectionHelpers.getField(AppDriver.eval("r"), "recorder");
        return shadowOf(recorder);
    }

    /** Runs the app until the condition holds, and fails if it does not within the time. */
    private static void await(Callable<Boolean> condition) throws Exception {
        AppDriver.idleUntil(condition);
        // The condition is checked once more after idling, so a timeout fails as an assertion
        // here.
        assertTrue(condition.call());
    }

    private static String events() throws Exception {
        // Default join: the entries separated by commas, and empty while none are logged.
        return (String) AppDriver.eval("events.join()");
    }

    private static void grant() {
        // Granted on the shadow application, so a start finds the permission already held.
        shadowOf((Application) KonyMain.getAppContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recordsTheMicrophoneToAnM4aFile() throws Exception {
        grant();
        // Named with .aac; the checks below show the output moved to .m4a.
        ShadowMediaRecorder recorder = create("memo.aac");
        assertTrue(AppDriver.run("r.startRecording();"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        // The extension is replaced by m4a, matching the MPEG-4 container, and no .aac file is
        // left under the old name.
        assertEquals(new File(files, "memo.m4a").getAbsolutePath(), recorder.getOutputPath());
        assertTrue(new File(files, "memo.m4a").exists());
        assertFalse(new File(files, "memo.aac").exists());

        assertTrue(AppDriver.run("r.stopRecording();"));
        // onSuccess runs after stopRecording returns, so it is awaited.
        await(() -> !events().isEmpty());
        assertEquals("saved memo.m4a", events());
        // Stopping resets the recorder to its initial state; only releaseMedia releases it.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        assertTrue(AppDriver.run("r.releaseMedia();"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void aNameWithoutExtensionGetsOneAndAFocusLossEndsTheRecording() throws Exception {
        grant();
        // With no extension, .m4a is appended.
        ShadowMediaRecorder recorder = create("memo");
        assertTrue(AppDriver.run("r.startRecording();"));
        assertEquals(new File(files, "memo.m4a").getAbsolutePath(), recorder.getOutputPath());
        ShadowAudioManager audio = shadowOf((AudioManager) KonyMain.getAppContext().getSystemService(Context.AUDIO_SERVICE));
        // Uses the listener r passed with its focus request at start; a transient loss stops and
        // saves the recording, as stopRecording does.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        await(() -> !events().isEmpty());
        assertEquals("saved memo.m4a", events());
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        // No permission is granted, so the first start asks for it.
        ShadowMediaRecorder recorder = create("memo.aac");
        // The permission refused.
        FutureTask<Boolean> starting = new FutureTask<>(() -> KonyMain.getJsVm().runScript("start.js",
                "r.startRecording();", (name, status, error) -> { }));
        // Posted to the VM's handler and not awaited, so the test goes on to find and answer the
        // permission request.
        KonyMain.getVmHandler().postRunnable(starting);
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The refusal is delivered through the activity's result callback with the request's own
        // code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // onFailure receives PermissionDenied.
        await(() -> events().equals("PermissionDenied"));

        // The audio focus refused.
        grant();
        ShadowAudioManager audio = shadowOf((AudioManager) KonyMain.getAppContext().getSystemService(Context.AUDIO_SERVICE));
        // The next focus request is refused. Each failure's text is appended to events, hence the
        // check with endsWith.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertTrue(AppDriver.run("r.startRecording();"));
        await(() -> events().endsWith("Record Focus not Granted"));
        // A refused focus leaves the recorder unstarted.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());

        // The recorder failing while it records.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        assertTrue(AppDriver.run("r.startRecording();"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Calls the error listener r set on the recorder, as a recorder failure would. The error's
        // constant name reaches onFailure, and the recorder is reset.
        recorder.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        await(() -> events().endsWith("MEDIA_RECORDER_ERROR_UNKNOWN"));
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
    }
}
