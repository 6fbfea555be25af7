/*
 * Runnable that calls sync on the web controller's static form content.
 */
package com.solvavo.api.ui;

final class WidgetSynchronizer implements Runnable {
    WidgetSynchronizer() {
    }

    @Override
    public final void run() {
        FormWebController.formContent.sync();
    }
}
