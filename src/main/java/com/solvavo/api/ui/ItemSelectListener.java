/*
 * Handles list box item selection for an item widget in three steps. Inside a flex parent it
 * informs the segment data-change listener. It resolves the row's data context when a data source
 * exists. It then posts the select callback to the main handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class ItemSelectListener implements ListBoxWidget.ItemSelectListener {
    private ItemWidget widget;

    ItemSelectListener(ItemWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onItemSelected(ListBoxWidget source, ListBoxWidget.ListItem item) {
        LuaTable uiDataItem;
        // The segment listener is told only when all three conditions hold, and it receives a
        // one-entry table holding the selected item's key.
        if (this.widget.isParentTypeFlex() && this.widget.segDataChangeListener != null && this.widget.mSegUIWidgetDataChangeHolder != null) {
            LuaTable uiInfo = new LuaTable();
            uiInfo.setTable(ItemWidget.ITEM_KEY_FIELD, item.key);
            this.widget.segDataChangeListener.onDataChanged(this.widget, this.widget.mSegUIWidgetDataChangeHolder, uiInfo);
        }
        // Without a data source the bundle carries only the widget, so the callback sees one
        // argument.
        if (this.widget.dataSource != null) {
            uiDataItem = this.widget.dataSource.getRowContext((ContainerWidget) this.widget.dataContext, true);
        } else {
            uiDataItem = null;
        }
        boolean debugLogging = KonyMain.debugMode;
        Object callback = this.widget.getTable(ItemWidget.ON_SELECT_CALLBACK);
        // The callback is skipped when it is nil or when the list box reports no selected items,
        // so an event that leaves the selection empty posts nothing.
        if (!(callback == LuaNil.nil || this.widget.listBox.getSelectedItems().isEmpty())) {
            if (this.widget.enableHapticFeedback && ((LuaWidget) this.widget).widgetView != null) {
                ((LuaWidget) this.widget).widgetView.performHapticFeedback(0);
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key" + 0, this.widget);
            if (uiDataItem != null) {
                bundle.putSerializable("key" + 1, uiDataItem);
            }
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }
}
