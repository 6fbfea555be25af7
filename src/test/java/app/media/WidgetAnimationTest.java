package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.os.Looper;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.TransformLib;
import com.solvavo.js.api.UiLib;
import com.solvavo.vm.LuaNil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * widget.animate on a shown form: the keyframes voltmx.ui.createAnimation made play on the main
 * looper as its clock moves on. At mdpi one dp is one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WidgetAnimationTest {
    private static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var box = new voltmx.ui.FlexContainer({id: 'box', left: '0dp', top: '0dp', width: '100%', height: '400dp',"
            + " layoutType: 1}, {}, {});\n"
            + "var lbl = new voltmx.ui.Label({id: 'lbl', text: 'Moving', left: '10dp', top: '20dp', width: '100dp',"
            + " height: '40dp'}, {}, {});\n"
            + "box.add(lbl); frm.add(box); frm.show();\n"
            + "var callbacks = {animationStart: function () { log.push('start'); },"
            + " animationEnd: function () { log.push('end'); }};\n"
            // The step at 0 runs its segment linearly (timing function 1); the end transform
            // scales by 2, translates by (20, 10) scaled, and turns by 90 degrees.
            + "var from = voltmx.ui.makeAffineTransform();\n"
            + "var to = voltmx.ui.makeAffineTransform(); to.scale(2, 2); to.translate(20, 10); to.rotate(90);\n"
            + "var turn = voltmx.ui.createAnimation({'0': {transform: from, stepConfig: {timingFunction: 1}},"
            + " '100': {transform: to}});\n";

    private static final long FRAME = ShadowChoreographer.getFrameDelay().toMillis();

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private void showForm(String script) throws Exception {
        assertTrue(AppDriver.run(FORM + script));
        AppDriver.idleUntil(() -> view("lbl") != null && view("lbl").getWidth() > 0);
        // From here frames (and the animators they drive) run only as the clock is moved on.
        ShadowChoreographer.setPaused(true);
    }

    /** Moves the clock on frame by frame, so that each frame runs at its time. */
    private static void advance(long millis) {
        for (long done = 0; done < millis; done += FRAME) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME, millis - done)));
        }
    }

    private static Object log() throws Exception {
        return AppDriver.eval("log.join()");
    }

    @Test
    public void animateTranslatesScalesAndRotatesAfterItsDelayForItsIterations() throws Exception {
        showForm("");
        assertTrue(AppDriver.run("lbl.animate(turn, {duration: 1, delay: 0.5, iterationCount: 2, fillMode: 0}, callbacks);"));
        View label = view("lbl");
        advance(400);
        assertEquals("", log());
        assertEquals(1f, label.getScaleX(), 0f);
        // A quarter into the first iteration, a quarter of the way (the animator counts its delay
        // from its first frame).
        advance(FRAME + 100 + 250);
        AppDriver.idleUntil(() -> "start".equals(log()));
        assertEquals("start", log());
        assertEquals(10f, label.getTranslationX(), 0.5f);
        assertEquals(5f, label.getTranslationY(), 0.5f);
        assertEquals(1.25f, label.getScaleX(), 0.02f);
        assertEquals(22.5f, label.getRotation(), 1f);
        // The second iteration starts again from the first step.
        advance(1000);
        assertEquals("start", log());
        assertEquals(10f, label.getTranslationX(), 0.5f);
        advance(1000);
        AppDriver.idleUntil(() -> "start,end".equals(log()));
        assertEquals("start,end", log());
        assertEquals(40f, label.getTranslationX(), 0.01f);
        assertEquals(20f, label.getTranslationY(), 0.01f);
        assertEquals(2f, label.getScaleX(), 0.001f);
        assertEquals(2f, label.getScaleY(), 0.001f);
        assertEquals(90f, label.getRotation(), 0.01f);
    }

    @Test
    public void aMoveEndsOnTheWidgetsFrameWithFillForwardsAndGoesBackWithoutIt() throws Exception {
        showForm("var move = voltmx.ui.createAnimation({'100': {left: '110dp', top: '60dp'}});");
        View label = view("lbl");
        assertTrue(AppDriver.run("lbl.animate(move, {duration: 0.5, fillMode: 0}, callbacks);"));
        // Halfway (the default timing, ease, is symmetric), the frame is halfway there; the layout
        // follows a frame after the animator.
        advance(2 * FRAME + 250);
        assertEquals(60, label.getLeft(), 2);
        advance(300);
        AppDriver.idleUntil(() -> "start,end".equals(log()));
        assertEquals(110, label.getLeft());
        assertEquals(60, label.getTop());
        assertEquals("110dp", AppDriver.eval("lbl.left"));
        // Fill mode none (the default) puts back what the widget had before.
        assertTrue(AppDriver.run("lbl.animate(turn, {duration: 0.5}, {});"));
        advance(FRAME + 250);
        assertEquals(20f, label.getTranslationX(), 1f);
        advance(300);
        assertEquals(0f, label.getTranslationX(), 0f);
        assertEquals(1f, label.getScaleX(), 0f);
        assertEquals(0f, label.getRotation(), 0f);
        // A percentage is of the box's width across and of its height down (360 by 400).
        assertTrue(AppDriver.run("lbl.animate(voltmx.ui.createAnimation({'0': {width: '20%', height: '20%', stepConfig: {timingFunction: 1}},"
                + " '100': {width: '60%', height: '60%'}}), {duration: 1, fillMode: 0}, {});"));
        advance(2 * FRAME + 500);
        assertEquals(144, label.getWidth(), 2);
        assertEquals(160, label.getHeight(), 2);
    }

    @Test
    public void aStepRunsEasedUnlessItsTimingSaysOtherwiseAndDirectionsRunItBackwards() throws Exception {
        showForm("var slide = voltmx.ui.createAnimation({'0': {transform: from}, '100': {transform: to}});");
        View label = view("lbl");
        // Without a timing function a step eases in and out: a quarter of the time is 15% of the way.
        assertTrue(AppDriver.run("lbl.animate(slide, {duration: 1}, {});"));
        advance(FRAME + 250);
        assertEquals(40f * 0.146f, label.getTranslationX(), 0.5f);
        advance(800);
        // Direction 1 runs from the last step to the first, timed by the step it leaves (here
        // none, so eased); fill forwards stays on the first step.
        assertTrue(AppDriver.run("lbl.animate(turn, {duration: 1, direction: 1, fillMode: 0}, {});"));
        advance(FRAME + 250);
        assertEquals(40f * 0.854f, label.getTranslationX(), 1f);
        advance(800);
        assertEquals(0f, label.getTranslationX(), 0f);
        // Direction 2 alternates: the second of two iterations runs back, and ends on the first step.
        assertTrue(AppDriver.run("lbl.animate(turn, {duration: 1, direction: 2, iterationCount: 2, fillMode: 0}, callbacks);"));
        advance(FRAME + 1250);
        assertEquals(30f, label.getTranslationX(), 0.5f);
        advance(800);
        AppDriver.idleUntil(() -> "start,end".equals(log()));
        assertEquals(0f, label.getTranslationX(), 0f);
        assertEquals(0f, label.getRotation(), 0f);
        // Readied and not played, as a list readies a row's animation, a backwards one waits.
        LuaWidget widget = (LuaWidget) AppDriver.eval("lbl");
        widget.setAnimation(AppDriver.eval("turn"), AppDriver.eval("({duration: 1, direction: 1})"), LuaNil.nil, false);
        widget.applyAnimationButDontStart();
        assertFalse(((Animator) widget.getAnimationObject().getBy()).isStarted());
    }

    @Test
    public void anAnimationWithoutAStepAt100IsRefused() throws Exception {
        assertTrue(AppDriver.run("var code = null;"
                + " try { voltmx.ui.createAnimation({'0': {left: '0dp'}, '50': {left: '10dp'}}); } catch (e) { code = e.code; }"));
        assertEquals(101.0, AppDriver.eval("code"));
    }
}
