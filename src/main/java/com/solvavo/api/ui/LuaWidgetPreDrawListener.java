/*
 * One-shot pre-draw hook installed by the visibility runner. On the next frame it starts the
 * animation described by the runner's table and passes an end listener that applies any pending
 * hide.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

final class LuaWidgetPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final LuaWidgetVisibilityRunner parent;

	LuaWidgetPreDrawListener(LuaWidgetVisibilityRunner parent) {
		this.parent = parent;
	}
	
	@Override
	public final boolean onPreDraw() {
		if (parent.widget.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			// Returning false cancels this frame's draw; in KONY_WIDGET_BACKUP the listener stays
			// registered and cancels again on the next frame.
			return false;
		}
		parent.widget.setAnimationNow((LuaTable) parent.table, new LuaWidgetAnimationListener(this));
		// The listener is removed only in KONY_WIDGET_RESTORE; in any other state it fires again
		// on the next frame.
		if(parent.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)parent.widget.getWidget().getViewTreeObserver().removeOnPreDrawListener(this);
		return false;
	}
}
