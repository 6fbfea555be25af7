/*
 * A single callback, handleTouch, that receives the touch events passed on to it.
 */
package app.media;

import android.view.MotionEvent;

/**
 * Gets the touch events a view passes on (a widget's drag handling, a form's touch interceptor).
 */
public interface TouchListener {
	void handleTouch(MotionEvent event);
}
