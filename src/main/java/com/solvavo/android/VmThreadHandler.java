/*
 * Runs on the looper thread that owns the JavaScript VM, so startup happens here in one fixed
 * order: register the custom widget library, clear form state, initialize the VM, mark the core
 * library ready, then load the scripts. Scripts load at once or, in a debug build, only when
 * LOAD_SCRIPTS comes back after the debugger question on the main thread. After every load,
 * message 99990 goes to StartupInitializer's handler.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.customwidget.N_BOCWidgets;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * The VM thread's handler: message 0 starts the VM and runs the app's scripts; callback messages
 * (what 1 or 7) run their Function. A debug build (unless SkipDebugDialog) first asks, once the app
 * has an activity, whether to wait for a debugger (DebuggerWaitControl); its answer sends
 * LOAD_SCRIPTS, after the debug agent has started and the debugger has said run.
 */
final class VmThreadHandler extends Handler {
    private final StartupInitializer.LooperThread thread;

    VmThreadHandler(StartupInitializer.LooperThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    /**
     * Taken from the VM, so the LOAD_SCRIPTS that the debugger answer sends matches the second
     * branch below.
     */
    static final int LOAD_SCRIPTS = KonyJavaScriptVM.LOAD_SCRIPTS;

    /**
     * The debug question, on the main thread: it is a dialog, so it waits for the app's activity
     * (its first resume) and is asked once.
     */
    private static final class DebuggerQuestion extends KonyActivityLifeCycleListener implements Runnable {
        private final KonyJavaScriptVM vm;
        /**
         * Keeps the dialog to one showing, because onResume posts run again on every resume until
         * the listener is removed.
         */
        private boolean asked;

        DebuggerQuestion(KonyJavaScriptVM vm) {
            this.vm = vm;
        }

        @Override
        public void run() {
            // No activity yet, so the question waits; the first resume posts run again.
            if (KonyMain.getActContext() == null) {
                ActivityLifeCycleDispatcher.addActivityLifeCycleListener(this);
            } else if (!asked) {
                asked = true;
                // Removed here, from a posted run, rather than from onResume while the dispatcher
                // is still calling listeners.
                ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(this);
                DebuggerWaitControl.show(vm);
            }
        }

        @Override
        public void onResume() {
            // Not from inside the dispatch, which must not remove listeners.
            KonyMain.postToUiThread(this);
        }
    }

    private static void loadScripts(KonyJavaScriptVM vm) {
        vm.loadAppScripts();
        StartupInitializer.handler.sendEmptyMessage(99990);
    }

    @Override
    public void handleMessage(Message msg) {
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        if (msg.what == 0) {
            // The app's custom widget library: BOCWidgets and its SignatureWidget class.
            vm.registerLibrary(new N_BOCWidgets(), 0, false);
            // The app starts with no form shown.
            ContainerWidget2.clearAll();
            ContainerWidget2.clearInstance();
            vm.initialize(0, null);
            // Set only after initialize has returned.
            KonyMain.isCoreLibInitialized = true;
            if (KonyMain.debugMode && !KonyMain.skipDebugDialog) {
                KonyMain.postToUiThread(new DebuggerQuestion(vm));
                // Leaves the scripts unloaded; this handler loads them when LOAD_SCRIPTS arrives.
                return;
            }
            loadScripts(vm);
        } else if (msg.what == LOAD_SCRIPTS) {
            loadScripts(vm);
        } else if (msg.what == 1 || msg.what == 7) {
            // Callback messages go to the VM unchanged; the VM unpacks them itself.
            vm.dispatchMessage(msg);
        } else {
            // Handler's default does nothing, so any other what is ignored.
            super.handleMessage(msg);
        }
    }
}
