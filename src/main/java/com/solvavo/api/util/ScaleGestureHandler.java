/*
 * Feeds the platform ScaleGestureDetector's callbacks to the script. On begin, scale and end, post
 * builds a fresh info table and sends the registered MULTI_TOUCH Function to the VM handler with a
 * began, changed or ended state. Unlike GestureHandler's pinch, scale here is getScaleFactor, the
 * ratio since the previous scale event rather than since the gesture began.
 */
package com.solvavo.api.util;

import android.os.Bundle;
import android.os.Message;
import android.view.ScaleGestureDetector;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * Recognises the multi-touch (scale) gesture and runs its script callback on the VM thread with
 * the widget under "key0" and the gesture info table under "key1".
 */
public class ScaleGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
	private static final String TAG = "ScaleGestureHandler";
	/** The multi-touch gesture type; ids that ContainerWidget.addGesture returns end in it. */
	public static final Integer MULTI_TOUCH = Integer.valueOf(6);

	/** Script callbacks keyed by gesture type. */
	public HashMap<Integer, Object> handlers = new HashMap<Integer, Object>();
	/** The set-up tables the script passed, keyed by gesture type. */
	public HashMap<Integer, Object> infos = new HashMap<Integer, Object>();
	protected LuaWidget widget;
	protected final int fingers;

	public ScaleGestureHandler(int fingers) {
		this.fingers = fingers;
	}

	public void setWidget(LuaWidget widget) {
		this.widget = widget;
	}

	public LuaWidget getWidget() {
		return widget;
	}

	/** A handler with the same callbacks and set-up tables, not yet bound to a widget. */
	public ScaleGestureHandler copy() {
		// The maps are copied entry by entry, so both handlers share the same callback objects.
		ScaleGestureHandler copy = new ScaleGestureHandler(fingers);
		copy.handlers.putAll(handlers);
		copy.infos.putAll(infos);
		return copy;
	}

	private void post(ScaleGestureDetector detector, int state) {
		Object callback = handlers.get(MULTI_TOUCH);
		// Only a Function registered under MULTI_TOUCH is posted; any other value, or none, does
		// nothing.
		if (!(callback instanceof Function)) {
			return;
		}
		float density = KonyApplication.getAppContext().getResources().getDisplayMetrics().density;
		LuaTable info = new LuaTable();
		info.setTable("gestureType", Double.valueOf(MULTI_TOUCH.intValue()));
		Object setup = infos.get(MULTI_TOUCH);
		if (setup != null) {
			info.setTable("gesturesetUpParams", setup);
		}
		info.setTable("gestureState", Double.valueOf(state));
		info.setTable("scale", Double.valueOf(detector.getScaleFactor()));
		// The focal point is converted to dp using the display density; for example, 300 px at
		// density 2 gives 150 dp.
		info.setTable("gestureX", Double.valueOf(detector.getFocusX() / density));
		info.setTable("gestureY", Double.valueOf(detector.getFocusY() / density));
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle(2);
		data.putSerializable("key0", widget);
		data.putSerializable("key1", info);
		msg.setData(data);
		// A refused message is only logged.
		if (!KonyMain.getVmHandler().sendMessage(msg)) {
			KonyApplication.getLogger().log(1, TAG, "No VM handler for the multi-touch gesture");
		}
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning false makes the detector drop this gesture, so no onScale or onScaleEnd
		// follows. The gesture is claimed whenever any callback is registered, even one not under
		// MULTI_TOUCH.
		if (handlers.isEmpty()) {
			return false;
		}
		post(detector, GestureHandler.STATE_BEGAN);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		post(detector, GestureHandler.STATE_CHANGED);
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		post(detector, GestureHandler.STATE_ENDED);
	}
}
