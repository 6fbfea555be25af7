/*
 * Wraps a bitmap so that its reported intrinsic size treats the pixels as 160 dpi content and
 * scales them to the density of the default display metrics. That density is computed once, when
 * the class loads. On API levels below 4 the sizes fall back to the unscaled superclass values. A
 * shared constant state lets new drawables be built from the same bitmap.
 */
package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.solvavo.android.KonyMain;

// Bitmap drawable that scales its intrinsic size from 160 dpi to the default display density.
public final class ScalableBitmapDrawable extends BitmapDrawable {
	private static int targetDensity;
	private int intrinsicWidth = -1;
	private int intrinsicHeight = -1;
	private ScaledBitmapState constantState;
	static {
		DisplayMetrics dm = new DisplayMetrics();
		dm.setToDefaults();
		// Rounds to the nearest whole dpi, so a density of 1.5 gives 240.
		targetDensity = (int) (160 * dm.density + 0.5f);
	}

	public ScalableBitmapDrawable(Bitmap bitmap) {
		super(bitmap);

		this.constantState = new ScaledBitmapState(bitmap);
		this.intrinsicWidth = bitmap.getWidth();
		this.intrinsicHeight = bitmap.getHeight();
	}

	@Override
	public final int getIntrinsicWidth() {
		if (getBitmap() == null) {
			return -1;
		} else if (KonyMain.apiLevel < 4) {
			return super.getIntrinsicWidth();
		}
		return scaleDimension(intrinsicWidth, 160, targetDensity);
	}

	@Override
	public final int getIntrinsicHeight() {
		if (getBitmap() == null) {
			return -1;
		} else if (KonyMain.apiLevel < 4) {
			return super.getIntrinsicHeight();
		}
		return scaleDimension(intrinsicHeight, 160, targetDensity);
	}

	public final ConstantState newConstantState() {
		// Copies the current changing-configuration bits into the shared state before handing it
		// out.
		this.constantState.changingConfigs = super.getChangingConfigurations();
		return this.constantState;
	}

	/**
	 * Rounds half up by adding half the source density before integer division: 15 px taken from
	 * 160 to 240 gives (3600 + 80) / 160 = 23.
	 */
	private static int scaleDimension(int dimension, int sourceDensity, int targetDensity) {
		if (sourceDensity == targetDensity) {
			return dimension;
		}
		return (dimension * targetDensity + (sourceDensity >> 1)) / sourceDensity;
	}

	static final class ScaledBitmapState extends ConstantState {
		private Bitmap bitmap;
		int changingConfigs;

		ScaledBitmapState(Bitmap source) {
			this.bitmap = source;
		}

		@Override
		public final Drawable newDrawable() {
			ScalableBitmapDrawable drawable = new ScalableBitmapDrawable(this.bitmap);

			return drawable;
		}

		@Override
		public final int getChangingConfigurations() {
			return this.changingConfigs;
		}
	}

}
