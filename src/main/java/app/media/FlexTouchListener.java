package app.media;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.solvavo.api.ui.br;
import com.solvavo.api.ui.dz;

/**
 * Feeds every touch event to all registered gesture and multi-touch detectors, then returns false
 * so the view's normal touch handling still runs.
 */
final class FlexTouchListener implements View.OnTouchListener {
	private FlexLayout2 owner;
	private int groupIndex, itemIndex;

	FlexTouchListener(FlexLayout2 owner, int groupIndex, int itemIndex) {
		this.owner = owner;
		this.groupIndex = groupIndex;
		this.itemIndex = itemIndex;
	}

	public final boolean onTouch(View arg0, MotionEvent event) {
		// In release mode every event is consumed, only ACTION_DOWN triggers sendEvent, and the
		// detectors never see the event.
		if (AppState.isReleaseMode()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				owner.sendEvent();
			}
			return true;
		}
		if (!owner.needsTouchListener(groupIndex, itemIndex)) {
			return false;
		}
		// Down events skip drag handling; move, up and cancel events are passed on.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			owner.handleDragEvent(event);
		}
		// A single event reports at most one of start or end, so a DOWN never reports end.
		if (owner.touchStartListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.reportUIEvent("Touch", "onTouchStart");
		} else if (owner.touchEndListener != null && event.getAction() == MotionEvent.ACTION_UP) {
			owner.reportUIEvent("Touch", "onTouchEnd");
		}
		int gestureCount = owner.gestureStates.size();
		int multiTouchCount = owner.multiTouchStates.size();
		for (int i = 0; i < gestureCount; i++) {
			SparseArray<br> gestures = (SparseArray<br>) owner.gestureStates.valueAt(i);
			for (int j = 0; j < gestures.size(); j++) {
				br gesture = gestures.valueAt(j);
				gesture.yD.onTouchEvent(event);
			}
		}
		for (int i = 0; i < multiTouchCount; i++) {
			SparseArray<dz> multiTouches = (SparseArray<dz>) owner.multiTouchStates
				.valueAt(i);
			for (int j = 0; j < multiTouches.size(); j++) {
				dz multiTouch = multiTouches.valueAt(j);
				multiTouch.Rm.onTouchEvent(event);
			}
		}
		return false;
	}
}
