/*
 * A Runnable that FlexContainerLib.execute hands to KonyMain.postToUiThread for names it does not
 * run directly. Running it calls FlexContainerLib.callMethod and stores the returned array in that
 * library's result field.
 */
package com.solvavo.api;

final class FlexContainerCall
implements Runnable {
    private FlexContainerLib target;
    private String name;
    private Object[] params;

    FlexContainerCall(FlexContainerLib flexContainerLib, String string, Object[] arrobject) {
        this.target = flexContainerLib;
        this.name = string;
        this.params = arrobject;
    }

    @Override
    public final void run() {
        FlexContainerLib flexContainerLib = this.target;
        flexContainerLib.result = FlexContainerLib.callMethod(this.name, this.params);
    }
}
