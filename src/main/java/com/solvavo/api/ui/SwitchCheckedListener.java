/*
 * Records each user toggle of the switch view in the owning SwitchWidget2 and dispatches its
 * onSlide handler. The new state is written to the owner's table as selectedIndex, 0.0 when
 * checked and 1.0 when unchecked. When the owner sits in a flex parent and both a segment listener
 * and holder are set, that change is also forwarded to the listener. If an onSlide handler is
 * stored, the handler is posted to the shared message handler, with the owner and an optional
 * event context in a bundle.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.widget.CompoundButton;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private SwitchWidget2 owner;

    /**
     * constructor
     */
    SwitchCheckedListener(SwitchWidget2 _owner) {
        owner = _owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkboxButton, boolean isChecked) {

        double value;
        // Checked maps to 0.0 and unchecked to 1.0, the same encoding getWidget reads when setting
        // the initial state.
        if (isChecked) {
            value = 0.0;
        }else {
            value = 1.0;
        }
        // setTableWithoutApply skips the property-change path, so the value is not pushed back to
        // the view that just produced it.
        owner.setTableWithoutApply(SwitchWidget2.SELECTED_INDEX, Double.valueOf(value));
        if (owner.isParentTypeFlex()) {
            if (((LuaWidget) owner).segDataChangeListener != null && ((LuaWidget) owner).mSegUIWidgetDataChangeHolder != null) {
                LuaTable modifiedData = new LuaTable();
                modifiedData.setTable(SwitchWidget2.SELECTED_INDEX, value);
                ((LuaWidget) owner).segDataChangeListener.onDataChanged(owner, ((LuaWidget) owner).mSegUIWidgetDataChangeHolder, modifiedData);

            }
        }
        LuaTable optTable = null;
        if (owner.eventContextProvider != null) {
            optTable = owner.eventContextProvider.buildEventContext(owner.eventContextKey, true);
        }
        boolean queued = KonyMain.eventQueueEnabled;
        Object onSwitch = owner.getTable(SwitchWidget2.ON_SLIDE);

        if (onSwitch != LuaNil.nil) {
            if(owner.enableHapticFeedback && ((LuaWidget) owner).widgetView != null) {
                ((LuaWidget) owner).widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
            owner.reportUIEvent("Touch", "Switch_onSlide");
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = onSwitch;
            Bundle bundle = new Bundle(3);
            bundle.putSerializable("key0", owner);
            // key1 is added only when an event context was built, so the bundle may hold just
            // key0.
            if (optTable != null) {
                bundle.putSerializable("key1", optTable);
            }

            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMessageHandler().sendMessage(msg);
        }
    }
}
