/*
 * Notifies a script callback once the map has loaded by posting it to the main handler, with the
 * controller as its only argument under key0. Nothing is sent when no callback is stored.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class CompleteListener implements MapLayout.MapLoadedListener {
    private BaseWidgetController controller;

    CompleteListener(BaseWidgetController controller2) {
        this.controller = controller2;
    }

    @Override
    public final void onReady() {
        Object readyCallback = this.controller.getTable(BaseWidgetController.READY_CALLBACK);
        // The nil sentinel, not Java null, marks an unset callback.
        if (readyCallback != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = readyCallback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key" + 0, this.controller);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(message);
        }
    }
}
