/*
 * Animation-end listener that reaches the widget through its pre-draw listener and visibility
 * runner, and applies a pending hide (visible false) once the animation finishes in
 * KONY_WIDGET_RESTORE state.
 */
package com.solvavo.api.ui;

import runtime.AnimationListener;

final class LuaWidgetAnimationListener implements AnimationListener {

	private LuaWidgetPreDrawListener parent;

	LuaWidgetAnimationListener(LuaWidgetPreDrawListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onAnimationEnd() {
		if((parent.parent.widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE)  && !parent.parent.visible){
			parent.parent.widget.setVisibility(parent.parent.visible);
		}
	}
}
