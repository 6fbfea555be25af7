/*
 * Builds a tab pane from a script on a shown form. It checks which container is visible, the tab
 * skins, the active tab index a script reads and sets, and the onTabClick log. Each test runs FORM
 * with its own addTab calls and waits for the pane's view. It then watches the label inside each
 * page container to tell which one is showing.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TabHost;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.TabPaneLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tab pane as a script builds it on a shown form: a tab for each container, a tap on a tab
 * that shows its container and runs onTabClick, and the active tab a script sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TabPaneTest {
    /**
     * page() makes a full-size container holding a label tagged id + 'Text', and the tests use
     * that label's visibility to tell which tab's container shows. onTabClick logs 'tab ' and the
     * index.
     */
    static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%',"
            + " height: '100%', layoutType: 1}, {}, {});\n"
            + "frm.add(flx);\n"
            + "function page(id, text) {\n"
            + "  var c = new voltmx.ui.FlexContainer({id: id, left: '0dp', top: '0dp', width: '100%', height: '100%', layoutType: 1}, {}, {});\n"
            + "  c.add(new voltmx.ui.Label({id: id + 'Text', text: text, left: '0dp', top: '0dp', width: '200dp', height: '40dp'}, {}, {}));\n"
            + "  return c;\n"
            + "}\n"
            + "var tabs = new voltmx.ui.TabPane({id: 'tabs', left: '0dp', top: '0dp', width: '100%', height: '400dp',"
            + " onTabClick: function (w, index) { log.push('tab ' + index); }}, {}, {});\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    /**
     * True only when the view exists, it and all its ancestors are visible, and it has been laid
     * out.
     */
    private boolean shown(String id) {
        View view = view(id);
        return view != null && view.isShown() && view.getWidth() > 0;
    }

    private void show(String script) throws Exception {
        // The caller's script must add its tabs to the pane before this adds the pane to flx and
        // shows the form.
        assertTrue(AppDriver.run(FORM + script + "flx.add(tabs); frm.show();"));
        AppDriver.idleUntil(() -> view("tabs") != null && view("tabs").getWidth() > 0);
    }

    private View tab(int index) {
        // The view tagged 'tabs' is a TabWidgetLayout whose first child is the TabHost; the tab at
        // index is its indicator view in the tab widget.
        TabHost host = (TabHost) ((TabWidgetLayout) view("tabs")).getChildAt(0);
        return host.getTabWidget().getChildTabViewAt(index);
    }

    private int color(View tab) {
        // The tab background's current state drawable, read as a GradientDrawable, gives the skin
        // colour.
        return ((GradientDrawable) tab.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void aTapOnATabShowsItsContainerAndRunsOnTabClick() throws Exception {
        show("tabs.activeSkin = 'slButtonGlossBlue'; tabs.inactiveSkin = 'slFbox';\n"
                + "tabs.addTab('t1', 'First', null, page('one', 'One'));\n"
                + "tabs.addTab('t2', 'Second', null, page('two', 'Two'));\n");
        AppDriver.idleUntil(() -> shown("oneText"));
        assertEquals("First\n", AppDriver.texts(tab(0)));
        assertEquals("Second\n", AppDriver.texts(tab(1)));
        assertTrue(shown("oneText"));
        // The second page's label is either not built yet or hidden.
        assertTrue(view("twoText") == null || !view("twoText").isShown());
        assertEquals(0.0, AppDriver.eval("tabs.activeTabs[0]"));
        int active = color(tab(0));
        int inactive = color(tab(1));
        // The two skins differ, so the colours must differ too; the test compares them again after
        // the tap.
        assertTrue("the active tab carries the active skin", active != inactive);

        AppDriver.tap(activity.getWindow().getDecorView(), tab(1));
        // Waits for both the callback and the switch of container, since either may come first.
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")) && shown("twoText"));
        assertEquals("tab 1", AppDriver.eval("log[0]"));
        assertTrue(shown("twoText"));
        assertTrue(!view("oneText").isShown());
        assertEquals(1.0, AppDriver.eval("tabs.activeTabs[0]"));
        // After the tap the colours swap, so tab 1 now has the colour tab 0 had.
        assertEquals(active, color(tab(1)));
        assertEquals(inactive, color(tab(0)));

        // An onTabClick assigned after the pane is made replaces the first one.
        assertTrue(AppDriver.run("tabs.onTabClick = function (w, index) { log.push('new ' + index); };"));
        AppDriver.tap(activity.getWindow().getDecorView(), tab(0));
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")) && shown("oneText"));
        assertEquals("new 0", AppDriver.eval("log[1]"));
    }

    @Test
    public void theActiveTabIsTheOneAScriptSetsWhileItIsInRange() throws Exception {
        // activeTabs is set before any tab exists, and it still picks the second tab once the pane
        // shows.
        show("tabs.activeTabs = [1];\n"
                + "tabs.addTab('t1', 'First', null, page('one', 'One'));\n"
                + "tabs.addTab('t2', 'Second', null, page('two', 'Two'));\n");
        AppDriver.idleUntil(() -> shown("twoText"));
        assertEquals(1.0, AppDriver.eval("tabs.activeTabs[0]"));

        assertTrue(AppDriver.run("tabs.activeTabs = [0];"));
        AppDriver.idleUntil(() -> shown("oneText"));
        assertTrue(!view("twoText").isShown());
        // An index of no tab leaves the active tab as it is; a script's pick runs no onTabClick.
        assertTrue(AppDriver.run("tabs.activeTabs = [5];"));
        // Index 5 is out of range for two tabs, so activeTabs stays 0.
        AppDriver.idleUntil(() -> Double.valueOf(0).equals(AppDriver.eval("tabs.activeTabs[0]")));
        assertTrue(shown("oneText"));
        // The log is empty because a script's pick of tab runs no onTabClick.
        assertEquals(0.0, AppDriver.eval("log.length"));
    }

    @Test
    public void aTabAddedWhileThePaneShowsAppearsAndAWrongAddTabThrows11001() throws Exception {
        show("tabs.addTab('t1', 'First', null, page('one', 'One'));\n");
        AppDriver.idleUntil(() -> shown("oneText"));
        assertTrue(AppDriver.run("tabs.addTab('t2', 'Second', null, page('two', 'Two'));"));
        // The tab count is read straight off the TabHost's tab widget, the same path tab() takes.
        AppDriver.idleUntil(() -> ((TabHost) ((TabWidgetLayout) view("tabs")).getChildAt(0)).getTabWidget().getTabCount() == 2);
        AppDriver.tap(activity.getWindow().getDecorView(), tab(1));
        AppDriver.idleUntil(() -> shown("twoText"));
        assertTrue(shown("twoText"));
        // Passing the string 'two' where a container is expected makes addTab throw with code
        // 11001. The function returns e.code, or undefined if nothing was thrown.
        assertEquals(11001.0, AppDriver.eval("(function () { try { tabs.addTab('t3', 'Third', null, 'two'); }"
                + " catch (e) { return e.code; } })()"));
    }
}
