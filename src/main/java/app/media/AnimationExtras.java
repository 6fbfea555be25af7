/*
 * Interface whose defaults let a step class implement only getBaseInterpolator, asAnimation and
 * one name from each aliased group. All offset getters read the Animation's start offset, and all
 * reset methods set that offset to 0.
 */
package app.media;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * What CssViewAnimations asks of each step of a keyframe chain: the interpolator for forward
 * playback, the one for reverse playback, the step's start offset, and the step as an Animation.
 * The step classes name the reverse interpolator, the offset and its reset in several ways; the
 * defaults join those names, so each class declares one of each.
 */
interface AnimationExtras {

	Interpolator getBaseInterpolator();

	/**
	 * Must be overridden, or getMappedInterpolator must be; the two defaults only call each other.
	 */
	default Interpolator getInverseInterpolator() {
		return getMappedInterpolator();
	}

	default Interpolator getMappedInterpolator() {
		return getInverseInterpolator();
	}

	default long getOffset() {
		return asAnimation().getStartOffset();
	}

	default long getStartDelay() {
		return getOffset();
	}

	default long getDelay() {
		return getOffset();
	}

	/** Clears the start offset, whatever the argument. */
	default void resetStartOffset(long offset) {
		asAnimation().setStartOffset(0L);
	}

	default void resetStartDelay(long offset) {
		resetStartOffset(offset);
	}

	default void clearDelay(long offset) {
		resetStartOffset(offset);
	}

	Animation asAnimation();
}
