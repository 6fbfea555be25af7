/*
 * Measures a widget that sits inside a flex parent and writes its width and height, in dp, into a
 * Lua table. The requested width and height come from the value table, are resolved to pixels
 * against the parent's content size, and become measure specs. Grid hosts skip measuring and
 * report their own flex size instead. The task does nothing unless state is KONY_WIDGET_RESTORE
 * and the parent is flex, and it leaves the table unchanged when value is not a table.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.media.DataGridHost;
import app.media.FlexLayout;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

final class LuaWidgetMeasureRunner implements Runnable {

	private LuaWidget widget;
	
	private Object value;
	
	private LuaTable table;
	
	LuaWidgetMeasureRunner(LuaWidget widget, Object value, LuaTable table) {
		this.widget = widget;
		this.value = value;
		this.table = table;
	}

	@Override
	public final void run() {
		
		if (widget.state == LuaWidget.KONY_WIDGET_RESTORE && widget.isParentTypeFlex()) {
			if((value instanceof LuaTable)) {
				int width = 0;
				int widthMode = 0;
				int height = 0;
				int heightMode = 0;
				
				LuaTable flexParams = (LuaTable)value;
				Object wm = flexParams.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
				// The cast below requires a Double here; any other non-null type throws
				// ClassCastException.
				wm = CommonUtil.convertToType(wm, 1);
				Object hm = flexParams.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
				hm = CommonUtil.convertToType(hm, 1);
				// A missing value or Double.MAX_VALUE leaves size 0 with mode 0, which is
				// MeasureSpec.UNSPECIFIED, so the view picks its own size.
				if (wm != null && ((Double) wm).doubleValue() != Double.MAX_VALUE) {
					width = (int) FlexLayout.FlexMath.toPixels(FlexLayout.FlexMath.parseDimension(wm), ((FlexLayout) widget.parentWidget.getWidget()).getLayoutContext(), ((FlexLayout) widget.parentWidget.getWidget()).getContentWidth());
					// A resolved size of 0 gives EXACTLY 0, and any other size caps the view, e.g.
					// 200px becomes AT_MOST 200.
					widthMode = (width == 0)? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
				}
				if (hm != null && ((Double) hm).doubleValue() != Double.MAX_VALUE) {
					height = (int) FlexLayout.FlexMath.toPixels(FlexLayout.FlexMath.parseDimension(hm), ((FlexLayout) widget.parentWidget.getWidget()).getLayoutContext(), ((FlexLayout) widget.parentWidget.getWidget()).getContentHeight());
					heightMode = (height == 0)? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
				}
				int widthMS = View.MeasureSpec.makeMeasureSpec(width, widthMode);
				int heightMS = View.MeasureSpec.makeMeasureSpec(height, heightMode);
			    int resMeasuredWidth = 0;
				int resMeasuredHeight = 0;
				
				// Grid hosts are not measured; their flex width and height are converted to pixels
				// directly against the parent's content size.
				if (widget.getWidget() instanceof DataGridHost) {
					resMeasuredWidth = (int) FlexLayout.FlexMath.toPixels(((DataGridHost)widget.getWidget()).getFlexWidth(), ((FlexLayout) widget.parentWidget.getWidget()).getLayoutContext(), ((FlexLayout) widget.parentWidget.getWidget()).getContentWidth());
					resMeasuredHeight = (int) FlexLayout.FlexMath.toPixels(((DataGridHost)widget.getWidget()).getFlexHeight(), ((FlexLayout) widget.parentWidget.getWidget()).getLayoutContext(), ((FlexLayout) widget.parentWidget.getWidget()).getContentHeight());
				}
				else {
					View widthView = (View)widget.getWidget();
					// measure() only fills the measured width and height read next; it does not
					// lay out the view.
					widthView.measure(widthMS, heightMS);
					resMeasuredWidth = widthView.getMeasuredWidth();
			        resMeasuredHeight = widthView.getMeasuredHeight();
				}

				// Pixel results are converted to dp and stored under the same width and height
				// keys that were read from value.
				table.setTable(LuaWidget.ATTR_WIDGET_WIDTH, CommonUtil.pxToDp(resMeasuredWidth));
				table.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, CommonUtil.pxToDp(resMeasuredHeight));
			}
		}
	}
}
