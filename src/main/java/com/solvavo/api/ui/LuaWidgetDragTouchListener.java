/*
 * Touch listener that feeds raw touch events into the widget's drag handling, deciding by app mode
 * whether to consume the event, pass it on, or handle it and let the view see it too.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.media.AppState;

final class LuaWidgetDragTouchListener implements View.OnTouchListener {
	private LuaWidget widget;
	
	LuaWidgetDragTouchListener(LuaWidget widget) {
		this.widget = widget;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// In release mode, only ACTION_DOWN fires the widget event, and every event is consumed.
		if(AppState.isReleaseMode()) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				widget.sendEvent();
			}
			return true;
		}
		else if (AppState.isLazyDragHandling() && !widget.hasDragEvents()) {
			// Under lazy drag handling, a widget without drag events leaves the touch entirely to
			// the view.
			return false;
		}
		else if (widget.isImageViewOverlayWidget) {
			// Overlay widgets skip ACTION_CANCEL and never consume, so the view beneath still gets
			// each event.
			if(event.getAction() != MotionEvent.ACTION_CANCEL) 
				widget.handleDragEvent(event);
			return false;			
		}
		else {
	    	widget.handleDragEvent(event);	
	    	
	    	// Consume only when the view would not act on the touch itself, meaning it is not
	    	// clickable and not an EditText, so buttons and text fields still receive it.
	    	return !v.isClickable() && !(v instanceof EditText);		
		}
	}
}
