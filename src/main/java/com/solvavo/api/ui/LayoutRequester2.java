/*
 * Runnable that requests a new layout pass on the given ItemView when run.
 */
package com.solvavo.api.ui;

final class LayoutRequester2 implements Runnable {

    private ItemView view;

    LayoutRequester2(ItemView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.requestLayout();
    }
}
