/*
 * Reacts to a picker selection. It first records the index and item on the container. If a
 * selection callback is set, it gives optional haptic feedback and posts the callback to the
 * message handler with the container, the index and the item key.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;

final class IndexSelectListener implements PickerView.PickerListener {
    private PickerView2 container;

    IndexSelectListener(PickerView2 container2) {
        this.container = container2;
    }

    @Override
    public final void onSelect(int index, PickerView.PickerItem item) {
        Serializable selectedKey;
        this.container.recordSelection(index, item);
        // A missing item key becomes the nil sentinel, so the callback always receives a third
        // argument.
        if (item.key != null) {
            selectedKey = item.key;
        } else {
            selectedKey = LuaNil.nil;
        }
        boolean debugLogging = KonyMain.debugMode;
        Object callback = this.container.getTable(PickerView2.onSelectionKey);
        if (callback != LuaNil.nil) {
            if (this.container.enableHapticFeedback && ((LuaWidget) this.container).widgetView != null) {
                ((LuaWidget) this.container).widgetView.performHapticFeedback(0);
            }
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key" + 0, this.container);
            // The index is boxed as a Double, so selecting row 3 passes 3.0 to the callback.
            bundle.putSerializable("key" + 1, new Double((double) index));
            bundle.putSerializable("key" + 2, selectedKey);
            message.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMessageHandler().sendMessage(message);
        }
    }
}
