/*
 * Dispatches script calls in the textbox2 namespace to a TextBoxWidget given as the first
 * argument. setSelection and getSelection run on the calling thread, and their return is stored in
 * result and returned. Any other name is posted through a TextBoxCall, and execute returns result
 * as it stands without waiting.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

final class TextBoxLib
implements Library {
    Object[] result = null;

    @Override
    public final Object[] execute(String string, Object[] arrobject) {
        // method names are interned so that they can be compared by reference
        String string2 = string.intern();
        if (string2 == "setSelection" || string2 == "getSelection") {
            this.result = TextBoxLib.callMethod(string2, arrobject);
            return this.result;
        }
        KonyMain.postToUiThread(new TextBoxCall(this, string2, arrobject));
        return this.result;
    }

    static Object[] callMethod(String string, Object[] arrobject) {
        if (string == "setSelection") {
            // setSelection needs at least two elements with a widget first, receives the whole
            // array, and returns null.
            if (arrobject == null || arrobject.length < 2 || !(arrobject[0] instanceof TextBoxWidget)) throw new LuaError("Invalid number of arguments or invalid type of arguments to setSelection API ", 11001);
            ((TextBoxWidget)arrobject[0]).setSelection(arrobject);
            return null;
        }
        // Any name other than these two returns null, so once a posted call runs it leaves result
        // null.
        if (string != "getSelection") return null;
        {
            if (!(arrobject[0] instanceof TextBoxWidget)) return null;
            return new Object[]{((TextBoxWidget)arrobject[0]).getSelection()};
        }
    }

    @Override
    public final String[] getMethods() {
        return new String[]{"setSelection", "getSelection"};
    }

    @Override
    public final Object[] execute(int n, Object[] arrobject) {
        return new Object[0];
    }

    @Override
    public final String getNameSpace() {
        return "textbox2";
    }
}
