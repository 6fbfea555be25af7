/*
 * Drives the ML camera widget end to end under Robolectric. The setup registers a back-facing
 * camera, show() builds a form with the widget and an image classifier through the script engine
 * and waits for the native view to be laid out, and surfaceShows() plays the device's surface
 * callbacks. Each test then feeds NV21 preview frames through the shadow camera. Results and
 * failure codes come back only through the script arrays found and failures, so tests poll them
 * with idleUntil. Order matters: the surface must exist before the camera previews, and the
 * classifier must be set before detection starts.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.ImageClassifierLib;
import com.solvavo.js.api.MLCameraLib;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

/**
 * The MLCamera widget (voltmx.ui.MLCamera) with an ImageClassifier on the example app's colour
 * model, on Robolectric's camera; the test stands in for the device's surface, which tells the
 * view when it is created and sized, and for the camera's preview frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MLCameraTest {
    /**
     * The running activity; the tests grant or answer the camera permission through it.
     */
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        // Starts the app again for each test, so script globals such as found and failures begin
        // empty.
        activity = AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        // Registers camera id 0 as back-facing with Robolectric, so the widget has a camera to
        // find and open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Shows the MLCamera `ml` on a form; its failures go to `failures`, its classifier's results to `found`. */
    private MLCameraView show() throws Exception {
        // run returns false on a script error, which the assert turns into a test failure. The
        // classifier callback keeps only the top result, results[0], so found gains one label per
        // classified frame.
        assertTrue(AppDriver.run("var found = [], failures = [];\n"
                + "var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var ml = new voltmx.ui.MLCamera({id: 'ml', left: '0dp', top: '0dp', width: '320dp', height: '240dp',"
                + " onFailure: function (w, code) { failures.push(code); }}, {}, {});\n"
                + "var clf = new voltmx.ImageClassifier({modelPath: 'models/colours_quant.model', labelsPath: 'models/colours.txt',"
                + " callback: function (results) { found.push(results[0].label); }});\n"
                + "frm.add(ml);\n"
                + "frm.show();"));
        // Waits until the native view exists and has been measured; at mdpi the 320dp width is 320
        // px, so a width of 0 means layout has not happened yet.
        AppDriver.idleUntil(() -> ((MLCameraView2) AppDriver.eval("ml")).getWidget() != null
                && ((MLCameraView2) AppDriver.eval("ml")).getWidget().getWidth() > 0);
        // The script object is an MLCameraView2 wrapper; its getWidget() is the MLCameraView that
        // owns the camera.
        return (MLCameraView) ((MLCameraView2) AppDriver.eval("ml")).getWidget();
    }

    /** The device creates the view's surface and gives it its size. */
    private static void surfaceShows(MLCameraView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // Copies the callbacks into an array first, so a callback that changes the holder's list
        // while being told of creation cannot disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // Reports the same 640 by 480 NV21 size that frame() builds, after creation, as a real
        // surface does.
        holder.emitSurfaceChanged(ImageFormat.NV21, 640, 480);
    }

    /** A 640 by 480 NV21 frame of one colour, given as its Y, U and V. */
    private static byte[] frame(int y, int u, int v) {
        // NV21 is a full-size Y plane followed by interleaved chroma at quarter resolution: 640 *
        // 480 = 307200 Y bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) y);
        // The chroma plane alternates V then U, which is NV21's order, giving 76800 pairs.
        for (int i = 640 * 480; i < frame.length; i += 2) {
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        return frame;
    }

    @Test
    public void detectionRunsTheClassifierOnTheCamerasFramesAndReportsToTheScript() throws Exception {
        // Grants the camera permission before show(), so the widget can open the camera without
        // asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MLCameraView view = show();
        surfaceShows(view);
        ShadowCamera camera = shadowOf(view.camera);
        // The preview must already be running once the surface appears, before any detection is
        // started.
        assertTrue(camera.isPreviewing());
        assertTrue(AppDriver.run("ml.setImageClassifier(clf);\n"
                + "ml.startDetection();"));
        // Two frames of different colour; the classifier must label the first red and the second
        // blue, in the order they arrived.
        camera.invokePreviewCallback(frame(82, 90, 240));
        camera.invokePreviewCallback(frame(41, 240, 110));
        // Classification and the script callback run asynchronously, so the test waits for both
        // results; script numbers reach Java as doubles, hence 2.0.
        AppDriver.idleUntil(() -> AppDriver.eval("found.length").equals(2.0));
        assertEquals("red,blue", AppDriver.eval("found.join()"));
    }

    @Test
    public void framesOutsideDetectionAreNotClassifiedAndEachBufferGoesBackToTheCamera() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MLCameraView view = show();
        surfaceShows(view);
        ShadowCamera camera = shadowOf(view.camera);
        assertTrue(AppDriver.run("ml.setImageClassifier(clf);"));
        // This frame arrives before startDetection and must not be classified.
        byte[] before = frame(82, 90, 240);
        camera.invokePreviewCallback(before);
        // Starting and stopping at once leaves detection off, so the later frame is not classified
        // either.
        assertTrue(AppDriver.run("ml.startDetection();\n"
                + "ml.stopDetection();"));
        byte[] after = frame(82, 90, 240);
        camera.invokePreviewCallback(after);
        // Gives queued work a turn before checking that nothing reached found.
        AppDriver.idleUntil(() -> true);
        assertEquals(0.0, AppDriver.eval("found.length"));
        // Classified or not, every frame's buffer must be handed back with addCallbackBuffer, or
        // the camera would run out of preview buffers.
        assertTrue(camera.getAddedCallbackBuffers().contains(before));
        assertTrue(camera.getAddedCallbackBuffers().contains(after));
    }

    @Test
    public void aRefusedPermissionAndAWrongClassifierGiveTheirCodes() throws Exception {
        // No permission is granted in this test, so showing the widget makes it request the camera
        // permission.
        MLCameraView view = show();
        surfaceShows(view);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Answers the request as denied, which the widget must report to onFailure with code
        // 50001.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.idleUntil(() -> AppDriver.eval("failures.length").equals(1.0));
        assertEquals(50001.0, AppDriver.eval("failures[0]"));
        // Passing a string instead of a classifier must throw at once, with error code 101.
        assertTrue(AppDriver.run("var code; try { ml.setImageClassifier('colours'); } catch (e) { code = e.code; }"));
        assertEquals(101.0, AppDriver.eval("code"));
    }
}
