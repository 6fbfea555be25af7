/*
 * Carries a method name and its arguments to a BoxLib; when run, it stores what BoxLib.access$3000
 * returns for them in that BoxLib's result field.
 */
package com.solvavo.api;

final class BoxCall
implements Runnable {
    private BoxLib target;
    private String name;
    private Object[] params;

    BoxCall(BoxLib BoxLib2, String string, Object[] arrobject) {
        this.target = BoxLib2;
        this.name = string;
        this.params = arrobject;
    }

    @Override
    public final void run() {
        BoxLib boxLib = this.target;
        boxLib.result = BoxLib.access$3000(boxLib, this.name, this.params);
    }
}
