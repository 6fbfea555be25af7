/*
 * Interpolator that maps its input through a half cosine.
 */
package app.media;

import android.view.animation.Interpolator;

/**
 * AccelerateDecelerateInterpolator played backwards: from 1 at the start to 0 at the end, slow at
 * both ends.
 */
public final class AccelDecelCurveInterpolator implements Interpolator {

	@Override
	public final float getInterpolation(float input) {
		// cos(πx)/2 + 0.5: input 0 gives 1, 0.5 gives 0.5 and 1 gives 0.
		return (float) (Math.cos(input * Math.PI) / 2.0) + 0.5F;
	}
}
