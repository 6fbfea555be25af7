/*
 * Extends GradientDrawable with four optional behaviours, each switched on by a setter: a fixed
 * reported padding, a stretch mode with no intrinsic size, a clip path that follows the rounded
 * outline, and a gradient stroke painted over the normal drawing. The clip path and the gradient
 * border both read the corner radii from the superclass, so they follow whatever setRadii or
 * setCornerRadius last set. toOrientation maps angles to gradient orientations for the fill
 * constructor and the border alike.
 */
package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;

/**
 * A skin's background: a colour or gradient shape with border and corners (a GradientDrawable)
 * that reports a padding of its own, so that a view's content sits inside the border, and that
 * can give its outline as a clip path.
 */
public class PaddedDrawable extends GradientDrawable {
	/**
	 * A private copy of the reported padding; null means the superclass padding is used.
	 */
	private Rect padding;
	private boolean paddingEnabled = true;
	private boolean stretch;
	private boolean clipPathEnabled;
	/**
	 * A single Path reused by getClipPath, which resets and refills it on each call, so a path
	 * returned earlier changes on the next call.
	 */
	private final Path clipPath = new Path();

	/**
	 * The gradient border state. borderPaint is created on the first setGradientBorder, and the
	 * border is drawn only with at least two colours and a positive width.
	 */
	private Paint borderPaint;
	private int borderWidth;
	private int borderAngle;
	private int[] borderColors;
	private float[] borderStops;

	/** A plain shape in one colour. */
	public PaddedDrawable(int color) {
		super();
		setShape(GradientDrawable.RECTANGLE);
		setColor(color);
	}

	/** A linear gradient at the given angle (0 bottom to top, 90 left to right, ...), stops from 0 to 1. */
	public PaddedDrawable(int angle, int[] colors, float[] stops) {
		super(toOrientation(angle), colors);
		setShape(GradientDrawable.RECTANGLE);
		// Stops are applied only when they match the colours one to one; otherwise the superclass
		// spaces the colours evenly.
		if (stops != null && colors != null && stops.length == colors.length) {
			setColors(colors, stops);
		}
	}

	/** The GradientDrawable orientation nearest to an angle in degrees (0 = toTop, 90 = toRight, 180 = toBottom, 270 = toLeft). */
	public static Orientation toOrientation(int angle) {
		// Normalises the angle to 0 to 359, then rounds to the nearest multiple of 45 using the
		// +22 offset. For example, -45 becomes 315 and (315+22)/45 = 7, giving BR_TL; 22 stays
		// BOTTOM_TOP, while 23 becomes BL_TR.
		int a = ((angle % 360) + 360) % 360;
		switch (((a + 22) / 45) % 8) {
			case 0: return Orientation.BOTTOM_TOP;
			case 1: return Orientation.BL_TR;
			case 2: return Orientation.LEFT_RIGHT;
			case 3: return Orientation.TL_BR;
			case 4: return Orientation.TOP_BOTTOM;
			case 5: return Orientation.TR_BL;
			case 6: return Orientation.RIGHT_LEFT;
			default: return Orientation.BR_TL;
		}
	}

	/** The padding this drawable reports to its view. */
	public void setPadding(Rect padding) {
		// The padding is copied, so later changes to the caller's Rect do not reach this drawable.
		this.padding = padding == null ? null : new Rect(padding);
		invalidateSelf();
	}

	public void applyPadding(Rect padding) {
		setPadding(padding);
	}

	public void setPaddingEnabled(boolean enabled) {
		paddingEnabled = enabled;
	}

	@Override
	public boolean getPadding(Rect out) {
		// With padding disabled or unset, the superclass answer is used.
		if (paddingEnabled && padding != null) {
			out.set(padding);
			return true;
		}
		return super.getPadding(out);
	}

	/** A stretched drawable has no size of its own and fills whatever bounds it gets. */
	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 tells the layout that there is no intrinsic size.
		return stretch ? -1 : super.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return stretch ? -1 : super.getIntrinsicHeight();
	}

	/** Corner radii in pixels, eight values (x, y per corner from top-left clockwise). */
	public void setRadii(float[] radii) {
		setCornerRadii(radii);
	}

	public void setClipPathEnabled(boolean enabled) {
		clipPathEnabled = enabled;
	}

	/** The outline of the shape in its bounds, for clipping a view's content; null when clipping is off. */
	public Path getClipPath() {
		if (!clipPathEnabled) {
			return null;
		}
		clipPath.reset();
		RectF rect = new RectF(getBounds());
		// getCornerRadii is null when a single radius was set, and that radius then applies to all
		// four corners.
		float[] radii = getCornerRadii();
		if (radii != null) {
			clipPath.addRoundRect(rect, radii, Path.Direction.CW);
		} else {
			float r = getCornerRadius();
			clipPath.addRoundRect(rect, r, r, Path.Direction.CW);
		}
		return clipPath;
	}

	/** A border drawn with a linear gradient instead of one colour. */
	public void setGradientBorder(int width, int angle, int[] colors, float[] stops) {
		borderWidth = width;
		borderAngle = angle;
		borderColors = colors;
		// Stops that do not match the colours one to one are dropped, so the colours are spread
		// evenly.
		borderStops = stops != null && colors != null && stops.length == colors.length ? stops : null;
		if (borderPaint == null) {
			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setStyle(Paint.Style.STROKE);
		}
		borderPaint.setStrokeWidth(width);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (borderColors == null || borderColors.length < 2 || borderWidth <= 0) {
			return;
		}
		Rect b = getBounds();
		RectF rect = new RectF(b);
		// The rect is inset by half the stroke width so that the whole stroke, which straddles its
		// path, stays inside the bounds. For example, a 4 px border is drawn on a path 2 px in
		// from each edge.
		float half = borderWidth / 2f;
		rect.inset(half, half);
		float x0 = rect.left, y0 = rect.top, x1 = rect.right, y1 = rect.bottom;
		// The gradient line runs across the inset rect along the orientation. TL_BR keeps the
		// starting values, from top-left to bottom-right.
		switch (toOrientation(borderAngle)) {
			case BOTTOM_TOP: x0 = x1 = rect.centerX(); y0 = rect.bottom; y1 = rect.top; break;
			case TOP_BOTTOM: x0 = x1 = rect.centerX(); y0 = rect.top; y1 = rect.bottom; break;
			case LEFT_RIGHT: y0 = y1 = rect.centerY(); x0 = rect.left; x1 = rect.right; break;
			case RIGHT_LEFT: y0 = y1 = rect.centerY(); x0 = rect.right; x1 = rect.left; break;
			case BL_TR: x0 = rect.left; y0 = rect.bottom; x1 = rect.right; y1 = rect.top; break;
			case TR_BL: x0 = rect.right; y0 = rect.top; x1 = rect.left; y1 = rect.bottom; break;
			case BR_TL: x0 = rect.right; y0 = rect.bottom; x1 = rect.left; y1 = rect.top; break;
			default: break;
		}
		// A new shader is built on every draw, so changes to the bounds or border take effect on
		// the next draw.
		borderPaint.setShader(new LinearGradient(x0, y0, x1, y1, borderColors, borderStops, Shader.TileMode.CLAMP));
		Path path = new Path();
		float[] radii = getCornerRadii();
		if (radii != null) {
			path.addRoundRect(rect, radii, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, getCornerRadius(), getCornerRadius(), Path.Direction.CW);
		}
		canvas.drawPath(path, borderPaint);
	}
}
