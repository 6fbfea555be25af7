/*
 * Drives the voltmx.ui namespace and the toast from scripts and checks what Android shows, under
 * Robolectric at mdpi. Alerts are found through ShadowAlertDialog once the UI thread has shown
 * them, and their buttons are clicked to reach the script's handler. Transforms and animations
 * come back from the VM as Java objects, WidgetTransform and a SparseArray of TreeMaps, and their
 * fields are read directly.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.util.SparseArray;
import android.widget.Toast;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.WidgetTransform;

import java.util.TreeMap;

/** The ui namespace (voltmx.ui: alerts, animations, transforms) and the toast, as scripts use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class UiTest {

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
    }

    /**
     * Dialogs are shown asynchronously, so this waits until Robolectric has recorded one and then
     * returns the latest.
     */
    private static AlertDialog shownAlert() throws Exception {
        AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anAlertsButtonRunsItsHandlerWithTheAnswer() throws Exception {
        // alertType 2 with yesLabel and noLabel gives a two-button dialog whose handler gets true
        // for yes and false for no.
        assertTrue(AppDriver.run("var answer = null;\n"
                + "voltmx.ui.Alert({message: 'Delete the draft?', alertTitle: 'Drafts', alertType: 2, yesLabel: 'Delete',"
                + " noLabel: 'Keep', alertHandler: function (yes) { answer = yes; }}, {});"));
        AlertDialog alert = shownAlert();
        String texts = AppDriver.texts(alert.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Delete the draft?") && texts.contains("Drafts"));
        assertEquals("Delete", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Clicking "Keep", the negative button, should give the handler false and close the
        // dialog.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The handler runs on the script side after the click, so the test waits until answer is
        // set.
        AppDriver.idleUntil(() -> AppDriver.eval("answer") != null);
        assertEquals(Boolean.FALSE, AppDriver.eval("answer"));
        assertFalse(alert.isShowing());
    }

    @Test
    public void dismissAlertClosesIt() throws Exception {
        // Alert returns a handle that dismissAlert later takes; alertType 0 with no labels gives
        // one neutral "OK" button.
        assertTrue(AppDriver.run("var info = voltmx.ui.Alert({message: 'Saved', alertType: 0}, {});"));
        AlertDialog alert = shownAlert();
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertTrue(AppDriver.run("voltmx.ui.dismissAlert(info);"));
        // The dismissal is carried out asynchronously, so the test waits for the dialog to stop
        // showing.
        AppDriver.idleUntil(() -> !alert.isShowing());
        assertFalse(alert.isShowing());
    }

    @Test
    public void anAffineTransformTakesItsSteps() throws Exception {
        assertTrue(AppDriver.run("var t = voltmx.ui.makeAffineTransform();\n"
                + "t.scale(2, 2); t.translate(10, 20); t.rotate(90); t.rotate3D(30, 1, 0, 1); t.setPerspective(500);\n"
                + "var lbl = new voltmx.ui.Label({id: 'lbl', text: 'x', left: '0dp', top: '0dp', width: '100dp', height: '20dp'}, {}, {});"));
        WidgetTransform transform = (WidgetTransform) AppDriver.eval("t");
        // setPerspective(500) lands in cameraDistance, and rotate3D(30, 1, 0, 1) puts 30 on the x
        // axis and the z rotation and none on y, since the y component is 0.
        assertEquals(500f, transform.cameraDistance, 0f);
        assertEquals(30f, transform.negatedRotationX, 0f);
        assertEquals(0f, transform.negatedRotationY, 0f);
        assertEquals(30f, transform.negatedRotation, 0f);
        // The steps apply in order: scale, then translate, then rotate.
        LuaWidget label = (LuaWidget) AppDriver.eval("lbl");
        // getMatrix applies the steps to the label's frame, and only then can the getters below be
        // read.
        transform.getMatrix(label);
        assertEquals(2f, transform.getScaleX(), 0.001f);
        assertEquals(90f, transform.getRotation(), 0.001f);
        // The translation is scaled by the earlier scale(2, 2): 10 * 2 = 20 and 20 * 2 = 40;
        // getRotation reads 90 from rotate(90), not the 30 from rotate3D.
        assertEquals(20f, transform.getTranslateX(), 0.001f);
        assertEquals(40f, transform.getTranslateY(), 0.001f);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createAnimationParsesItsSteps() throws Exception {
        assertTrue(AppDriver.run("var anim = voltmx.ui.createAnimation({'0': {opacity: 0}, '100': {opacity: 1}});"));
        // One attribute, opacity, has a value at both steps.
        SparseArray<TreeMap<Float, ?>> steps = (SparseArray<TreeMap<Float, ?>>) AppDriver.eval("anim");
        // Each entry holds one attribute's values keyed by step percentage; empty entries are
        // skipped, so only opacity's keys [0.0, 100.0] remain.
        StringBuilder timed = new StringBuilder();
        for (int i = 0; i < steps.size(); i++) {
            timed.append(steps.valueAt(i).isEmpty() ? "" : steps.valueAt(i).keySet());
        }
        assertEquals("[0.0, 100.0]", timed.toString());
        // An animation with no steps throws code 900, which comes back as a Double.
        assertEquals(900.0, AppDriver.eval("(function () { try { voltmx.ui.createAnimation({}, {}); } catch (e) { return e.code; } })()"));
    }

    @Test
    public void aToastShowsItsText() throws Exception {
        assertTrue(AppDriver.run("var toast = new voltmx.ui.Toast({text: 'Saved', duration: 1}); toast.show();"));
        AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // A duration of 1 maps to Toast.LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
