/*
 * Resets the wrapped animation when run, unless its animator is null.
 */
package app.media;

final class AnimationRunnable implements Runnable {
	private WidgetAnimation anim;

	AnimationRunnable(WidgetAnimation anim) {
		this.anim = anim;
	}

	public final void run() {
		if (anim.animator == null) {
			return;
		}
		anim.resetAnimation();
	}
}
