/*
 * Starts a visibility change. A show is applied at once, then the next pre-draw starts the
 * animation; a hide is applied only when that animation ends, through LuaWidgetAnimationListener.
 */
package com.solvavo.api.ui;

final class LuaWidgetVisibilityRunner implements Runnable {

	final LuaWidget widget;
	
	final boolean visible;
	
	final Object table;

	LuaWidgetVisibilityRunner(LuaWidget lw, boolean visible, Object table) {
		this.widget = lw;
		this.visible = visible;
		this.table = table;
	}

	@Override
	public final void run() {
		// In KONY_WIDGET_BACKUP nothing is changed and no listener is added.
		if (widget.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			return;
		}
		if(visible) widget.setVisibility(visible);
		widget.getWidget().getViewTreeObserver().addOnPreDrawListener(new LuaWidgetPreDrawListener(this));
		// The layout request schedules a traversal, so the pre-draw listener gets a frame to fire
		// on.
		if((widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)) widget.getWidget().requestLayout();
	}
	
}
