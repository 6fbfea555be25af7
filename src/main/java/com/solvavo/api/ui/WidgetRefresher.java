/*
 * Runnable that asks the web controller's static form content for its widget.
 */
package com.solvavo.api.ui;

final class WidgetRefresher implements Runnable {
    WidgetRefresher() {
    }

    @Override
    public final void run() {
        FormWebController.formContent.getWidget();
    }
}
