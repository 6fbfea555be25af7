/*
 * Runnable that removes all rows from the owner's data grid.
 */
package com.solvavo.api.ui;

final class FlushTask implements Runnable {
    private ActionBridge owner;

    FlushTask(ActionBridge actionBridge) {
        this.owner = actionBridge;
    }

    @Override
    public final void run() {
        this.owner.dataTable.clearRows();
    }
}
