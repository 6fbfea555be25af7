/*
 * On a successful page result, sets the web controller's flag and resets its form content; failed
 * results are ignored.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class WebDialogCallback implements KonyWeb.ErrorListener {
    WebDialogCallback() {
    }

    @Override
    public final void onPageResult(boolean success, LuaTable info) {
        if (success) {
            FormWebController.setFlag(true);
            FormWebController.formContent.reset(null);
        }
    }
}
