/*
 * Forwards every touch event unchanged to the owner's drag handling.
 */
package app.media;

import android.view.MotionEvent;

final class FlexDragConsumer implements TouchHelper {
	private FlexLayout2 owner;

	FlexDragConsumer(FlexLayout2 owner) {
		this.owner = owner;
	}

	public final void onTouch(MotionEvent event) {
		owner.handleDragEvent(event);
	}
}
