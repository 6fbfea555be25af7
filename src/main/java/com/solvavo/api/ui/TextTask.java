/*
 * Runnable that sets the cell at the stored row index and column key. The value is the string form
 * of args[3], or an empty string when that argument is nil; args needs at least four elements.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;

final class TextTask implements Runnable {
    private Object[] args;
    private int index;
    private String key;
    private ActionBridge owner;

    TextTask(ActionBridge actionBridge, Object[] objArr, int i, String str) {
        this.owner = actionBridge;
        this.args = objArr;
        this.index = i;
        this.key = str;
    }

    @Override
    public final void run() {
        if (this.args[3] != LuaNil.nil) {
            this.owner.dataTable.setCellValue(this.index, this.key, this.args[3].toString());
        } else {
            this.owner.dataTable.setCellValue(this.index, this.key, "");
        }
    }
}
