/*
 * A Runnable that TextBoxLib.execute hands to KonyMain.postToUiThread for names other than
 * setSelection and getSelection. Running it stores what TextBoxLib.callMethod returns in the
 * library's result field.
 */
package com.solvavo.api;

final class TextBoxCall
implements Runnable {
    private TextBoxLib target;
    private String name;
    private Object[] params;

    TextBoxCall(TextBoxLib textBoxLib, String string, Object[] arrobject) {
        this.target = textBoxLib;
        this.name = string;
        this.params = arrobject;
    }

    @Override
    public final void run() {
        TextBoxLib textBoxLib = this.target;
        textBoxLib.result = TextBoxLib.callMethod(this.name, this.params);
    }
}
