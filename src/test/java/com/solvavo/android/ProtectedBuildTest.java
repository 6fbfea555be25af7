package com.solvavo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.concurrent.Callable;

/** A protected build: the root check runs before the VM starts, and a rooted device gets no VM. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtectedBuildTest {
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rootCheckGatesTheVm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A wrapper app reads its properties from its data folder: a protected build.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "application.properties"))) {
            out.write("BUILD=protected\nAppMode=wrapper\n");
        }
        KonyApplication.setAppContext(app);
        KonyMain.setAppMode(3);
        ShadowBuild.setTags("test-keys");
        StartupInitializer.getInstance().init();
        assertTrue(KonyApplication.isRootDetectionPending);
        bocmyagentmobile activity = Robolectric.buildActivity(bocmyagentmobile.class).setup().get();
        assertTrue(activity.awaitingStartup);

        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(shows(alert.getWindow().getDecorView(), "rooted device"));
        assertNull(KonyMain.getJsVm());

        ShadowBuild.setTags("release-keys");
        new NativeLibLoader(StartupInitializer.getInstance()).run();
        idleUntil(() -> KonyMain.bytecodeLoadState == 1);
        assertFalse(KonyApplication.isRootDetectionPending);
        assertFalse(activity.awaitingStartup);
        assertTrue(KonyMain.getJsVm().isVmReady());
    }
}
