/*
 * An animation that draws nothing itself and only sets a widget's visibility when it finishes. It
 * has the same interpolator pairing and offset helpers as the other animations.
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

public final class WidgetVisibilityAnimation extends Animation implements AnimationExtras {

	private LuaWidget widget;
	/**
	 * Passed unchanged to LuaWidget.setVisible at the end, so that method decides what the value
	 * means.
	 */
	private int visibility;
	private Interpolator interpolator;
	private Interpolator inverseInterpolator;

	public WidgetVisibilityAnimation(LuaWidget widget, int vis) {
		this.widget = widget;
		this.visibility = vis;
	}

	@Override
	protected final void applyTransformation(float transition, Transformation t) {
		// Only the frame whose interpolated time is exactly 1.0 applies the visibility, so the
		// widget keeps its old state for the whole duration.
		if (transition == 1.0F) {
			this.widget.setVisible(this.visibility);
		}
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
	 * Linear and AnimationInterpolator swap, and accelerate and decelerate swap.
	 * Accelerate-decelerate maps to AccelDecelCurveInterpolator, and any other type, or null, gets
	 * AnimationInterpolator.
	 */
	public final void setBaseInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		if (interpolator instanceof LinearInterpolator) {
			this.inverseInterpolator = new AnimationInterpolator();
		} else if (interpolator instanceof AccelerateInterpolator) {
			this.inverseInterpolator = new DecelerateInterpolator();
		} else if (interpolator instanceof DecelerateInterpolator) {
			this.inverseInterpolator = new AccelerateInterpolator();
		} else if (interpolator instanceof AnimationInterpolator) {
			this.inverseInterpolator = new LinearInterpolator();
		} else if (interpolator instanceof AccelerateDecelerateInterpolator) {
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
