/*
 * Ends the process by finishing the KonyMain returned by getActivityContext, if there is one, and
 * then calling System.exit(0); StartupHandler posts it three seconds after a bytecode load
 * failure.
 */
package com.solvavo.android;

final class ExitTask implements Runnable {
    private StartupHandler handler;

    ExitTask(StartupHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        KonyMain main = KonyMain.getActivityContext();
        if (main != null) {
            main.finish();
        }
        System.exit(0);
    }
}
