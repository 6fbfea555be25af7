/*
 * Forwards map camera changes to a script callback stored on the controller by posting a message
 * to the main handler rather than calling the callback directly.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class ChangeListener implements MapLayout.CameraListener {
    private BaseWidgetController controller;

    ChangeListener(BaseWidgetController controller2) {
        this.controller = controller2;
    }

    @Override
    public final void onCameraChanged(LuaTable params) {
        Object cameraCallback = this.controller.getTable(BaseWidgetController.CAMERA_CHANGE_CALLBACK);
        // When no callback is registered (the nil sentinel), the event is dropped.
        if (cameraCallback != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = cameraCallback;
            // Arguments are passed by position: key0 holds the controller and key1 the camera
            // parameters.
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key" + 0, this.controller);
            bundle.putSerializable("key" + 1, params);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(message);
        }
    }
}
