/*
 * Pairs a finger count with a ScaleGestureHandler and builds a ScaleGestureDetector that uses that
 * handler as its listener. Cloning copies the handler and points the copy at the new widget, so
 * two bindings never share one handler.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.ScaleGestureHandler;

/**
 * One multi-touch registration of a widget: the recogniser for a finger count and the scale
 * detector that feeds it the widget's touch events.
 */
public final class ScaleGestureBinding {
	public ScaleGestureDetector scaleDetector;
	public int fingerCount;
	public ScaleGestureHandler handler;

	public ScaleGestureBinding(int fingers, ScaleGestureHandler handler) {
		this.fingerCount = fingers;
		this.handler = handler;
		// The detector is given the main looper's Handler, so its deferred listener events run on
		// the main thread.
		this.scaleDetector = new ScaleGestureDetector(KonyApplication.getAppContext(), handler,
				new Handler(Looper.getMainLooper()));
	}

	/** A binding with a copy of this one's handler, for a cloned widget. */
	public ScaleGestureBinding copy(LuaWidget target) {
		ScaleGestureHandler copy = this.handler.copy();
		// The copy reports to the target widget, not to the widget this binding serves.
		copy.setWidget(target);
		return new ScaleGestureBinding(this.fingerCount, copy);
	}

	/** Makes the handler report its gestures for the widget. */
	public void setWidget(LuaWidget widget) {
		this.handler.setWidget(widget);
	}
}
