/*
 * Carries a method name and its arguments to a ListLib; when run, it stores what
 * ListLib.access$3000 returns for them in that ListLib's result field.
 */
package com.solvavo.api;

final class ListCall
implements Runnable {
    private ListLib target;
    private String name;
    private Object[] params;

    ListCall(ListLib listLib, String string, Object[] arrobject) {
        this.target = listLib;
        this.name = string;
        this.params = arrobject;
    }

    @Override
    public final void run() {
        ListLib listLib = this.target;
        listLib.result = ListLib.access$3000(listLib, this.name, this.params);
    }
}
