/*
 * Background step of a protected build's startup. It loads the native libraries, then returns
 * control to the main looper by posting a RootCheckTask, which decides whether the app may start.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

final class NativeLibLoader implements Runnable {

    final StartupInitializer startup;


    NativeLibLoader(StartupInitializer startup) {
        this.startup = startup;
    }

    @Override
    public final void run() {

        // init starts this task only when BUILD is "protected", so the property is non-null here.
        if (StartupInitializer.properties.getProperty("BUILD").equals("protected")) {
            System.loadLibrary("c++_shared");
            System.loadLibrary("konyjsvm");
        }
        KonyApplication.isDeviceCompromised();
        KonyApplication.isDeviceCompromised();
        Handler rootHandler = new Handler(Looper.getMainLooper());
        rootHandler.post(new RootCheckTask(this));
    }
}
