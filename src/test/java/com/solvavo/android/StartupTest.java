package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startRunsTheExampleAppsScripts() throws Exception {
        bocmyagentmobile activity = Robolectric.buildActivity(bocmyagentmobile.class).setup().get();
        AppDriver.idleUntil(() -> KonyMain.bytecodeLoadState == 1);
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
