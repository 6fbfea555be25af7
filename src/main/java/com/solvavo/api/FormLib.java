/*
 * Dispatches form calls with == on the name, so the caller must pass interned names or no branch
 * matches. Every call is logged with the form's id before it acts.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Popup;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.List;

/**
 * Library for the form's methods; args[0] is always the form. Runs on the calling (script) thread:
 * the form posts its view work to the UI thread itself.
 */
final class FormLib implements Library {

    @Override
    public final Object[] execute(String name, Object[] args) {
        // A non-form args[0] fails here with a ClassCastException, before anything is logged.
        ContainerWidget2 form = (ContainerWidget2) args[0];
        KonyApplication.getLogger().log(0, "WindowsLib", "Form " + form.getID() + "." + name);
        if (name == "show") {
            form.show();
        } else if (name == "destroy") {
            form.destroy();
        } else if (name == "dismiss" && form instanceof Popup) {
            ((Popup) form).dismiss();
        } else if (name == "add") {
            form.add(args);
        } else if (name == "addAt") {
            // The index may be any value whose text parses as a number; the cast truncates, so
            // "2.9" becomes 2.
            form.addAt(args[1], (int) Double.parseDouble(args[2].toString()));
        } else if (name == "remove") {
            form.remove(args[1]);
        } else if (name == "removeAt") {
            List<LuaWidget> widgets = form.widgets;
            int index = (int) Double.parseDouble(args[1].toString());
            // Out-of-range indexes are ignored; for example, with 2 widgets removeAt(2) does
            // nothing.
            if (index >= 0 && index < widgets.size()) {
                form.remove(widgets.get(index));
            }
        } else if (name == "removeAll") {
            // Takes the first widget until the list is empty, so the loop ends only because each
            // remove shrinks form.widgets.
            while (!form.widgets.isEmpty()) {
                form.remove(form.widgets.get(0));
            }
        } else if (name == "widgets") {
            // A new table in the form's order; changing it does not add or remove the form's
            // children.
            LuaTable list = new LuaTable(form.widgets.size(), 0);
            for (LuaWidget widget : form.widgets) {
                list.add(widget);
            }
            return new Object[]{list};
        }
        return null;
    }

    @Override
    public final Object[] execute(int index, Object[] args) {
        return new Object[0];
    }

    @Override
    public final String[] getMethods() {
        // No list of method names is given.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "Form";
    }
}
