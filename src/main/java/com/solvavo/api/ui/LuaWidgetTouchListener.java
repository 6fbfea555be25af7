/*
 * Touch listener that, in release mode, consumes every event and fires the widget event on
 * ACTION_DOWN; otherwise it returns false and leaves the touch to the view.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

import app.media.AppState;

final class LuaWidgetTouchListener implements View.OnTouchListener {

	private LuaWidget widget;
	
	LuaWidgetTouchListener(LuaWidget widget) {
		this.widget = widget;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if(AppState.isReleaseMode()) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				widget.sendEvent();
			}
			return true;
		}
		return false;
	}
}
