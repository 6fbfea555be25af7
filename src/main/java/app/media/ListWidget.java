/*
 * A weight step: an Android Animation that moves the widget's box-layout weight between two values
 * on each frame. It also holds an inverse interpolator for the chain to use, reached through the
 * AnimationExtras methods, and asAnimation returns the step itself.
 */
package app.media;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/**
 * One step of a CssViewAnimations chain that changes the widget's weight in its box layout.
 */
final class ListWidget extends Animation implements AnimationExtras {
	private final LuaWidget widget;
	private final int fromWeight;
	private final int toWeight;
	private Interpolator interpolator;
	private Interpolator inverseInterpolator;

	ListWidget(LuaWidget widget, int fromWeight, int toWeight) {
		this.widget = widget;
		this.fromWeight = fromWeight;
		this.toWeight = toWeight;
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// The weight is from plus the fraction of the difference, worked out in float: from 1 to 3
		// at an interpolated time of 0.5 sets 2.0.
		widget.setWeight(fromWeight + (toWeight - fromWeight) * interpolatedTime);
	}

	@Override
	public final boolean willChangeBounds() {
		// A weight change resizes the widget, so the step reports that it changes bounds.
		return true;
	}

	@Override
	public final Interpolator getBaseInterpolator() {
		return interpolator;
	}

	@Override
	public final Interpolator getInverseInterpolator() {
		return inverseInterpolator;
	}

	/** The same forward-to-inverse mapping as the other steps. */
	public final void setInterpolatorCompat(Interpolator interpolator) {
		this.interpolator = interpolator;
		// Accelerate and decelerate swap, linear and AnimationInterpolator swap, and
		// accelerate-decelerate gets AccelDecelCurveInterpolator. Any other type, null included,
		// gets AnimationInterpolator.
		if (interpolator instanceof LinearInterpolator) {
			inverseInterpolator = new AnimationInterpolator();
		} else if (interpolator instanceof AccelerateInterpolator) {
			inverseInterpolator = new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			inverseInterpolator = new AccelerateInterpolator();
		} else if (interpolator instanceof AnimationInterpolator) {
			inverseInterpolator = new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
			inverseInterpolator = new AccelDecelCurveInterpolator();
		} else {
			inverseInterpolator = new AnimationInterpolator();
		}
	}

	@Override
	public final Animation asAnimation() {
		return this;
	}
}
