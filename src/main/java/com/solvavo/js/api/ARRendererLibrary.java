/*
 * Connects script calls in the "voltmx.ui.ARRenderer" namespace to the ARWidget passed as the
 * first argument. execute picks a branch by method name and checks the other arguments. On bad
 * input it throws LuaError and leaves the widget untouched, otherwise it makes one widget call.
 * Every branch ends at the same return null, so no value goes back to the script.
 */
package com.solvavo.js.api;

import app.media.ARWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ARRendererLibrary extends JSLibrary {

    /**
     * The names execute handles; keep the two in step when adding a method.
     */
    private static String methodNames[] = {
            "add",
            "remove",
            "startRendering",
            "stopRendering",
            "startARImageDetection",
            "stopARImageDetection",
            "hostCloudAnchor",
            "resolveCloudAnchor"
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(final String name, final Object[] args) {
        // Interning lets the == checks below match the string literals, which Java interns. A name
        // that is not one of these eight falls through to return null with no error.
        final String nsname = name.intern();
        if (nsname == "add") {
            // Only args[1] is type-checked. args[0] is cast to ARWidget at 48 without a check, so
            // a non-widget there fails with ClassCastException rather than LuaError.
            if (args.length < 2 || !(args[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
            }
            // Only the first entry of the table's list is used. For example, a list holding one
            // params table gives size 1, and get(0) returns that table.
            if (((LuaTable) args[1]).list.size() <= 0) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
            }
            Object parms =  ((LuaTable) args[1]).list.get(0);
            // A nil first entry is rejected here. A non-nil entry that is not a LuaTable passes
            // this check and fails at the cast on 49.
            if (parms == LuaNil.nil) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method",100);
            }
            ARWidget widget = (ARWidget)args[0];
            widget.startDetection((LuaTable) parms);
        }
        else if (nsname == "remove") {
            // Unlike add, this branch does not check the list's size and passes the whole table to
            // the widget.
            if (args.length < 2 || !(args[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.remove method", 100);
            }
            ARWidget widget = (ARWidget)args[0];
            widget.startSession((LuaTable) args[1]);
        }
        else if (nsname == "startRendering") {
            // Only the widget is needed and any further arguments are ignored. A missing widget
            // raises code 101, while the branches that check types use 100.
            if(args.length > 0) {
                ARWidget widget = (ARWidget)args[0];
                widget.resume();
            } else {
                throw new LuaError("Invalid number of arguments to arRenderer.startRendering method",101);
            }
        }
        else if (nsname == "stopRendering"){
            if(args.length > 0) {
                ARWidget widget = (ARWidget)args[0];
                widget.pause();
            } else {
                throw new LuaError("Invalid number of arguments to arRenderer.stopRendering method",101);
            }
        }else if(nsname == "startARImageDetection"){
            // Three arguments are required: the widget, a LuaTable and a Function callback.
            if ((args.length < 3) ||(!(args[1] instanceof LuaTable)) || !(args[2] instanceof Function)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.startARImageDetection method", 100);
            }
            // The list itself, not its first entry, is handed to the widget together with the
            // callback, so every entry of the table reaches setListener.
            Vector list = ((LuaTable) args[1]).list;
            if (list.size() <= 0) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.startARImageDetection method", 100);
            }
            ARWidget widget = (ARWidget)args[0];
            widget.setListener(list, (Function)args[2]);
        }
        else if(nsname == "stopARImageDetection"){
            // Same rule as startRendering: the widget alone is enough and any further arguments
            // are ignored.
            if(args.length > 0) {
                ARWidget widget = (ARWidget)args[0];
                widget.reset();
            } else {
                throw new LuaError("Invalid number of arguments to arRenderer.stopARImageDetection method",101);
            }
        }else if (nsname == "hostCloudAnchor") {
            // Validated the same way as add: args[1] must be a table whose first list entry is
            // present and not nil.
            if (args.length < 2 || !(args[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);
            }
            if (((LuaTable) args[1]).list.size() <= 0) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);
            }
            Object parms =  ((LuaTable) args[1]).list.get(0);
            if (parms == LuaNil.nil) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method",100);
            }
            ARWidget widget = (ARWidget)args[0];
            widget.addAnchors((LuaTable) parms);
        }
        else if (nsname == "resolveCloudAnchor") {
            // Same three checks as hostCloudAnchor; the first list entry goes to removeAnchors.
            if (args.length < 2 || !(args[1] instanceof LuaTable)) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
            }
            if (((LuaTable) args[1]).list.size() <= 0) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
            }
            Object parms =  ((LuaTable) args[1]).list.get(0);
            if (parms == LuaNil.nil) {
                throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method",100);
            }
            ARWidget widget = (ARWidget)args[0];
            widget.removeAnchors((LuaTable) parms);
        }
        // Every branch that does not throw ends here, so scripts always get null back from these
        // methods.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.ui.ARRenderer";
    }
}
