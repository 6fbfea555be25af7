/*
 * Moves one widget along a single axis by calling its setX or setY on each frame, leaving the
 * frame's Transformation untouched. It has the same interpolator pairing and offset helpers as the
 * other animations.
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

public final class WidgetMoveAnimation extends Animation implements AnimationExtras {

	private static int AXIS_X;
	private static int AXIS_Y = 1;

	private int toX;
	private int toY;
	private int fromX;
	private int fromY;
	/**
	 * A value of -1 means no axis was chosen, so applyTransformation moves nothing. A value of 0
	 * is the X axis, which matches AXIS_X's default of 0.
	 */
	private int axis = -1;
	private LuaWidget widget;
	private Interpolator interpolator;
	private Interpolator inverseInterpolator;

	public WidgetMoveAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
		this.toX = toX;
		this.toY = toY;
		this.fromX = fromX;
		this.fromY = fromY;
		// An axis is chosen only when the other axis starts and ends at zero. If both do, the
		// Y-axis check runs last and sets the X axis. Otherwise the axis stays -1.
		if (fromX == toX && fromX == 0) {
			this.axis = AXIS_Y;
		}
		if (fromY == toY && fromY == 0) {
			this.axis = 0;
		}
		this.widget = widget;
	}

	@Override
	protected final void applyTransformation(float transition, Transformation t) {
		// The position is interpolated linearly, truncated to int, then negated. For example,
		// fromX 0 and toX 100 at transition 0.5 give setX(-50).
		if (this.axis == 0) {
			this.widget.setX(-(this.fromX+(int)((this.toX - this.fromX) * transition)));
		}

		if (this.axis == AXIS_Y) {
			this.widget.setY(-(this.fromY+(int)((this.toY - this.fromY) * transition)));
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

	public final void setBaseInterpolator(LinearInterpolator interpolator) {
		this.interpolator = interpolator;
		if (interpolator instanceof LinearInterpolator) {
			this.inverseInterpolator = new AnimationInterpolator();
		} else if ((Object) interpolator instanceof AccelerateInterpolator) {
			this.inverseInterpolator = new DecelerateInterpolator();
		} else if ((Object) interpolator instanceof DecelerateInterpolator) {
			this.inverseInterpolator = new AccelerateInterpolator();
		} else if ((Object) interpolator instanceof AnimationInterpolator) {
			this.inverseInterpolator = new LinearInterpolator();
		} else if ((Object) interpolator instanceof AccelerateDecelerateInterpolator) {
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
	public final boolean willChangeBounds() {
		return true;
	}

	@Override
	public final Animation asAnimation() {
		return this;
	}
}
