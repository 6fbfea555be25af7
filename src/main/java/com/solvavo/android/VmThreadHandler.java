package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * The VM thread's handler: message 0 starts the VM and runs the app's scripts; callback messages
 * (what 1 or 7) run their Function.
 */
final class VmThreadHandler extends Handler {
    private final StartupInitializer.LooperThread thread;

    VmThreadHandler(StartupInitializer.LooperThread thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public void handleMessage(Message msg) {
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        if (msg.what == 0) {
            // The app starts with no form shown.
            ContainerWidget2.clearAll();
            ContainerWidget2.clearInstance();
            vm.initialize(0, null);
            KonyMain.isCoreLibInitialized = true;
            vm.loadAppScripts();
            StartupInitializer.handler.sendEmptyMessage(99990);
        } else if (msg.what == 1 || msg.what == 7) {
            vm.dispatchMessage(msg);
        } else {
            super.handleMessage(msg);
        }
    }
}
