/*
 * Listener built around one WidgetAnimation that turns the animator's end into an end report for
 * that widget.
 */
package app.media;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listens to the empty animator that a WidgetAnimation without keyframes starts: when it ends,
 * the widget is told that its animation has ended.
 */
final class AnimationStartListener extends AnimatorListenerAdapter {
	final WidgetAnimation target;

	AnimationStartListener(WidgetAnimation target) {
		this.target = target;
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// With no view the end is never reported; the report is posted, so it runs after this
		// callback returns.
		if (target.view != null) {
			target.view.post(new AnimationEndRunnable(this));
		}
	}
}
