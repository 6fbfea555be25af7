/*
 * Requests a layout of the tab widget when run, so callers can defer the request by posting it.
 */
package com.solvavo.api.ui;

final class RequestLayoutRunnable implements Runnable {
    private TabWidgetLayout owner;

    RequestLayoutRunnable(TabWidgetLayout tabWidgetLayout) {
        owner = tabWidgetLayout;
    }

    @Override
    public final void run() {
    	owner.requestLayout();
    }
}
