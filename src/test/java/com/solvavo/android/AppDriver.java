/*
 * Lets tests start the app and talk to its script VM while Robolectric's main looper runs only
 * when idled. Work for the VM is posted to the VM thread, and the main looper is idled until that
 * work finishes, so steps that need the main thread do not stall. run, eval and startApp are built
 * on onVmThread and idleUntil, while tap and texts act on the views a form shows.
 */
package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Drives the app under Robolectric: runs the main looper while other threads work, reads views. */
public final class AppDriver {
    private AppDriver() {
    }

    /** The Application that the VM last started for. */
    private static Object vmApplication;
    /** The lifecycle of the activity that startApp launched, to tell it what Android tells it. */
    public static ActivityController<bocmyagentmobile> controller;

    /**
     * Launches the app as Android does, on a device whose Play services are up to date, and waits
     * until its scripts have run.
     */
    public static bocmyagentmobile startApp() throws Exception {
        // Set at every start, because the shadow's status is static and a previous test may have
        // changed it.
        Device.PlayServices.status = ConnectionResult.SUCCESS;
        controller = Robolectric.buildActivity(bocmyagentmobile.class).setup();
        bocmyagentmobile activity = controller.get();
        idleUntil(() -> KonyMain.bytecodeLoadState == 1);
        // Skipped on the first start in the process, when vmApplication is still null.
        if (vmApplication != null && vmApplication != activity.getApplication()) {
            startVmAgain();
        }
        vmApplication = activity.getApplication();
        return activity;
    }

    /**
     * Robolectric makes a new Application for each test but keeps the app's statics, the VM thread
     * and LazyLibrary's table (with the libraries built in it) among them. The VM starts again as
     * message 0 starts it in a new process: no form shown, a new context, libraries not yet built,
     * the app's scripts run.
     */
    private static void startVmAgain() throws Exception {
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        onVmThread(() -> {
            // The libraries are disposed while LazyLibrary still lists them; the table is emptied
            // only afterwards.
            com.solvavo.vmintf.KonyJSVM.disposeContext(LazyLibrary.getLibraries());
            java.lang.reflect.Field table = LazyLibrary.class.getDeclaredField("libraryInstances");
            table.setAccessible(true);
            table.set(null, null);
            com.solvavo.api.ui.ContainerWidget2.clearAll();
            com.solvavo.api.ui.ContainerWidget2.clearInstance();
            vm.initialize(0, null);
            KonyMain.isCoreLibInitialized = true;
            vm.loadAppScripts();
            return null;
        });
    }

    /** Runs the task on the VM thread, as library calls run, and waits for it. */
    public static <T> T onVmThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        if (!KonyMain.getVmHandler().postRunnable(future)) {
            throw new IllegalStateException("no VM thread");
        }
        // The main looper keeps running while the task waits, so a task that posts to the main
        // thread can finish. get() rethrows the task's exception wrapped in an ExecutionException.
        idleUntil(future::isDone);
        return future.get();
    }

    /** Runs a script on the VM; false when it does not compile or throws. */
    public static boolean run(String script) throws Exception {
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        return onVmThread(() -> vm.runScript("test.js", script, (name, status, error) -> { }));
    }

    /** The value of a script expression, as native code receives it. */
    public static Object eval(String expression) throws Exception {
        // Defines a global function named probe that returns the expression, replacing any earlier
        // probe; a syntax error in the expression fails here.
        if (!run("function probe() { return " + expression + "; }")) {
            throw new AssertionError("cannot evaluate " + expression);
        }
        Object[] result = KonyMain.getJsVm().findFunction("probe").execute(null);
        // Only the first value the function returns is kept.
        return result == null ? null : result[0];
    }

    /** Runs the main looper until done says so, for 20 s at most. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // It does not throw when the 20 s run out; the caller's next assertion reports it. The 5
        // ms sleep leaves time to the threads the condition waits on.
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle runs even when done was true at once, so callers can use this just to drain
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of the target as a finger would: a down and an up event sent to the window. */
    public static void tap(View window, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        window.getLocationInWindow(origin);
        // The centre in window coordinates: a 100 × 40 target at (30, 100), in a window at (0, 0),
        // is tapped at (80, 120).
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // Runs what the touch posted, such as click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that a view and the views in it show, a line each. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE hides its children too, so its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
