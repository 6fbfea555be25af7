/*
 * Touch listener that feeds each event to every gesture and scale detector held by the owner but
 * never consumes it, so normal view handling such as clicks still runs. In release mode it instead
 * sends the owner's event on ACTION_DOWN and consumes all events.
 */
package app.media;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.GestureBinding;
import com.solvavo.api.ui.ScaleGestureBinding;

final class FlexTouchListener implements View.OnTouchListener {
	private FlexLayout2 owner;
	private int groupIndex, itemIndex;

	FlexTouchListener(FlexLayout2 owner, int groupIndex, int itemIndex) {
		this.owner = owner;
		this.groupIndex = groupIndex;
		this.itemIndex = itemIndex;
	}

	public final boolean onTouch(View arg0, MotionEvent event) {
		if (AppState.isReleaseMode()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				owner.sendEvent();
			}
			return true;
		}
		// When the owner needs no listener for this group and item, drag handling and the
		// detectors are skipped.
		if (!owner.needsTouchListener(groupIndex, itemIndex)) {
			return false;
		}
		// Only non-down events go to drag handling.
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
		for (int i = 0; i < gestureCount; i++) {
			SparseArray<GestureBinding> gestures = (SparseArray<GestureBinding>) owner.gestureStates.valueAt(i);
			for (int j = 0; j < gestures.size(); j++) {
				GestureBinding gesture = gestures.valueAt(j);
				gesture.detector.onTouchEvent(event);
			}
		}
		for (int i = 0; i < multiTouchCount; i++) {
			SparseArray<ScaleGestureBinding> multiTouches = (SparseArray<ScaleGestureBinding>) owner.multiTouchStates
				.valueAt(i);
			for (int j = 0; j < multiTouches.size(); j++) {
				ScaleGestureBinding multiTouch = multiTouches.valueAt(j);
				multiTouch.scaleDetector.onTouchEvent(event);
			}
		}
		// Always false outside release mode, whatever the detectors returned.
		return false;
	}
}
