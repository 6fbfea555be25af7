/*
 * Keeps a selector's selection properties in step with its radio group and fires the change
 * callback. On every check change it writes the selection table and the checked item's key. The
 * callback is posted to the main handler only for a real check (id not -1) and only while
 * callbacks are not suppressed.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    private SelectorWidget selector;

    RadioCheckListener(SelectorWidget selector2) {
        this.selector = selector2;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        LuaTable seleted = SelectorWidget.getSelectionTable(this.selector);
        KonyRadioGroup.RadioItem item = this.selector.radioGroup.getCheckedItem();
        // These properties are updated even when the group is cleared, in which case the selected
        // key is set to null.
        SelectorWidget.setProperty(this.selector, SelectorWidget.SELECTION_KEY, seleted);
        SelectorWidget.setProperty(this.selector, SelectorWidget.SELECTED_KEY, item != null ? item.key : null);
        // RadioGroup reports -1 when the check is cleared, so clearing the check posts no
        // callback.
        if (checkedId != -1) {
            boolean debugLogging = KonyMain.debugMode;
            if (!this.selector.suppressCallback) {
                Object callback = this.selector.getTable(SelectorWidget.CHANGE_CALLBACK);
                if (callback != LuaNil.nil) {
                    boolean z = this.selector.enableHapticFeedback && ((LuaWidget) selector).widgetView != null;
                    if (z) {
                        ((LuaWidget) selector).widgetView.performHapticFeedback(0);
                    }
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = callback;
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("key" + 0, this.selector);
                    msg.setData(bundle);
                    KonyMain.getActContext();
                    KonyMain.getMainHandler().sendMessage(msg);
                }
            }
        }
    }
}
