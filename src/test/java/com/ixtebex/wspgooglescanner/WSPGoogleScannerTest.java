/*
 * Calls the barcode scanner plug-in from a script and follows it into its preview activity. The
 * scan call starts LivePreviewActivity, and startedPreview takes that intent and builds the
 * activity as Android would. CameraScene supplies the barcode that the camera sees. With the
 * camera permission granted, the code reaches the script's callback, the overlay, the vibrator and
 * a tone. With the permission refused, the preview closes and the callback never runs.
 */
package com.ixtebex.wspgooglescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.ixtebex.wspgooglescanner.java.LivePreviewActivity;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.jsbindings.BindingsApplication;
import com.solvavo.stubs.CameraScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The barcode scanner plug-in as a script calls it (JS bindings on): the preview opens with its
 * title, and the barcode held in front of the camera reaches the script's callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
public class WSPGoogleScannerTest {
    @After
    public void clearScene() {
        // CameraScene is static; without this, a barcode shown in one test would still be in front
        // of the camera in the next.
        CameraScene.clear();
    }

    /** The preview that the script's scan started, as Android starts it. */
    private static ActivityController<LivePreviewActivity> startedPreview(bocmyagentmobile app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LivePreviewActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as the launched activity
        // would go.
        return Robolectric.buildActivity(LivePreviewActivity.class, started).setup();
    }

    @Test
    public void scanOpensThePreviewAndTheBarcodeReachesTheCallback() throws Exception {
        bocmyagentmobile app = AppDriver.startApp();
        // Granted before scan, so the preview does not have to ask for the permission.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppDriver.run("var scanner = new com.ixtebex.wspgooglescanner.WSPGoogleScanner();\n"
                + "var scanned = [];\n"
                + "scanner.setIsScanningSupply(false);\n"
                + "scanner.scan(function (code) { scanned.push(code); });"));
        ActivityController<LivePreviewActivity> preview = startedPreview(app);
        TextView title = preview.get().findViewById(R.id.textView_title);
        // With setIsScanningSupply(false) and no title set, the title reads "Return scan".
        assertEquals("Return scan", title.getText().toString());

        CameraScene.show("4006381333931");
        // The barcode reaches the script asynchronously, so the test waits; script numbers arrive
        // as Double, hence 1.0.
        AppDriver.idleUntil(() -> AppDriver.eval("scanned.length").equals(1.0));
        assertEquals("4006381333931", AppDriver.eval("scanned[0]"));
        assertTrue(preview.get().isFinishing());
        GraphicOverlay overlay = preview.get().findViewById(R.id.graphic_overlay);
        // The first graphic drawn on the overlay is the detected barcode.
        assertEquals("4006381333931", ((BarcodeScannerProcessor.BarcodeGraphic) overlay.getGraphics().get(0)).getBarcode().getRawValue());
        Vibrator vibrator = (Vibrator) KonyMain.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // A found barcode also vibrates for 500 ms and plays one tone.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void refusedCameraClosesThePreviewWithoutABarcode() throws Exception {
        bocmyagentmobile app = AppDriver.startApp();
        assertTrue(AppDriver.run("var scanner = new com.ixtebex.wspgooglescanner.WSPGoogleScanner();\n"
                + "var scanned = [];\n"
                + "scanner.setOverlayTitle('Count');\n"
                + "scanner.scan(function (code) { scanned.push(code); });"));
        ActivityController<LivePreviewActivity> preview = startedPreview(app);
        assertEquals("Count", ((TextView) preview.get().findViewById(R.id.textView_title)).getText().toString());
        // Without a granted permission, the preview asks for the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(preview.get()).getLastRequestedPermission().requestedPermissions[0]);

        // The barcode is in front of the camera, but the permission is about to be denied.
        CameraScene.show("4006381333931");
        preview.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(preview.get().isFinishing());
        // Time for frames, were the camera on.
        Thread.sleep(300);
        // A condition of true skips the loop, so this only idles the main looper once, running
        // anything already posted.
        AppDriver.idleUntil(() -> true);
        assertEquals(0.0, AppDriver.eval("scanned.length"));
    }
}
