/*
 * A ScaleAnimation that also holds a base interpolator and a mapped counterpart and exposes both
 * through AnimationExtras. Both getters return null until setInterpolatorCompat has been called.
 * The start delay is the animation's start offset, and resetStartDelay always sets the offset to
 * 0, whatever value is passed.
 */
package app.media;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * An animation that controls the expansion and contraction of the view.
 */
public final class ScaleInterpolatedAnimation extends ScaleAnimation implements AnimationExtras {
	private Interpolator interpolator;
	private Interpolator mappedInterpolator;
	public ScaleInterpolatedAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
		super(fromX, toX, fromY, toY, pivotX, pivotY);
	}

	@Override
	public Interpolator getBaseInterpolator() {
		return interpolator;
	}

	@Override
	public Interpolator getMappedInterpolator() {
		return mappedInterpolator;
	}

	/**
	 * Maps accelerate to decelerate and decelerate to accelerate, linear to AnimationInterpolator
	 * and back, and accelerate-decelerate to AccelDecelCurveInterpolator. Null or any other type
	 * falls back to AnimationInterpolator. The base is only stored: setInterpolator is not called,
	 * so this does not change how the scale runs.
	 */
	public void setInterpolatorCompat(Interpolator interpolator) {
		this.interpolator = interpolator;
		if(interpolator instanceof LinearInterpolator) {
			this.mappedInterpolator = new AnimationInterpolator();
		} else if (interpolator instanceof AccelerateInterpolator) {
			this.mappedInterpolator = new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			this.mappedInterpolator = new AccelerateInterpolator();
		} else if (interpolator instanceof AnimationInterpolator) {
			this.mappedInterpolator = new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			this.mappedInterpolator = new AccelDecelCurveInterpolator();
		} else {
			this.mappedInterpolator = new AnimationInterpolator();
		}
	}

	@Override
	public long getStartDelay() {
		return getStartOffset();
	}

	@Override
	public void resetStartDelay(final long startDelay) {
		setStartOffset(0);
	}

	@Override
	public Animation asAnimation() {
		return this;
	}
}
