/*
 * Reports downloaded image data for an image widget. Inside a flex parent it may notify the
 * segment data-change listener. When a download callback is set, it posts that callback to the
 * main handler with the widget, the image key and the form-image flag.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class WidgetDataChangeNotifier implements ViewRegistry.DataChangeListener {
    private Image2Widget widget;

    WidgetDataChangeNotifier(Image2Widget widget) {
        this.widget = widget;
    }

    @Override
    public final void onDataChanged(String imageKey, boolean isDataForFormImage) {
        if (this.widget.isParentTypeFlex()) {
            if (this.widget.segDataChangeListener != null && this.widget.mSegUIWidgetDataChangeHolder == null) {
                LuaTable uiInfo = new LuaTable();
                uiInfo.setTable(LuaWidget.ATTR_WIDGET_LABEL, " ");
                this.widget.segDataChangeListener.onDataChanged(this.widget, this.widget.mSegUIWidgetDataChangeHolder, uiInfo);
            }
        }
        // With no download callback there is nothing to post, so the method returns after the
        // segment notification.
        if (this.widget.downloadCallback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = this.widget.downloadCallback;
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key" + 0, this.widget);
        bundle.putString("key" + 1, imageKey);
        bundle.putBoolean("key" + 2, isDataForFormImage);
        msg.setData(bundle);
        KonyMain.getActContext();
        KonyMain.getMainHandler().sendMessage(msg);
    }
}
