/*
 * Checks that a protected build holds the script VM back behind the root check. A device that
 * looks rooted gets a rooted-device alert and no VM. Once the check passes, the native loader
 * brings the VM up and the activity stops waiting. The properties file has to be in the data
 * folder before StartupInitializer.init runs, because a wrapper app reads its build type from
 * there. The test then drives the activity and the loader in that order by hand.
 */
package com.solvavo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/** A protected build: the root check runs before the VM starts, and a rooted device gets no VM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtectedBuildTest {
    @Test
    public void rootCheckGatesTheVm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A wrapper app reads its properties from its data folder: a protected build.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "application.properties"))) {
            out.write("BUILD=protected\nAppMode=wrapper\n");
        }
        KonyApplication.setAppContext(app);
        KonyMain.setAppMode(3);
        // Test-keys in the build tags make the device look rooted, so the alert below must appear
        // and no VM may exist while it shows.
        ShadowBuild.setTags("test-keys");
        StartupInitializer.getInstance().init();
        // After init the root check is only pending, and the activity built next must wait for
        // startup rather than run.
        assertTrue(KonyApplication.isRootDetectionPending);
        bocmyagentmobile activity = Robolectric.buildActivity(bocmyagentmobile.class).setup().get();
        assertTrue(activity.awaitingStartup);

        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(alert.getWindow().getDecorView()).contains("rooted device"));
        assertNull(KonyMain.getJsVm());

        // With release keys the device no longer looks rooted. Running NativeLibLoader against the
        // same initializer must clear the pending flag, end the activity's wait and leave a ready
        // VM.
        ShadowBuild.setTags("release-keys");
        new NativeLibLoader(StartupInitializer.getInstance()).run();
        AppDriver.idleUntil(() -> KonyMain.bytecodeLoadState == 1);
        assertFalse(KonyApplication.isRootDetectionPending);
        assertFalse(activity.awaitingStartup);
        assertTrue(KonyMain.getJsVm().isVmReady());
    }
}
