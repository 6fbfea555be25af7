/*
 * Runnable that asks its layout for a new layout pass when run.
 */
package com.solvavo.api.ui;

final class LayoutRequester implements Runnable {
    private GestureBoxLayout layout;
    LayoutRequester(GestureBoxLayout view) {
        layout = view;
    }
    public void run() {
        layout.requestLayout();
    }
}
