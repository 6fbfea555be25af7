/*
 * Turns a widget's touch events into script gesture callbacks for one exact finger count. Raw
 * events reach onTouchEvent first, which tracks velocity and raises pan and pinch with began,
 * changed and ended states. Tap, double-tap and fling arrive through the GestureDetector listener
 * methods. Every path builds an info table in newInfo, with positions converted to dp, and hands
 * it to post, which sends the registered Function to the VM handler. Pan and pinch depend on the
 * panning and pinching flags and on the start point and span recorded at the down event, so
 * onTouchEvent must see the down before the moves.
 */
package com.solvavo.api.util;

import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * Recognises tap, swipe, pan and pinch gestures made with a given number of fingers and runs the
 * script callback registered for each type. Callbacks are posted to the VM thread with the widget
 * under "key0" and the gesture info table under "key1".
 */
public class GestureHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private static final String TAG = "GestureHandler";
	/** Gesture type keys; the ids that ContainerWidget.addGesture returns end in one of them. */
	public static final Integer SINGLE_TAP = Integer.valueOf(0);
	public static final Integer TAP = Integer.valueOf(1);
	public static final Integer SWIPE = Integer.valueOf(2);
	public static final Integer PAN = Integer.valueOf(3);
	public static final Integer PINCH = Integer.valueOf(4);
	/** Gesture states reported to the script for continuous gestures. */
	public static final int STATE_BEGAN = 1;
	public static final int STATE_CHANGED = 2;
	public static final int STATE_ENDED = 3;
	/** Swipe directions reported to the script. */
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_UP = 3;
	public static final int DIRECTION_DOWN = 4;

	/** Script callbacks keyed by gesture type. */
	public HashMap<Integer, Object> handlers = new HashMap<Integer, Object>();
	/** The set-up tables the script passed, keyed by gesture type. */
	public HashMap<Integer, Object> infos = new HashMap<Integer, Object>();
	/** Tracks pointer speed for pan and pinch; recycled when the pinch is removed. */
	public VelocityTracker velocityTracker;
	protected LuaWidget widget;
	/**
	 * The exact pointer count a gesture must have. Pan, pinch and swipe ignore events with any
	 * other count, and taps and double-taps fire only when it is 1.
	 */
	protected final int fingers;
	/**
	 * The swipe limits are in pixels and pixels per second, and onFling compares them with the raw
	 * distances and fling speeds before any dp conversion.
	 */
	private int swipeDistance = 50;
	private int swipeVelocity = 100;
	/**
	 * True from the first posted pan move until the up or cancel that ends it; it decides whether
	 * a move reports began or changed.
	 */
	private boolean panning = false;
	private float panStartX, panStartY;
	private boolean pinching = false;
	/**
	 * The distance between the first two pointers at the moment the finger count was reached. A
	 * value of 0 keeps pinch moves from posting.
	 */
	private float pinchStartSpan;

	public GestureHandler(int fingers) {
		this.fingers = fingers;
	}

	public void setWidget(LuaWidget widget) {
		this.widget = widget;
	}

	public LuaWidget getWidget() {
		return widget;
	}

	/** Minimum travel in pixels for a fling to count as a swipe. */
	public void setSwipeDistance(int distance) {
		this.swipeDistance = distance;
	}

	/** Minimum speed in pixels per second for a fling to count as a swipe. */
	public void setSwipeVelocity(int velocity) {
		this.swipeVelocity = velocity;
	}

	/** A handler with the same callbacks, set-up tables and swipe limits, not yet bound to a widget. */
	public GestureHandler copy() {
		// The velocity tracker, the widget and any pan or pinch in progress are not carried over,
		// so the copy starts idle. The maps are copied entry by entry, so both handlers share the
		// same callback objects.
		GestureHandler copy = new GestureHandler(fingers);
		copy.handlers.putAll(handlers);
		copy.infos.putAll(infos);
		copy.swipeDistance = swipeDistance;
		copy.swipeVelocity = swipeVelocity;
		return copy;
	}

	/**
	 * Sees every event before the GestureDetector does: tracks velocity and the multi-finger pan
	 * and pinch, which GestureDetector does not report.
	 */
	public void onTouchEvent(MotionEvent event) {
		// Without a pan or pinch callback, no tracker is obtained and nothing is tracked.
		if (handlers.get(PAN) == null && handlers.get(PINCH) == null) {
			return;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			// The start point and span are taken only when a down brings the pointer count to
			// exactly fingers. For example, with fingers 2 the first ACTION_DOWN (one pointer) is
			// skipped, and the second finger's ACTION_POINTER_DOWN records them.
			if (event.getPointerCount() == fingers) {
				panStartX = event.getX();
				panStartY = event.getY();
				if (fingers >= 2) {
					pinchStartSpan = span(event);
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() != fingers) {
				return;
			}
			// A unit of 1000 makes the tracker report pixels per second, which are converted to dp
			// below.
			velocityTracker.computeCurrentVelocity(1000);
			if (handlers.get(PAN) != null) {
				LuaTable info = newInfo(PAN, panning ? STATE_CHANGED : STATE_BEGAN, event.getX(), event.getY());
				// getX and getY read the first pointer, so translation is that pointer's travel
				// from the recorded start; for example, 150 px at density 2 gives 75 dp.
				info.setTable("translationX", Double.valueOf(toDp(event.getX() - panStartX)));
				info.setTable("translationY", Double.valueOf(toDp(event.getY() - panStartY)));
				info.setTable("velocityX", Double.valueOf(toDp(velocityTracker.getXVelocity())));
				info.setTable("velocityY", Double.valueOf(toDp(velocityTracker.getYVelocity())));
				panning = true;
				post(PAN, info);
			}
			// scale is the current span over the start span, so fingers that started 200 px apart
			// and are now 300 px apart give 1.5.
			if (fingers >= 2 && handlers.get(PINCH) != null && pinchStartSpan > 0) {
				LuaTable info = newInfo(PINCH, pinching ? STATE_CHANGED : STATE_BEGAN, event.getX(), event.getY());
				info.setTable("scale", Double.valueOf(span(event) / pinchStartSpan));
				info.setTable("velocityX", Double.valueOf(toDp(velocityTracker.getXVelocity())));
				info.setTable("velocityY", Double.valueOf(toDp(velocityTracker.getYVelocity())));
				pinching = true;
				post(PINCH, info);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			// Any finger lifting, not only the last, ends a running pan or pinch. The ended pan
			// carries translation but no velocity.
			if (panning) {
				LuaTable info = newInfo(PAN, STATE_ENDED, event.getX(), event.getY());
				info.setTable("translationX", Double.valueOf(toDp(event.getX() - panStartX)));
				info.setTable("translationY", Double.valueOf(toDp(event.getY() - panStartY)));
				panning = false;
				post(PAN, info);
			}
			if (pinching) {
				LuaTable info = newInfo(PINCH, STATE_ENDED, event.getX(), event.getY());
				// The guard avoids dividing by a zero start span and reports 1.0 instead.
				info.setTable("scale", Double.valueOf(pinchStartSpan > 0 ? span(event) / pinchStartSpan : 1.0));
				pinching = false;
				post(PINCH, info);
			}
		}
	}

	/** Pixels to density-independent pixels, which the script works in. */
	protected static double toDp(float px) {
		// Uses the application's display density; for example, 90 px at density 1.5 gives 60 dp.
		return px / KonyApplication.getAppContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * The straight-line distance in pixels between pointers 0 and 1, or 0 with fewer than two
	 * pointers. When more fingers are down, only the first two count.
	 */
	private static float span(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** The table passed to the script: type, the set-up table, state and the point in dp. */
	protected LuaTable newInfo(Integer type, int state, float x, float y) {
		LuaTable info = new LuaTable();
		// SINGLE_TAP (0) is reported as type 1, the same as TAP. Other types report their key
		// unchanged, so SWIPE reports 2.
		info.setTable("gestureType", Double.valueOf(type.intValue() == 0 ? 1 : type.intValue()));
		Object setup = infos.get(type);
		if (setup != null) {
			info.setTable("gesturesetUpParams", setup);
		}
		info.setTable("gestureState", Double.valueOf(state));
		info.setTable("gestureX", Double.valueOf(toDp(x)));
		info.setTable("gestureY", Double.valueOf(toDp(y)));
		return info;
	}

	/** Posts the callback of the type to the VM thread; nothing happens when none is registered. */
	protected boolean post(Integer type, LuaTable info) {
		Object callback = handlers.get(type);
		// A missing callback, or one that is not a Function, gives false and posts nothing.
		if (!(callback instanceof Function)) {
			return false;
		}
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle(2);
		// The widget and info are stored as Serializable. post returns true whenever a callback is
		// registered, even when the handler refuses the message and the refusal is only logged.
		data.putSerializable("key0", widget);
		data.putSerializable("key1", info);
		msg.setData(data);
		if (!KonyMain.getVmHandler().sendMessage(msg)) {
			KonyApplication.getLogger().log(1, TAG, "No VM handler for gesture " + type);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Reports the down as handled only while some callback is registered.
		return !handlers.isEmpty();
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Without a double-tap callback the tap posts at once on finger up. This is the exact opposite
	 * of the condition in onSingleTapConfirmed, so a tap is posted by one of the two methods,
	 * never both.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// With a double-tap callback the single tap waits for onSingleTapConfirmed.
		if (fingers == 1 && handlers.get(TAP) == null) {
			return post(SINGLE_TAP, newInfo(SINGLE_TAP, STATE_ENDED, e.getX(), e.getY()));
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (fingers == 1 && handlers.get(TAP) != null) {
			return post(SINGLE_TAP, newInfo(SINGLE_TAP, STATE_ENDED, e.getX(), e.getY()));
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (fingers == 1) {
			// A double tap is posted under TAP with state ended, at the point of the first tap's
			// down event.
			return post(TAP, newInfo(TAP, STATE_ENDED, e.getX(), e.getY()));
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Claims the scroll only while a pan started in onTouchEvent is running.
		return panning;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The fling is left unclaimed when no swipe callback is registered, either event is null,
		// or the pointer count differs.
		if (handlers.get(SWIPE) == null || e1 == null || e2 == null || e2.getPointerCount() != fingers) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		int direction;
		// The longer axis decides the direction, and that axis's distance and speed are checked.
		// For example, dx -120, dy 30 and velocityX -800 pass the defaults of 50 and 100 and give
		// DIRECTION_LEFT. Screen y grows downward, so a negative dy means up.
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) < swipeDistance || Math.abs(velocityX) < swipeVelocity) {
				return false;
			}
			direction = dx < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
		} else {
			if (Math.abs(dy) < swipeDistance || Math.abs(velocityY) < swipeVelocity) {
				return false;
			}
			direction = dy < 0 ? DIRECTION_UP : DIRECTION_DOWN;
		}
		LuaTable info = newInfo(SWIPE, STATE_ENDED, e2.getX(), e2.getY());
		info.setTable("swipeDirection", Double.valueOf(direction));
		return post(SWIPE, info);
	}
}
