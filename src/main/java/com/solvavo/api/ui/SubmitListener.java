/*
 * Relays a map table update to the controller's table-update callback through the main handler,
 * with the controller as the first argument and the updated table as the second.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SubmitListener implements MapLayout.TableListener {
    private BaseWidgetController controller;

    SubmitListener(BaseWidgetController controller2) {
        this.controller = controller2;
    }

    @Override
    public final void onTableUpdated(LuaTable table) {
        Object updateCallback = this.controller.getTable(BaseWidgetController.TABLE_UPDATE_CALLBACK);
        // When no callback is set (the nil sentinel), the update is dropped and no message is
        // posted.
        if (updateCallback != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = updateCallback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key" + 0, this.controller);
            bundle.putSerializable("key" + 1, table);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(message);
        }
    }
}
