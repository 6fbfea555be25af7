/*
 * Touch listener for a container item that feeds each event to all of the owner's gesture and
 * scale detectors and uses their results to decide whether to consume it. In release mode it only
 * sends the owner's event on ACTION_DOWN and consumes every event. Otherwise it returns false
 * early when the owner needs no listener for this group and item.
 */
package app.media;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.GestureBinding;
import com.solvavo.api.ui.ScaleGestureBinding;

final class FlexTouchConsumer implements View.OnTouchListener {
	private FlexLayout2 owner;
	private int groupIndex, itemIndex;

	FlexTouchConsumer(FlexLayout2 owner, int groupIndex, int itemIndex) {
		this.owner = owner;
		this.groupIndex = groupIndex;
		this.itemIndex = itemIndex;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (AppState.isReleaseMode()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				owner.sendEvent();
			}
			return true;
		}
		if (!owner.needsTouchListener(groupIndex, itemIndex)) {
			return false;
		}
		// Down events skip drag handling; moves, ups and cancels go to it before the detectors
		// run.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			owner.handleDragEvent(event);
		}
		if (owner.onTouchStartCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.reportUIEvent("Touch", "onTouchStart");
		} else if (owner.onTouchEndCallback != null && event.getAction() == MotionEvent.ACTION_UP) {
			owner.reportUIEvent("Touch", "onTouchEnd");
		}
		int gestureCount = owner.gestureStates.size();
		int multiTouchCount = owner.multiTouchStates.size();
		// Set when any detector reports that it handled the event; every detector still receives
		// the event.
		boolean within = false;
		for (int i = 0; i < gestureCount; i++) {
			SparseArray<GestureBinding> gestures = (SparseArray<GestureBinding>) owner.gestureStates.valueAt(i);
			for (int j = 0; j < gestures.size(); j++) {
				GestureBinding gesture = gestures.valueAt(j);
				if (gesture.detector.onTouchEvent(event)) {
					within = true;
				}
			}
		}
		for (int i = 0; i < multiTouchCount; i++) {
			SparseArray<ScaleGestureBinding> multiTouches = (SparseArray<ScaleGestureBinding>) owner.multiTouchStates
				.valueAt(i);
			for (int j = 0; j < multiTouches.size(); j++) {
				ScaleGestureBinding multiTouch = multiTouches.valueAt(j);
				if (multiTouch.scaleDetector.onTouchEvent(event)) {
					within = true;
				}
			}
		}
		// Disable click interaction if gesture is completed
		if (v.isClickable() && (within)
			&& ((event.getActionMasked() == MotionEvent.ACTION_UP) || (event
				.getActionMasked() == MotionEvent.ACTION_POINTER_UP))) {
			// The up is turned into a cancel so the view does not also treat the finished gesture
			// as a click.
			event.setAction(MotionEvent.ACTION_CANCEL);
			return false;
		}

		// Consume the down event on a non-clickable view so the rest of the
		// gesture is delivered here
		if (event.getAction() == MotionEvent.ACTION_DOWN && !v.isClickable()) {
			return true;
		}
		// Otherwise the event is consumed only if some detector handled it.
		return within;
	}
}
