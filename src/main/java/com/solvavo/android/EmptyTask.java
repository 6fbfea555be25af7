/*
 * A Runnable whose run does nothing; loadProperties starts it on a new thread before reading
 * properties.
 */
package com.solvavo.android;

final class EmptyTask implements Runnable {
    private StartupInitializer startup;

    EmptyTask(StartupInitializer startup) {
        this.startup = startup;
    }

    @Override
    public final void run() {
        //do nothing
    }
}
