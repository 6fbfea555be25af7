/*
 * Exposes voltmx.ui.textbox2 but forwards only setSelection and getSelection to a static text box
 * library that is created on first construction. Any other name returns null without reaching the
 * delegate.
 */
package com.solvavo.js.api;

import com.solvavo.api.WindowsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class TextBox2Lib extends JSLibrary {

    private static Library delegate;

    public TextBox2Lib() {
        // Only the first instance builds the delegate; later constructions reuse it.
        if (delegate != null) return;
        delegate = WindowsLibrary.createTextBoxLib();

    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.textbox2";
    }

    @Override
    public final Object[] execute(String name, Object[] param) {
        name = name.intern();
        // Interning lets == match the name against the literals.
        if (name == "setSelection") {
            return delegate.execute("setSelection", param);
        }
        if (name == "getSelection") {
            return delegate.execute("getSelection", param);
        }
        return null;
    }
}
