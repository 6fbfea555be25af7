/*
 * Changes how LayerDrawable places its layers: every layer gets the same horizontal band of fixed
 * thickness, centred vertically in the bounds.
 */
package com.solvavo.api.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A slider track: layers drawn in a band of the given thickness (px) across the middle of the
 * bounds, whatever height the bar gives the drawable.
 */
public class ThicknessLayerDrawable extends LayerDrawable {
	private final int thickness;

	public ThicknessLayerDrawable(Drawable[] layers, int thickness) {
		super(layers);
		this.thickness = thickness;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// The superclass is not called, so layer insets play no part. For example, bounds 0 to 48
		// high with thickness 8 give a centre of 24 and a band from 20 to 28.
		int top = bounds.centerY() - thickness / 2;
		for (int i = 0; i < getNumberOfLayers(); i++) {
			Drawable layer = getDrawable(i);
			if (layer != null) {
				layer.setBounds(bounds.left, top, bounds.right, top + thickness);
			}
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return thickness;
	}
}
