package app.media;

import android.view.MotionEvent;

/**
 * Passes drag events unchanged to the owner's drag handling.
 */
final class FlexDragListener implements TouchListener {
	private FlexLayout2 owner;

	FlexDragListener(FlexLayout2 owner) {
		this.owner = owner;
	}

	public final void onDragEvent(MotionEvent event) {
		owner.handleDragEvent(event);
	}
}
