/*
 * Turns a link action on a widget holder into a script event. It gathers segment row data when the
 * widget belongs to a segment, then packs the widget, link id, an href table and the row data into
 * a message bundle. That message is sent to the app's action handler. When no action event is set,
 * the link data goes straight to handleLink.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

final class WidgetEventSender implements LinkTextView.ActionListener {

    private WidgetHolder widget;

    WidgetEventSender(WidgetHolder holder) {
        widget = holder;
    }

    @Override
    public final void onAction(View v, String id, String data) {
        LuaTable data2 = null;
        if (widget.segmentDataSource != null) {
            data2 = widget.segmentDataSource.getRowData(widget.segmentRowHolder, true);
        }
        Object function = widget.getTable(WidgetHolder.actionEventKey);
        if (function != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = function;
            Bundle bundle = new Bundle();
            bundle.putSerializable("key0", widget);
            bundle.putString("key1", id);
            Serializable href = null;
            if (data != null) {
                LuaTable hrefTable = new LuaTable(2, 0);
                href = hrefTable;
                hrefTable.setTable("href", data);
            }
            // The third entry is nil when no link data came; otherwise it is a table whose href
            // field holds the data.
            bundle.putSerializable("key2", data == null ? LuaNil.nil : href);
            // Row data is added only for a widget inside a segment.
            if (data2 != null) {
                bundle.putSerializable("key3", data2);
            }
            msg.setData(bundle);
            KonyMain.getActContext();
            KonyMain.getActionHandler().sendMessage(msg);
        } else {
            // No event handler is set, so the link is handled directly.
            KonyMain.handleLink(data);
        }
    }
}
