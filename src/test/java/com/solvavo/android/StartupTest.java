package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /** Runs the main looper until the VM has loaded the app's scripts. */
    static void awaitScripts() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (KonyMain.bytecodeLoadState != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startRunsTheExampleAppsScripts() throws Exception {
        bocmyagentmobile activity = Robolectric.buildActivity(bocmyagentmobile.class).setup().get();
        awaitScripts();
        assertEquals(1, KonyMain.bytecodeLoadState);
        assertTrue(KonyMain.getJsVm().isVmReady());
        assertEquals(activity, KonyMain.getActContext());
        boolean ran = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            ran |= item.msg.contains("Ran hello.js");
        }
        assertTrue("the log shows the script run", ran);
        assertEquals("Hello, VOLT MX", KonyMain.getJsVm().findFunction("greet").execute(null)[0]);
    }
}
