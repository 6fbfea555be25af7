/*
 * Forwards each frame of a ValueAnimator to the animated widget by calling setWidgetParams on the
 * widget held by the given WidgetAnimation.
 */
package app.media;

import android.animation.ValueAnimator;

final class CanvasAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	
	private WidgetAnimation animation;
	
	CanvasAnimationListener(final WidgetAnimation animation) {
	    this.animation = animation;
	}
	
	public final void onAnimationUpdate(ValueAnimator animator) {
	    animation.widget.setWidgetParams();
	}
}
