/*
 * Stores the table delivered by a map action under the controller's config key, then sets the
 * controller's flag to true.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class ConfigListener implements MapLayout.ActionListener {
    private BaseWidgetController controller;

    ConfigListener(BaseWidgetController controller2) {
        this.controller = controller2;
    }

    @Override
    public final void onAction(LuaTable config) {
        this.controller.setTable(BaseWidgetController.CONFIG_TABLE_KEY, config);
        BaseWidgetController.setFlag(this.controller, Boolean.valueOf(true));
    }
}
