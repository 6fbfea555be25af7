/*
 * Dispatches script calls in the FlexContainer namespace to a FlexLayout2 widget passed as the
 * first argument. execute interns the method name and runs a fixed set of names at once on the
 * calling thread, returning their result. Every other name is wrapped in a FlexContainerCall,
 * handed to KonyMain.postToUiThread, and execute returns null without waiting. callMethod compares
 * names by reference, so it must only receive interned names; FlexContainerCall passes on the name
 * that execute already interned. Numeric arguments are converted through their string form or as
 * Double, then truncated to int.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import app.media.FlexLayout2;

final class FlexContainerLib
implements Library {
    /**
     * FlexContainerCall writes callMethod's return here once a posted call has run; execute itself
     * never reads it.
     */
    Object[] result = null;

    @Override
    public final Object[] execute(String string, Object[] arrobject) {
        // method names are interned so that they can be compared by reference
        String string2 = string.intern();
        // Only these names hand callMethod's value back to the caller, including the arrays from
        // removeAt, widgets and replaceAt and the gesture id. setVisibility, addAll, forceLayout,
        // the scroll calls and setContentOffset fall through to the posted path.
        if (string2 == "add" || string2 == "addAt" || string2 == "remove" || string2 == "removeAt" || string2 == "removeAll" || string2 == "widgets" || string2 == "replaceAt" || string2 == "setDefaultUnit" || string2 == "executeOnParent"
                || string2 == "setGestureRecognizer" || string2 == "addGestureRecognizer" || string2 == "removeGestureRecognizer") {
            return FlexContainerLib.callMethod(string2, arrobject);
        }
        // The posted call runs later, so its return value lands in result and this call reports
        // null.
        KonyMain.postToUiThread(new FlexContainerCall(this, string2, arrobject));
        return null;
    }

    /**
     * Returns null for any name that has no branch here.
     */
    static Object[] callMethod(String string, Object[] arrobject) {
        if (string == "add") {
            ((FlexLayout2)arrobject[0]).addChildren(arrobject);
            return null;
        }
        if (string == "setVisibility") {
            KonyApplication.getLogger().log(0, "WindowsLib", "Setting box visibility");
            // Visibility is true only when the second argument's string form is exactly "true",
            // for example Boolean.TRUE or the string "true"; any other value gives false. A third
            // argument, when present, is passed along as well.
            if (arrobject.length > 2) {
                ((FlexLayout2)arrobject[0]).setVisibility((arrobject[1].toString().equals("true") ? 1 : 0) != 0, arrobject[2]);
                return null;
            }
            ((FlexLayout2)arrobject[0]).setVisibility((arrobject[1].toString().equals("true") ? 1 : 0) != 0);
            return null;
        }
        if (string == "addAt") {
            // The index is read through its string form: 2.0 becomes "2.0", parses to 2.0 and
            // truncates to 2. A non-numeric value makes parseDouble throw NumberFormatException.
            KonyApplication.getLogger().log(0, "WindowsLib", "Add widget = " + arrobject[1] + " at index = " + arrobject[2] + " to FlexContainer = " + ((FlexLayout2)arrobject[0]).getID());
            ((FlexLayout2)arrobject[0]).addChildAt(arrobject[1], (int)Double.parseDouble(arrobject[2].toString()));
            return null;
        }
        if (string == "remove") {
            KonyApplication.getLogger().log(0, "WindowsLib", "Remove widget = " + arrobject[1] + " From FlexContainer = " + ((FlexLayout2)arrobject[0]).getID());
            ((FlexLayout2)arrobject[0]).detachChild(arrobject[1], null);
            return null;
        }
        if (string == "removeAt") {
            KonyApplication.getLogger().log(0, "WindowsLib", "Remove widget at index = " + arrobject[1] + "From FlexContainer = " + ((FlexLayout2)arrobject[0]).getID());
            // Uses the same truncating parse as addAt, and the array that removeChildAt returns is
            // handed back as the result.
            return ((FlexLayout2)arrobject[0]).removeChildAt((int)Double.parseDouble(arrobject[1].toString()));
        }
        if (string == "widgets") {
            KonyApplication.getLogger().log(0, "WindowsLib", "Get widgets() called on FlexContainer = " + ((FlexLayout2)arrobject[0]).getID());
            return ((FlexLayout2)arrobject[0]).copyChildrenTable();
        }
        if (string == "replaceAt") {
            // Returns the array from getChildArray for the widget in arrobject[1] and the
            // truncated index in arrobject[2].
            return ((FlexLayout2)arrobject[0]).getChildArray(arrobject[1], (int)Double.parseDouble(arrobject[2].toString()));
        }
        if (string == "addAll") {
            ((FlexLayout2)arrobject[0]).addChildren(arrobject);
            return null;
        }
        if (string == "removeAll") {
            ((FlexLayout2)arrobject[0]).removeAllChildren();
            return null;
        }
        if (string == "setDefaultUnit") {
            ((FlexLayout2)arrobject[0]).setDefaultUnitSize(arrobject[1]);
            return null;
        }
        if (string == "forceLayout") {
            ((FlexLayout2)arrobject[0]).postTouchRefresh();
            return null;
        }
        if (string == "scrollToBeginning") {
            // The default 3 stays when there is no second argument. It also stays when the second
            // argument is not a Double, because the cast then throws ClassCastException, which is
            // caught. A Double of 1.9 gives 1.
            int n = 3;
            if (arrobject.length == 2) {
                try {
                    n = ((Double)arrobject[1]).intValue();
                }
                catch (Exception exception) {
                    // non-numeric argument: keep the default
                }
            }
            ((FlexLayout2)arrobject[0]).scrollToTop(n);
            return null;
        }
        if (string == "scrollToEnd") {
            // Same default and cast rules as scrollToBeginning.
            int n = 3;
            if (arrobject.length == 2) {
                try {
                    n = ((Double)arrobject[1]).intValue();
                }
                catch (Exception exception) {
                    // non-numeric argument: keep the default
                }
            }
            ((FlexLayout2)arrobject[0]).scrollToBottom(n);
            return null;
        }
        if (string == "scrollToWidget") {
            // A missing third argument is passed as null.
            if (arrobject.length > 2) {
                ((FlexLayout2)arrobject[0]).scrollToWidget(arrobject[1], arrobject[2]);
                return null;
            }
            ((FlexLayout2)arrobject[0]).scrollToWidget(arrobject[1], null);
            return null;
        }
        if (string == "setContentOffset") {
            // A missing third argument is passed as null.
            if (arrobject.length > 2) {
                ((FlexLayout2)arrobject[0]).setContentOffset(arrobject[1], arrobject[2]);
                return null;
            }
            ((FlexLayout2)arrobject[0]).setContentOffset(arrobject[1], null);
            return null;
        }
        if (string == "setGestureRecognizer" || string == "addGestureRecognizer") {
            // (type, config, callback); the id that identifies the recognizer goes back to the script.
            return new Object[]{((FlexLayout2)arrobject[0]).setGestureRecognizer(arrobject[1], arrobject[2], arrobject[3])};
        }
        if (string == "removeGestureRecognizer") {
            ((FlexLayout2)arrobject[0]).removeGestureRecognizer(arrobject[1]);
            return null;
        }
        if (string == "executeOnParent") {
            FlexLayout2 flexLayout = (FlexLayout2)arrobject[0];
            // The whole array, container included, goes to the static invokeControllerFunction.
            FlexLayout2.invokeControllerFunction(arrobject);
            return null;
        }
        return null;
    }

    @Override
    public final Object[] execute(int n, Object[] arrobject) {
        // Numbered calls are not dispatched; every id yields an empty array.
        return new Object[0];
    }

    @Override
    public final String[] getMethods() {
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "FlexContainer";
    }
}
