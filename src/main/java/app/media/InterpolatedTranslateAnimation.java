/*
 * A translate animation that also supplies the AnimationExtras members: it keeps a chosen base
 * interpolator beside a paired inverse that setBaseInterpolator picks, reports its start offset,
 * and returns itself as a plain Animation.
 */
package app.media;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public final class InterpolatedTranslateAnimation extends TranslateAnimation implements AnimationExtras {

	/**
	 * Both interpolators stay null until setBaseInterpolator runs, and nothing here passes either
	 * one to the parent animation.
	 */
	private Interpolator interpolator;
	private Interpolator inverseInterpolator;

	public InterpolatedTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	}

	@Override
	public final Interpolator getBaseInterpolator() {
		return this.interpolator;
	}

	@Override
	public final Interpolator getInverseInterpolator() {
		return this.inverseInterpolator;
	}

	/**
	 * The inverse is picked by type. Linear and AnimationInterpolator swap, and accelerate and
	 * decelerate swap. Accelerate-decelerate maps to AccelDecelCurveInterpolator, and any other
	 * type, null included, gets an AnimationInterpolator.
	 */
	public final void setBaseInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		if ((interpolator instanceof LinearInterpolator)) {
			this.inverseInterpolator = new AnimationInterpolator();
		} else if ((interpolator instanceof AccelerateInterpolator)) {
			this.inverseInterpolator = new DecelerateInterpolator();
		} else if ((interpolator instanceof DecelerateInterpolator)) {
			this.inverseInterpolator = new AccelerateInterpolator();
		} else if ((interpolator instanceof AnimationInterpolator)) {
			this.inverseInterpolator = new LinearInterpolator();
		} else if ((interpolator instanceof AccelerateDecelerateInterpolator)) {
			this.inverseInterpolator = new AccelDecelCurveInterpolator();
		} else {
			this.inverseInterpolator = new AnimationInterpolator();
		}
	}

	@Override
	public final long getOffset() {
		return getStartOffset();
	}

	@Override
	public final void resetStartOffset(long offset) {
		setStartOffset(0L);
	}

	@Override
	public final Animation asAnimation() {
		return this;
	}
}
