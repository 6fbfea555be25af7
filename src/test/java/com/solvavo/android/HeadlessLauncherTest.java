/*
 * Starts the app through its headless launcher activity. It checks that the launcher passes its
 * intent on and finishes, and that the scripts run without an activity. A script then registers a
 * master through replaced controller hooks and adds one instance of it to frmHello. Finally, the
 * app's activity, built from the forwarded intent, shows the first form with that card in it.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeadlessLauncherTest {
    @Test
    public void launcherHandsItsIntentToTheAppsActivityWhichShowsTheFirstForm() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), KonyHeadlessLauncherActivity.class)
                .putExtra("input", "from the launcher");
        KonyHeadlessLauncherActivity launcher = Robolectric.buildActivity(KonyHeadlessLauncherActivity.class, launch)
                .setup().get();
        assertTrue(launcher.isFinishing());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(bocmyagentmobile.class.getName(), started.getComponent().getClassName());
        assertEquals("from the launcher", started.getStringExtra("input"));

        // The app's scripts have run, and shown their form, before the app's activity exists; a
        // script run now finds the theme and registers a master as the scripts at the start do.
        AppDriver.idleUntil(() -> KonyMain.bytecodeLoadState == 1);
        // There is no activity context yet; only the launcher has run.
        assertNull(KonyMain.getActContext());
        assertEquals("default", AppDriver.eval("voltmx.theme.getCurrentTheme()"));
        // The two hooks are replaced so that hello.Card builds, for any id, a container holding
        // one label, lblCard.
        assertTrue(AppDriver.run("_kony.mvc.initializeMasterController = function (name, id) {\n"
                + "  var card = new voltmx.ui.FlexContainer({id: id, left: '10%', top: '220dp', width: '80%', height: '40dp'}, {}, {});\n"
                + "  card.add(new voltmx.ui.Label({id: 'lblCard', text: 'A card', left: '0dp', top: '0dp', width: '100%', height: '40dp'}, {}, {}));\n"
                + "  return card;\n"
                + "};\n"
                + "_kony.mvc.initializeSubViewController = function (widget) { return widget; };\n"
                + "voltmx.application.registerMaster({namespace: 'hello', classname: 'Card', name: 'hello.Card'});\n"
                + "frmHello.add(new hello.Card({id: 'card1'}, {}, {}));"));

        // Built from the intent the launcher started, which carries its extra.
        bocmyagentmobile activity = Robolectric.buildActivity(bocmyagentmobile.class, started).setup().get();
        View window = activity.getWindow().getDecorView();
        AppDriver.idleUntil(() -> window.findViewWithTag("lblCard") != null);
        // texts() ends each line with a newline, so trim drops the trailing one.
        assertEquals("Hello, VOLT MX", AppDriver.texts(window.findViewWithTag("lblHello")).trim());
        assertEquals("A card", AppDriver.texts(window.findViewWithTag("lblCard")).trim());
    }
}
