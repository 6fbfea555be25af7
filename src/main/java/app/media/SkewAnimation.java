package app.media;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * An animation that skews the view along the X or Y axis between two
 * specified values.
 */
public final class SkewAnimation extends Animation implements AnimationExtras {
	/**
	 * skewXMode is left at its default of 0, so 0 selects X and 1 selects Y; any other mode leaves
	 * the matrix untouched.
	 */
	public static int skewYMode = 1;
	public static int skewXMode;
	private int fromDegrees;
	private int toDegrees;
	private int pivotX, pivotY;
	private int skewMode;
	private Interpolator interpolator;
	private Interpolator mappedInterpolator;

	/**
	 * Creates a new skew animation. The skew pivot point is the top left corner of the view.
	 *
	 * @param fromDegrees The start value of the skew.
	 * @param toDegrees The end value of the skew.
	 * @param pivotX Ignored.
	 * @param pivotY Ignored.
	 * @param skewMode either skewXMode or skewYMode.
	 */
	public SkewAnimation(int fromDegrees, int toDegrees, int pivotX, int pivotY, int skewMode) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.skewMode = skewMode;
		// Both pivots are forced to -1, so the skew always uses the two-argument form about the
		// origin.
		this.pivotX = -1;
		this.pivotY = -1;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = this.fromDegrees;
		// The interpolated value goes to setSkew as a skew factor, not an angle; a value of 1
		// shifts by one full unit per unit of the other axis.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		final Matrix matrix = t.getMatrix();
		if (skewMode == skewYMode) {
			if (pivotX == -1 && pivotY == -1) {
				matrix.setSkew(0.0f, degrees);
			} else {
				matrix.setSkew(0.0f, degrees, pivotX, pivotY);
			}
		} else if (skewMode == 0) {
			if (pivotX == -1 && pivotY == -1) {
				matrix.setSkew(degrees, 0.0f);
			} else {
				matrix.setSkew(degrees, 0.0f, pivotX, pivotY);
			}
		}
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
	 * The mapping rules are the same as in the other AnimationExtras classes; null falls through
	 * to AnimationInterpolator.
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
		// Clears the start offset; the startDelay argument is not used.
		setStartOffset(0);
	}

	@Override
	public Animation asAnimation() {
		return this;
	}
}
