package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadlessLauncherTest {
    @Test
    public void launcherHandsItsIntentToTheAppsActivityAndFinishes() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), KonyHeadlessLauncherActivity.class)
                .putExtra("input", "from the launcher");
        KonyHeadlessLauncherActivity launcher = Robolectric.buildActivity(KonyHeadlessLauncherActivity.class, launch)
                .setup().get();
        assertTrue(launcher.isFinishing());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(bocmyagentmobile.class.getName(), started.getComponent().getClassName());
        assertEquals("from the launcher", started.getStringExtra("input"));
    }
}
