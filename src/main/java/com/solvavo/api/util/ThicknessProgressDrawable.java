/*
 * Wraps the skin parts into the three layers a progress bar expects, and ThicknessLayerDrawable
 * draws them in the thin band.
 */
package com.solvavo.api.util;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * A slider track built from the bar's own progress drawable and the skin parts: the background
 * layer and the progress layer (clipped to the level, growing from the left), each falling back to
 * the bar's drawable when the skin gives none, drawn in a band of the given thickness (px).
 */
public class ThicknessProgressDrawable extends ThicknessLayerDrawable {

	public ThicknessProgressDrawable(Drawable original, Drawable progress, Drawable background, int thickness) {
		super(new Drawable[]{
				background != null ? background : original,
				progress != null ? new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL) : original,
				progress != null ? new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL) : original}, thickness);
		// The ids let the bar find its background, progress and secondary progress layers. When a
		// progress part is given, the two progress layers are separate ClipDrawable instances, so
		// each keeps its own level.
		setId(0, android.R.id.background);
		setId(1, android.R.id.progress);
		setId(2, android.R.id.secondaryProgress);
	}
}
