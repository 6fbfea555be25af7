/*
 * Click handler for a widget holder: when the widget sits in a segment row, each click asks the
 * segment's data source for that row's data.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class WidgetClickListener implements View.OnClickListener {

    private WidgetHolder widget;

    WidgetClickListener(WidgetHolder holder) {
        widget = holder;
    }

    @Override
    public final void onClick(View v) {
        if (widget.segmentDataSource != null) {
            widget.segmentDataSource.getRowData(widget.segmentRowHolder, true);
        }
        boolean z = KonyMain.clickEventsEnabled;
    }
}
