/*
 * Pairs a GestureHandler with a GestureDetector built on that same handler and with the finger
 * count the registration is for. The detector passes every touch event to the handler before its
 * own tap and fling detection, so one handler receives both the raw events and the detected
 * gestures.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.GestureHandler;

/**
 * One gesture registration of a widget: the recogniser for a finger count and the detector that
 * feeds it the widget's touch events.
 */
public final class GestureBinding {
	public GestureDetector detector;
	public int fingerCount;
	public GestureHandler handler;

	public GestureBinding(int fingers, GestureHandler handler) {
		this.fingerCount = fingers;
		this.handler = handler;
		this.detector = new Detector(handler);
	}

	/** A binding with a copy of this one's handler, for a cloned widget. */
	public GestureBinding copy(LuaWidget target) {
		// The copy is pointed at the target before it is wrapped, so the new binding's detector
		// reports for the clone while this binding's handler keeps its widget.
		GestureHandler copy = this.handler.copy();
		copy.setWidget(target);
		return new GestureBinding(this.fingerCount, copy);
	}

	/** Makes the handler report its gestures for the widget. */
	public void setWidget(LuaWidget widget) {
		this.handler.setWidget(widget);
	}

	/** Lets the handler see each event first, for pan and pinch, then detects taps and flings. */
	private static final class Detector extends GestureDetector {
		private final GestureHandler handler;

		Detector(GestureHandler handler) {
			// A Handler on the main looper makes the detector's delayed callbacks, such as long
			// press and the double-tap timeout, run on the main thread whichever thread builds it.
			super(KonyApplication.getAppContext(), handler, new Handler(Looper.getMainLooper()));
			this.handler = handler;
			// Without this the handler would receive single taps but never double taps.
			setOnDoubleTapListener(handler);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The handler's own result is ignored; only the detector's result is returned.
			handler.onTouchEvent(event);
			return super.onTouchEvent(event);
		}
	}
}
