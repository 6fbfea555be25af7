/*
 * Exercises the script Camera widget on Robolectric's camera, with CameraWithPicture installed as
 * the Camera shadow so a picture yields PICTURE. Each test shows a form holding 'cam', whose
 * onCapture and onFailure push onto the script arrays captured and failures. It opens the camera
 * from the script and inspects the widget's cameraView and the shadow of the camera it holds. The
 * setup registers camera 0 as back-facing. Permission is granted before opening in every test
 * except the one that follows the refusal path.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.CameraWidgetLib;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;

/**
 * The camera widget (voltmx.ui.Camera) on Robolectric's camera, which takes the calls and reports
 * its state; this device's camera gives PICTURE for a picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = CameraWidgetTest.CameraWithPicture.class)
public class CameraWidgetTest {
    /**
     * The exact bytes the shadow camera hands back, compared byte for byte with the saved picture
     * file.
     */
    static final byte[] PICTURE = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    /** A camera whose pictures are PICTURE (Robolectric's gives none). */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * Calls the shutter callback, then the jpeg callback, at once on the calling thread. It
         * passes null as the camera and never calls the raw callback.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            shutter.onShutter();
            jpeg.onPictureTaken(PICTURE, null);
        }
    }

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing; the open test expects the widget to have opened id
        // 0.
        ShadowCamera.addCameraInfo(0, back);
    }

    private void grantCamera() {
        // Granted through the application's shadow, so later permission checks report CAMERA as
        // granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Shows a form with the camera widget `cam`, whose callbacks fill `captured` and `failures`. */
    private CameraWidget showCamera() throws Exception {
        assertTrue(AppDriver.run("var captured = [], failures = [];\n"
                + "var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var cam = new voltmx.ui.Camera({id: 'cam', text: 'Record', left: '0dp', top: '0dp', width: '100%',"
                + " height: '400dp', onCapture: function (w, raw) { captured.push(raw); },"
                + " onFailure: function (w, status) { failures.push(status); }}, {}, {});\n"
                + "frm.add(cam);\n"
                + "frm.show();"));
        // Waits for a laid-out width so the size assertions see real dimensions.
        AppDriver.idleUntil(() -> view("cam") != null && view("cam").getWidth() > 0);
        // eval returns the widget object itself, which gives the test direct access to its
        // cameraView.
        return (CameraWidget) AppDriver.eval("cam");
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private CameraWithPicture openedCamera(CameraWidget cam) throws Exception {
        assertTrue(AppDriver.run("cam.openCamera();"));
        // cameraView.camera is set once the camera has opened, so the test polls for it.
        AppDriver.idleUntil(() -> cam.cameraView.camera != null);
        // The cast holds because the test's config installs CameraWithPicture as the Camera
        // shadow.
        return (CameraWithPicture) shadowOf(cam.cameraView.camera);
    }

    @Test
    public void theCameraShowsOnAFormWithItsRecordButtonAndTimer() throws Exception {
        CameraWidget cam = showCamera();
        assertEquals(400, view("cam").getHeight());
        // The widget's texts are the record button's label and a timer at zero.
        assertEquals("Record\n00:00:00\n", AppDriver.texts(view("cam")));
        // The preview takes the space that the controls leave.
        assertTrue(cam.cameraView.getHeight() > view("cam").getHeight() / 2);
    }

    @Test
    public void openCameraAndCloseCameraOpenAndReleaseTheCamera() throws Exception {
        grantCamera();
        CameraWidget cam = showCamera();
        CameraWithPicture device = openedCamera(cam);
        Camera camera = cam.cameraView.camera;
        assertTrue(device.isPreviewing());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(AppDriver.run("cam.closeCamera();"));
        // closeCamera clears the field and releases the device. The Camera kept above still shows
        // the release through its shadow.
        AppDriver.idleUntil(() -> cam.cameraView.camera == null);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void takePictureFocusesAndDeliversThePictureAsRawBytesToOnCapture() throws Exception {
        grantCamera();
        CameraWidget cam = showCamera();
        CameraWithPicture device = openedCamera(cam);
        assertTrue(AppDriver.run("cam.takePicture();"));
        // takePicture asks for autofocus first. The picture is taken only after the test answers
        // the focus callback.
        AppDriver.idleUntil(device::hasRequestedAutoFocus);
        device.invokeAutoFocusCallback(true, cam.cameraView.camera);
        AppDriver.idleUntil(() -> AppDriver.eval("captured.length").equals(1.0));
        assertEquals(1003.0, AppDriver.eval("captured[0].getContentType()"));
        File picture = new File(((RawBytes) AppDriver.eval("captured[0]")).getPath().toString().substring("file://".length()));
        assertEquals(KonyMain.getAppContext().getCacheDir(), picture.getParentFile());
        assertArrayEquals(PICTURE, Files.readAllBytes(picture.toPath()));
        // The preview goes on after the picture; releasing the picture on the widget deletes it.
        assertTrue(device.isPreviewing());
        // releaseRawBytes on the widget deletes the picture's file.
        assertTrue(AppDriver.run("cam.releaseRawBytes(captured[0]);"));
        assertFalse(picture.exists());
    }

    @Test
    public void aVideoIsRecordedWithTheCameraAndDeliveredToOnCapture() throws Exception {
        grantCamera();
        // Registers a high-quality recording profile for camera 0 so the recorder can be prepared.
        // failuresReachOnFailure leaves it out so that preparing fails.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        CameraWidget cam = showCamera();
        CameraWithPicture device = openedCamera(cam);
        assertTrue(AppDriver.run("cam.startVideoCapture();"));
        AppDriver.idleUntil(cam.cameraView::isRecording);
        // The camera is the recorder's while it records.
        assertFalse(device.isLocked());
        // The recording is a new .mp4 under cache/video; a single file there shows that one
        // recording was started.
        File[] recordings = new File(KonyMain.getAppContext().getCacheDir(), "video").listFiles();
        assertEquals(1, recordings.length);
        assertTrue(recordings[0].getName().endsWith(".mp4"));
        // Writes a few bytes into the recording so the delivered file is not empty.
        Files.write(recordings[0].toPath(), new byte[] {0, 0, 0, 24});
        assertTrue(AppDriver.run("cam.stopVideoCapture();"));
        AppDriver.idleUntil(() -> AppDriver.eval("captured.length").equals(1.0));
        assertFalse(cam.cameraView.isRecording());
        assertEquals("file://" + recordings[0].getPath(), ((RawBytes) AppDriver.eval("captured[0]")).getPath());
        assertNull(cam.cameraView.camera);
        // camera.releaseRawBytes deletes a recording by its path.
        assertTrue(AppDriver.run("cam.releaseRawBytes(captured[0]);"));
        assertFalse(recordings[0].exists());
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        CameraWidget cam = showCamera();
        // Without the permission the camera asks for it; a refusal is 50001.
        assertTrue(AppDriver.run("cam.openCamera();"));
        AppDriver.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Passing a denial back through onRequestPermissionsResult takes the refusal path, so the
        // camera stays unopened and onFailure runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.idleUntil(() -> AppDriver.eval("failures.length").equals(1.0));
        assertNull(cam.cameraView.camera);
        // A recording that the recorder cannot prepare (this camera has no recording profile) is 6.
        grantCamera();
        // Opens again on the same widget, now with permission. No camcorder profile is registered
        // in this test, so the recording cannot be prepared.
        openedCamera(cam);
        assertTrue(AppDriver.run("cam.startVideoCapture();"));
        AppDriver.idleUntil(() -> AppDriver.eval("failures.length").equals(2.0));
        assertFalse(cam.cameraView.isRecording());
        // The failure codes appear in the order they happened: the refusal, then the recording
        // that could not be prepared.
        assertEquals("50001,6", AppDriver.eval("failures.join()"));
    }
}
