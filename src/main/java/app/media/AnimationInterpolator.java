/*
 * Interpolator that maps input x to 1 - x.
 */
package app.media;

import android.view.animation.Interpolator;

/**
 * Linear played backwards: the reversed directions run their steps with it, from the end value to
 * the start value.
 */
public final class AnimationInterpolator implements Interpolator {

	@Override
	public final float getInterpolation(float input) {
		// Example: 0 gives 1, 0.25 gives 0.75 and 1 gives 0.
		return 1.0F - input;
	}
}
