/*
 * Runnable that removes the row at the stored index from the owner's data grid.
 */
package com.solvavo.api.ui;

final class IndexTask implements Runnable {
    private int index;
    private ActionBridge owner;

    IndexTask(ActionBridge actionBridge, int i) {
        this.owner = actionBridge;
        this.index = i;
    }

    @Override
    public final void run() {
        this.owner.dataTable.removeRow(this.index);
    }
}
