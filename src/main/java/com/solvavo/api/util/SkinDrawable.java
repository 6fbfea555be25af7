/*
 * Extends GradientDrawable so that the widget parts it paints take their size and shape from
 * settings. setIntrinsicHeight and setThumbMode decide the size it asks for and whether it is
 * oval, while setInsets shrinks the drawn area and reports the same insets as padding.
 */
package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A one-colour shape drawn from a skin for the parts of a widget (a switch's track and thumb, a
 * slider's labels): a rectangle or, as a thumb, a circle, with an optional border, fully rounded
 * ends and insets that keep it clear of the edges of its bounds.
 */
public class SkinDrawable extends GradientDrawable {
	/**
	 * -1 until set, which means no intrinsic height.
	 */
	private int intrinsicHeight = -1;
	private boolean thumbMode;
	private Rect insets;
	private final Rect drawBounds = new Rect();

	public SkinDrawable(int color) {
		super();
		setShape(GradientDrawable.RECTANGLE);
		setColor(color);
	}

	/** The height the drawable asks for; a thumb is as wide as it is high. */
	public void setIntrinsicHeight(int height) {
		intrinsicHeight = height;
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		// A non-thumb part reports -1, so it takes its width from its bounds.
		return thumbMode ? intrinsicHeight : -1;
	}

	/** A thumb is drawn as a circle. */
	public void setThumbMode(boolean thumb) {
		thumbMode = thumb;
		setShape(thumb ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
	}

	/** Fully rounded ends: the corner radius is clamped to half the shorter side. */
	public void applyRoundedStyle() {
		setCornerRadius(Float.MAX_VALUE / 4);
	}

	/** A border of the given width (pixels) and colour; a width of 0 or less removes it. */
	public void setBorder(int width, int color) {
		// Negative widths are clamped to 0.
		setStroke(Math.max(width, 0), color);
	}

	/** Space left free on each side of the bounds. */
	public void setInsets(Rect insets) {
		this.insets = insets == null ? null : new Rect(insets);
		invalidateSelf();
	}

	@Override
	public boolean getPadding(Rect padding) {
		if (insets != null) {
			padding.set(insets);
			return true;
		}
		return super.getPadding(padding);
	}

	@Override
	public void draw(Canvas canvas) {
		if (insets == null) {
			super.draw(canvas);
			return;
		}
		// The bounds are shrunk only while drawing and restored afterwards, so getBounds still
		// returns the full area. For example, bounds 0,0,100,40 with insets of 4 draw into
		// 4,4,96,36, and insets that leave no width or height draw nothing.
		Rect bounds = copyBounds();
		drawBounds.set(bounds.left + insets.left, bounds.top + insets.top, bounds.right - insets.right, bounds.bottom - insets.bottom);
		if (drawBounds.width() <= 0 || drawBounds.height() <= 0) {
			return;
		}
		setBounds(drawBounds);
		super.draw(canvas);
		setBounds(bounds);
	}
}
