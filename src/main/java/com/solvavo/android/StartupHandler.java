package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.library.KonyLibrary;

/**
 * Main-thread handler for bytecode load results: 99990 marks it loaded, 99991 shows error 611 and
 * exits; in library mode the host learns either outcome (KonyLibrary.notifyInitStatus).
 */
final class StartupHandler extends Handler {
    private StartupInitializer startup;

    StartupHandler(StartupInitializer startup, Looper looper) {
        super(looper);
        this.startup = startup;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 99990) {
            KonyMain.bytecodeLoadState = 1;
            // A library tells its host that it is ready once its scripts have loaded.
            if (StartupInitializer.isLibrary) {
                KonyLibrary.notifyInitStatus(StartupInitializer.successCode, null);
            }
        } else if (msg.what == 99991) {
            if (StartupInitializer.isLibrary) {
                KonyLibrary.notifyInitStatus(StartupInitializer.errorCode, new Exception("Failed to load bytecode"));
            }

            startup.onError(611, "Failed to load bytecode", null);
            // Clears the splash so the error dialog is not shown over a running animation.
            KonyMain.splashView.setAnimation(null);
            KonyMain.splashView.setImageDrawable(null);
            // close the app after the error has been shown for a while
            StartupInitializer.handler.postDelayed(new ExitTask(this), 3000L);

        } else {
            super.handleMessage(msg);
        }
    }
}
