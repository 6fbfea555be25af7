package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.solvavo.stubs.AndroidKeyStoreProvider;
import com.solvavo.stubs.MetricsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.security.Security;
import java.util.List;

/**
 * The start command (see the README): Robolectric stands in for the device, with what the tests'
 * device has (Device, which robolectric.properties names: Play services, Android's TabHost). It
 * creates the Application and launches the launcher activity as Android does, with the app folder
 * that the build packed as the assets; runs the VM and main threads until both are idle; then
 * writes the window as screen.png, the texts it shows as texts.txt and the log as log.txt to the
 * folder named by the system property app.out. The property app.taps lists the ids of widgets (or
 * of a tab pane's tabs) to tap, in order, separated by commas: after each tap the threads run until
 * idle again and the window is written once more, as screen-N.png and texts-N.txt (N counting the
 * taps from 1). The metrics server stand-in runs meanwhile where the settings metrics.host and
 * metrics.port say (its URL is printed); the batches it took are written to metrics.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    @Test
    public void run() throws Exception {
        // The device's key store, which Robolectric lacks (stubs/java).
        Security.addProvider(new AndroidKeyStoreProvider());
        // The metrics server that the app's service document names (stubs/java).
        MetricsServer metrics = MetricsServer.start();
        System.out.println("Metrics server: " + metrics.getUrl());
        // The launcher class name comes from KonyMain at run time, so whichever activity the build
        // names is launched. asSubclass fails at once if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(KonyMain.getMainActivityClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        // Thirty seconds caps the wait, and runUntilIdle does not throw when time runs out. A
        // start that never settles is captured as it stands at that point.
        runUntilIdle(30000);

        // Without app.out the files go to the folder out under the working directory. mkdirs
        // leaves a folder that already exists as it is.
        File out = new File(System.getProperty("app.out", "out"));
        out.mkdirs();
        View window = activity.getWindow().getDecorView();
        capture(window, new File(out, "screen.png"), new File(out, "texts.txt"));
        String taps = System.getProperty("app.taps", "");
        int count = 0;
        // An empty app.taps splits into one empty string, which the trim check skips, so no tap
        // runs. Blank entries between commas are skipped without counting: "a,,b" taps a and then
        // b and writes screen-1 and screen-2.
        for (String id : taps.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            count++;
            // The decor view is fetched again before and after each tap, since a tap can show
            // another form and so change the view tree.
            window = activity.getWindow().getDecorView();
            View target = find(window, id.trim());
            if (target == null) {
                throw new IllegalArgumentException("No widget with the id " + id.trim() + " is shown");
            }
            AppDriver.tap(window, target);
            runUntilIdle(30000);
            window = activity.getWindow().getDecorView();
            capture(window, new File(out, "screen-" + count + ".png"), new File(out, "texts-" + count + ".txt"));
        }
        // The log is gathered only after every tap, so it covers the start and all the taps.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        write(new File(out, "log.txt"), log.toString());
        metrics.close();
        // metrics.txt is written only when at least one batch came in, one batch per line with a
        // closing newline.
        if (!metrics.batches().isEmpty()) {
            write(new File(out, "metrics.txt"), String.join("\n", metrics.batches()) + "\n");
        }
    }

    /** The view that shows the widget with the id, or the tab of a tab pane with that tab id. */
    private static View find(View view, String id) throws ReflectiveOperationException {
        // The tag holds the widget id, so a view whose own tag matches wins before its children
        // are searched. The search is depth first and returns the first match in child order, or
        // null.
        if (id.equals(view.getTag())) {
            return view;
        }
        if (view instanceof TabHost) {
            // TabHost keeps its TabSpecs in a private list, read here by reflection. The index of
            // the spec with the wanted tag is also the index of that tab's view in the tab widget.
            Field specs = TabHost.class.getDeclaredField("mTabSpecs");
            specs.setAccessible(true);
            List<?> tabs = (List<?>) specs.get(view);
            for (int i = 0; i < tabs.size(); i++) {
                if (id.equals(((TabHost.TabSpec) tabs.get(i)).getTag())) {
                    return ((TabHost) view).getTabWidget().getChildTabViewAt(i);
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes the window, and any dialogs it shows over it, as a PNG and the texts they show. */
    private static void capture(View window, File pngFile, File textFile) throws IOException {
        // A window that has not been laid out has width or height 0. The max keeps the bitmap at
        // least 1×1, since createBitmap rejects a zero size.
        Bitmap screen = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // A white backing keeps areas the window leaves transparent from coming out transparent in
        // the PNG.
        canvas.drawColor(Color.WHITE);
        window.draw(canvas);
        StringBuilder texts = new StringBuilder();
        texts.append(AppDriver.texts(window));
        // Dialogs are drawn in the order Robolectric lists them, each over what came before.
        // Dismissed ones are skipped and add no text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            // A dialog that has not been laid out is measured here: at most nine tenths of the
            // screen width and at most the full height. With a 720 px wide window that allows up
            // to 648 px.
            if (view.getWidth() == 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth() * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.AT_MOST));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            // Everything drawn so far is dimmed before the dialog goes on top.
            canvas.drawColor(0x99000000);
            canvas.save();
            // The dialog is centred. A 648×400 dialog on a 720×1280 screen is drawn at (36, 440).
            // save and restore keep that offset away from the next dialog.
            canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
            texts.append(AppDriver.texts(view));
        }
        try (FileOutputStream png = new FileOutputStream(pngFile)) {
            // PNG is lossless, so the quality value has no effect here.
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        write(textFile, texts.toString());
    }

    /** Runs the main looper until it and the VM thread's have been idle for a while. */
    private static void runUntilIdle(long timeoutMillis) throws InterruptedException {
        // Five quiet rounds in a row, each followed by a 50 ms sleep, count as idle. Any busy
        // round resets the count to 0, so work that keeps posting work holds the loop until the
        // deadline.
        long end = System.currentTimeMillis() + timeoutMillis;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The VM's handler may not exist yet. A null handler gives a null queue, which counts
            // as idle.
            android.os.Handler vm = KonyMain.getVmHandler().getHandler();
            MessageQueue vmQueue = vm == null ? null : vm.getLooper().getQueue();
            // Before bytecodeLoadState reaches 1, the VM counts as idle only once
            // StartupInitializer.vmThread is null. From then on it counts as idle when its queue
            // is idle or there is no queue.
            boolean vmIdle = KonyMain.bytecodeLoadState == 1 ? vmQueue == null || vmQueue.isIdle() : StartupInitializer.vmThread == null;
            quiet = vmIdle && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            Thread.sleep(50);
        }
        // A last idle runs whatever the main looper received during the final sleep, or whatever
        // was left when the deadline passed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, String text) throws IOException {
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
