/*
 * Runnable that calls showOnUiThread on the given BottomSheetWidget when run.
 */
package com.solvavo.api.ui;

final class DelayedRunnable implements Runnable {

    private BottomSheetWidget task;

    DelayedRunnable(BottomSheetWidget task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.showOnUiThread();
    }
}
