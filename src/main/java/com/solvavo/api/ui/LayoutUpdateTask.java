/*
 * A Runnable that, when run, calls requestLayout on the held view, so its parent measures it again
 * with its current layout params.
 */
package com.solvavo.api.ui;

import android.view.View;

/**
 * Lays a web view out again once its fixed height has changed (the wrapper's layout params hold
 * the height).
 */
final class LayoutUpdateTask implements Runnable {
    private final View view;

    LayoutUpdateTask(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.requestLayout();
    }
}
