/*
 * Posted task that requests a new layout of the widget's view, but only while widgetState equals
 * KONY_WIDGET_RESTORE.
 */
package com.solvavo.api.ui;

final class LuaWidgetLayoutRunner implements Runnable {

	private LuaWidget widget;
	
	LuaWidgetLayoutRunner(LuaWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public final void run() {
		if(widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) widget.getWidget().requestLayout();
	}
}
