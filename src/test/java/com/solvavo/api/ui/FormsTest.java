/*
 * Each test runs FORM plus its own statements on the VM thread through onVmThread, waits on the
 * loopers with AppDriver.idleUntil, then finds the widgets' views in the activity's window by tag
 * and checks their text, pixel bounds, visibility or parents, reading script values back with
 * eval. The lifecycle callbacks in FORM push into the global log, so the order of init, preShow,
 * postShow and onHide can be checked. startApp clears ContainerWidget2's static state before
 * building the activity, and run or eval work only after it has set vm. One test builds a Label
 * with no script at all.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.FlexLayout;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.ImageOverlayLib;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Forms and widgets as a script builds them: the libraries are registered with the VM as the
 * program will once LazyLibrary is in, and everything else runs through the launcher activity,
 * the VM and the example app's theme. At mdpi one dp is one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FormsTest {
    /**
     * Percentages resolve against the 360-pixel-wide screen: lbl's 10% left is 36 and its 50%
     * width 180, and '40px' equals 40dp at mdpi; form(id) gives each lifecycle callback a log
     * entry naming the form and the event.
     */
    private static final String FORM = "var log = [];\n"
            + "function form(id) {\n"
            + "  return new voltmx.ui.Form2({id: id, skin: 'slForm',\n"
            + "    init: function () { log.push(id + '.init'); },\n"
            + "    preShow: function () { log.push(id + '.preShow'); },\n"
            + "    postShow: function () { log.push(id + '.postShow'); },\n"
            + "    onHide: function () { log.push(id + '.onHide'); }}, {}, {});\n"
            + "}\n"
            + "var frm1 = form('frm1');\n"
            + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%', height: '300dp',"
            + " layoutType: 1, skin: 'slFbox'}, {}, {});\n"
            + "var lbl = new voltmx.ui.Label({id: 'lbl', text: 'Before', skin: 'slLabel', left: '10%', top: '20dp',"
            + " width: '50%', height: '40px'}, {}, {});\n"
            + "var btn = new voltmx.ui.Button({id: 'btn', text: 'Tap', left: '10dp', top: '100dp', width: '120dp',"
            + " height: '48dp', onClick: function () { lbl.text = 'After'; }}, {}, {});\n"
            + "var img = new voltmx.ui.Image2({id: 'img', src: 'placeholder.png', left: '200dp', top: '100dp',"
            + " width: '48dp', height: '48dp'}, {}, {});\n"
            + "var line = new voltmx.ui.Line({id: 'line', skin: 'slLine', left: '0dp', top: '200dp', width: '100%',"
            + " height: '2dp', thickness: 2}, {}, {});\n"
            + "flx.add(lbl, btn, img, line);\n"
            + "frm1.add(flx);\n";

    private bocmyagentmobile activity;
    /**
     * Taken from KonyMain in startApp once bytecode has loaded; run and eval use it.
     */
    private KonyJavaScriptVM vm;

    private <T> T onVmThread(Callable<T> task) throws Exception {
        // The task runs on the VM handler's thread while the test spins the loopers until it
        // finishes; get() rethrows a failure wrapped in ExecutionException.
        FutureTask<T> future = new FutureTask<>(task);
        assertTrue(KonyMain.getVmHandler().postRunnable(future));
        AppDriver.idleUntil(future::isDone);
        return future.get();
    }

    private void run(String script) throws Exception {
        // Script errors go to the ignored callback, so a failing script shows only as a false
        // result, which assertTrue turns into a test failure.
        assertTrue(onVmThread(() -> vm.runScript("forms.js", script, (name, status, error) -> { })));
    }

    private Object eval(String expression) throws Exception {
        // Each call redefines the global probe to return the expression; a JavaScript number comes
        // back as a Double, so a count of 1 reads 1.0.
        run("function probe() { return " + expression + "; }");
        // findFunction and execute run on the test's thread, not through onVmThread; the first
        // returned value is the expression's.
        return vm.findFunction("probe").execute(null)[0];
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private void showFirstForm() throws Exception {
        run(FORM + "frm1.show();");
        // Waiting for a non-zero width, not just attachment, means layout has run, so pixel bounds
        // can be checked.
        AppDriver.idleUntil(() -> view("lbl") != null && view("lbl").getWidth() > 0);
    }

    @Before
    public void startApp() throws Exception {
        // As in a new process, the activity finds no form that an earlier one showed.
        ContainerWidget2.clearAll();
        ContainerWidget2.clearInstance();
        // setup() runs the activity through its start-up lifecycle; the test then waits for
        // KonyMain.bytecodeLoadState to reach 1 before taking the VM.
        activity = Robolectric.buildActivity(bocmyagentmobile.class).setup().get();
        AppDriver.idleUntil(() -> KonyMain.bytecodeLoadState == 1);
        vm = KonyMain.getJsVm();
    }

    @Test
    public void aFormShowsItsWidgetsWhereTheirFlexPropertiesPutThem() throws Exception {
        showFirstForm();
        View label = view("lbl");
        assertEquals("Before", ((TextView) label).getText().toString());
        // 10% of the 360-pixel container is 36, and 50% of it gives the width of 180.
        assertEquals(36, label.getLeft());
        assertEquals(20, label.getTop());
        assertEquals(180, label.getWidth());
        assertEquals(40, label.getHeight());
        View button = view("btn");
        assertEquals("Tap", ((TextView) button).getText().toString());
        assertEquals(10, button.getLeft());
        assertEquals(100, button.getTop());
        assertEquals(120, button.getWidth());
        assertEquals(48, button.getHeight());
        View image = view("img");
        assertTrue(((ImageView) image).getDrawable() != null);
        assertEquals(200, image.getLeft());
        assertEquals(48, image.getWidth());
        // The line's 2dp height is 2 pixels at this density.
        assertEquals(2, view("line").getHeight());
        assertNotEquals("the button carries its skin's text colour", Color.BLACK, ((TextView) button).getCurrentTextColor());
        // One show runs init, preShow and postShow, in that order, with no onHide.
        assertEquals("[\"frm1.init\",\"frm1.preShow\",\"frm1.postShow\"]", eval("JSON.stringify(log)"));
    }

    @Test
    public void tapsRunTheButtonsAndTheContainersCallbacks() throws Exception {
        showFirstForm();
        // The click callback runs on the VM thread, so the label changes only after the wait.
        AppDriver.tap(activity.getWindow().getDecorView(), view("btn"));
        AppDriver.idleUntil(() -> "After".equals(((TextView) view("lbl")).getText().toString()));
        assertEquals("After", ((TextView) view("lbl")).getText().toString());

        // The recogniser is on flx, yet the tap below lands on line, one of its child views, and
        // still reaches the callback; tap keeps the recogniser for removal.
        run("var tapped = 0; var tap = flx.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (w) { tapped++; });");
        AppDriver.tap(activity.getWindow().getDecorView(), view("line"));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(eval("tapped")));
        assertEquals(1.0, eval("tapped"));
        // Once removed, the recogniser no longer answers.
        run("flx.removeGestureRecognizer(tap);");
        AppDriver.tap(activity.getWindow().getDecorView(), view("line"));
        // A callback the tap posted would run on the script thread before this probe.
        assertEquals(1.0, eval("tapped"));
    }

    @Test
    public void aSecondFormShowsAndTheBackKeyReturnsToTheFirst() throws Exception {
        showFirstForm();
        // frm2 uses the same form() factory, so its lifecycle goes to the same log.
        run("var frm2 = form('frm2');\n"
                + "frm2.add(new voltmx.ui.Label({id: 'lbl2', text: 'Second', left: '0dp', top: '0dp', width: '100dp', height: '30dp'}, {}, {}));\n"
                + "frm2.show();");
        AppDriver.idleUntil(() -> view("lbl2") != null);
        // The first form's views leave the window when the second shows.
        assertTrue(view("lbl") == null);
        activity.onBackPressed();
        // Ten entries: three from showing frm1, four when frm2 shows, and three on going back,
        // where frm1 runs preShow and postShow around frm2.onHide but not init again.
        AppDriver.idleUntil(() -> view("lbl") != null && eval("log.length").equals(10.0));
        assertTrue(view("lbl2") == null);
        assertEquals("[\"frm1.init\",\"frm1.preShow\",\"frm1.postShow\",\"frm2.init\",\"frm2.preShow\",\"frm1.onHide\","
                + "\"frm2.postShow\",\"frm1.preShow\",\"frm2.onHide\",\"frm1.postShow\"]", eval("JSON.stringify(log)"));
    }

    @Test
    public void aContainersChildrenChangeThroughItsMethods() throws Exception {
        showFirstForm();
        // addAt(extra, 0) puts extra first, so removeAt(1) then removes lbl rather than the old
        // first child.
        run("var extra = new voltmx.ui.Label({id: 'extra', text: 'Extra', left: '0dp', top: '250dp', width: '50dp',"
                + " height: '20dp'}, {}, {});\n"
                + "flx.addAt(extra, 0);\n"
                + "function ids() { return flx.widgets().map(function (w) { return w.id; }).join(','); }\n"
                + "var before = ids();\n"
                + "flx.removeAt(1);");
        // before was captured between the insertion and the removal.
        assertEquals("extra,lbl,btn,img,line", eval("before"));
        assertEquals("extra,btn,img,line", eval("ids()"));
        AppDriver.idleUntil(() -> view("extra") != null && view("lbl") == null);
        // The 250dp top is 250 pixels.
        assertEquals(250, view("extra").getTop());
        assertTrue(view("lbl") == null);
    }

    @Test
    public void anImageShowsTheWidgetsLaidOverIt() throws Exception {
        // The image has zoom enabled, and badge is laid over it before the form is shown.
        run(FORM + "var zoom = new voltmx.ui.Image2({id: 'zoom', src: 'placeholder.png', left: '0dp', top: '150dp',"
                + " width: '100dp', height: '100dp', zoomEnabled: true}, {}, {});\n"
                + "var badge = new voltmx.ui.Label({id: 'badge', text: 'New', left: '0dp', top: '0dp', width: '40dp',"
                + " height: '20dp'}, {}, {});\n"
                + "zoom.addOverlayWidgets([badge]);\n"
                + "flx.add(zoom);\n"
                + "frm1.show();");
        // eval returns the script's widget object itself, a LuaWidget, whose getWidget gives the
        // view it shows.
        View badge = ((LuaWidget) eval("badge")).getWidget();
        View image = ((LuaWidget) eval("zoom")).getWidget();
        AppDriver.idleUntil(() -> badge.getWidth() > 0);
        assertEquals(40, badge.getWidth());
        boolean inside = false;
        // Walks from badge up its parent chain, so badge may sit any number of levels below the
        // image's view.
        for (View v = badge; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            inside |= v.getParent() == image;
        }
        assertTrue("the overlay stands in the image's view", inside);
        run("zoom.removeOverlayWidgets([badge]);");
        AppDriver.idleUntil(() -> badge.getParent() == null);
        assertTrue(badge.getParent() == null);
        // On the form, turning zoom off puts the bare image in the zoom layout's place, and on
        // again wraps it anew.
        run("flx.remove(zoom); frm1.add(zoom);");
        // The widget's view changes with zoomEnabled, so each wait below calls getWidget again
        // rather than keeping one view.
        LuaWidget zoom = (LuaWidget) eval("zoom");
        AppDriver.idleUntil(() -> zoom.getWidget().getParent() != null);
        run("zoom.zoomEnabled = false;");
        // With zoom off the widget's view is a ViewRegistry attached to the form; with zoom on
        // again it is a FlexLayout.
        AppDriver.idleUntil(() -> zoom.getWidget() instanceof ViewRegistry && zoom.getWidget().getParent() != null);
        assertTrue(zoom.getWidget() instanceof ViewRegistry);
        run("zoom.zoomEnabled = true;");
        AppDriver.idleUntil(() -> zoom.getWidget() instanceof FlexLayout && zoom.getWidget().getParent() != null);
        assertTrue(zoom.getWidget() instanceof FlexLayout);
    }

    @Test
    public void aWidgetsTableStartsFromItsDefaultsAndKeepsWhatIsSetBeforeItsViewExists() {
        // The Label is built straight from two LuaTables with no script or VM call; null is its
        // third argument.
        LuaTable basic = new LuaTable();
        basic.setTable("id", "lbl");
        basic.setTable("text", "Hi");
        LuaTable layout = new LuaTable();
        layout.setTable("contentAlignment", 5.0);
        Label label = new Label(basic, layout, null);
        // Properties the tables omit come from defaults, so the skin is slLabel; 'text' is stored
        // under ATTR_WIDGET_LABEL, and the layout table's contentAlignment reads back as given.
        assertEquals("slLabel", label.getTable(LuaWidget.ATTR_WIDGET_SKIN));
        assertEquals("Hi", label.getTable(LuaWidget.ATTR_WIDGET_LABEL));
        assertEquals(5.0, label.getTable(LuaWidget.ATTR_WIDGET_CONTENT_ALIGNMENT));
        // Set before getWidget creates the view, the value is applied when the view is made.
        label.setTable("text", "Set early");
        TextView view = (TextView) label.getWidget();
        assertEquals("Set early", view.getText().toString());
        // Once the view exists, setting the property changes it directly, and the table still
        // returns the new value.
        label.setTable("text", "Set late");
        assertEquals("Set late", view.getText().toString());
        assertEquals("Set late", label.getTable("text"));
    }

    @Test
    public void propertiesAScriptChangesShowOnTheViews() throws Exception {
        showFirstForm();
        int before = ((TextView) view("lbl")).getCurrentTextColor();
        // All four changes run in one script; the waits below cover those applied on the UI
        // thread.
        run("lbl.text = 'Changed'; lbl.skin = 'lblRed'; btn.isVisible = false; img.left = '50%';");
        AppDriver.idleUntil(() -> view("btn").getVisibility() == View.GONE);
        assertEquals("Changed", ((TextView) view("lbl")).getText().toString());
        // lblRed gives a text colour other than the one slLabel gave.
        assertNotEquals(before, ((TextView) view("lbl")).getCurrentTextColor());
        assertEquals(View.GONE, view("btn").getVisibility());
        // '50%' of the 360-pixel container moves the image's left from 200 to 180.
        AppDriver.idleUntil(() -> view("img").getLeft() == 180);
        assertEquals(180, view("img").getLeft());
        assertEquals("Changed", eval("lbl.text"));
    }
}
