/*
 * Forwards each touch event to every registered touch-target view of the widget. On up or cancel
 * it skips forwarding and instead reports the drag as ended through the drag table and listener.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.media.TouchListener;

final class LuaWidgetTouchDispatcher implements TouchListener {

	private LuaWidget widget;
	
	LuaWidgetTouchDispatcher(LuaWidget widget) {
		super();
		this.widget = widget;
	}
	
	@Override
	public final void dispatchTouch(MotionEvent m) {
		int sz = widget.touchTargets.size();
		// The up/cancel branch runs once per target, so with three targets the drag listener is
		// called three times.
		for (int i = 0; i < sz; i ++) {
			if (m.getAction() != MotionEvent.ACTION_UP && m.getAction() != MotionEvent.ACTION_CANCEL) {
				if (m.getAction() == MotionEvent.ACTION_DOWN) {
					// On ACTION_DOWN, prevWidget is replaced by the widget's active widget, but
					// only if one is already set.
					if(LuaWidget.prevWidget != null)
						LuaWidget.prevWidget = widget.getActiveWidget(LuaWidget.prevWidget);
				}
				(widget.touchTargets.elementAt(i)).touchView.onTouchEvent(m);
			} else {
				if(widget.dragTable != null) {
					widget.dragTable.setTable("gestureState", 3);
					if(widget.dragListener != null) widget.dragListener.onDrag(widget, widget.dragTable);
				}
			}
		}
	}
}
