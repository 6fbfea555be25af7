/*
 * Sends script calls under "voltmx.ui.BottomSheet" to the BottomSheetWidget given as args[0]. No
 * argument is checked first: a missing or wrong-typed widget fails with a Java exception rather
 * than a LuaError.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BottomSheetWidget;
import com.solvavo.libintf.JSLibrary;

public final class BottomSheetLibrary extends JSLibrary {

    private static String methodNames[] = {
            "show",
            "setState",
            "setLayout",
            "dismiss",
            "destroy"
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(final String name, final Object[] args) {
        final String nsname = name.intern();
        BottomSheetWidget widget = null;

        if (nsname == "show") {
            widget = ((BottomSheetWidget) args[0]);
            widget.showAsync();
        } else if (nsname == "setState") {
            widget = ((BottomSheetWidget) args[0]);
            // args[1] is passed on as is; a call with only the widget throws
            // ArrayIndexOutOfBoundsException.
            widget.setSheetState(args[1]);
        } else if (nsname == "dismiss") {
            widget = ((BottomSheetWidget) args[0]);
            widget.hideSheet();
        } else if (nsname == "destroy") {
            widget = ((BottomSheetWidget) args[0]);
            widget.requestDismiss();
        }

        // Names not matched above also reach this line, so every call returns null.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.BottomSheet";
    }
}
