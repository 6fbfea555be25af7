/*
 * A single callback that is handed each touch event, one per call.
 */
package app.media;

import android.view.MotionEvent;

/**
 * Gets each touch event a scrolling view sees, so the widget's drag handling can follow it.
 */
interface TouchHelper {
	void onTouch(MotionEvent event);
}
