/*
 * Draws a rectangle, optionally with rounded corners and a stroke, as a drawable shape. The
 * setters store the stroke paint, corner radii and dash settings. onResize then derives three
 * rectangles from the size and stroke width and rebuilds the stroke, fill and outline paths from
 * them. draw paints only the fill path with the caller's paint, while drawStroke must be called
 * separately to paint the border with the shape's own paint. The radii array is stored by
 * reference, so later edits to it by the caller show up at the next path rebuild.
 */
package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

public final class StrokedRoundRectShape extends Shape {
	/**
	 * Stays null until a positive stroke width is set, so being null marks that the shape has no
	 * stroke paint.
	 */
	private Path strokePath;
	private Paint strokePaint;
	/**
	 * The stroke rect is inset by half the stroke width and the inner rect by the full width; the
	 * fill rect is either the full bounds or the stroke rect. onResize fills in all three.
	 */
	private RectF strokeRect, fillRect, innerRect;
	private ShaderProvider fillShader;
	private Path fillPath = new Path();
	private Path outlinePath = new Path();
	private float[] cornerRadii;
	private String dashStyle;
	private float[] dashIntervals;
	private int strokeWidth;

	private void initPaint() {
		this.strokePath = new Path();
		this.strokePaint = new Paint();
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setDither(true);
		this.strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Rebuilds both paths at once, but each rebuild is skipped until onResize has created its
	 * rectangle.
	 */
	public final void setCornerRadii(float radii[]) {
		cornerRadii = radii;
		updateStrokePath();
		updateFillPath();
	}

	public final void setStrokeColorAndWidth(int width, int colour) {
		if (width <= 0) {
			return;
		}

		if (strokePath == null) {
			initPaint();
		}

		this.strokeWidth = width;
		this.strokePaint.setColor(colour);
		this.strokePaint.setStrokeWidth(width);
		updateStrokePath();
		updateFillPath();
	}

	public final void setStrokeShader(int strokeWidth, ShaderProvider shader) {
		if (strokeWidth <= 0) {
			return;
		}

		if (strokePath == null) {
			initPaint();
		}

		this.strokeWidth = strokeWidth;
		this.strokePaint.setStrokeWidth(strokeWidth);

		// The provider is kept so that onResize can rebuild the shader for each new size; before
		// the first resize the width and height are zero, so no shader is set here.
		this.fillShader = shader;

		if (this.fillShader != null) {
			if (getWidth() != 0 && getHeight() != 0) {
				this.strokePaint.setShader(this.fillShader.createShader(getWidth(), getHeight()));
			}
		}
	}

	private void updateStrokePath() {
		if (strokeRect == null || strokePath == null) {
			return;
		}

		strokePath.reset();
		if (cornerRadii != null) {
			strokePath.addRoundRect(strokeRect, cornerRadii, Path.Direction.CCW);
		} else {
			strokePath.addRect(strokeRect, Path.Direction.CCW);
		}
	}

	private void updateFillPath() {
		if (fillRect == null) {
			return;
		}

		fillPath.reset();
		if (cornerRadii != null) {
			fillPath.addRoundRect(fillRect, cornerRadii, Path.Direction.CCW);
		} else {
			fillPath.addRect(fillRect, Path.Direction.CCW);
		}
	}

	@Override
	protected final void onResize(float w, float h) {
		super.onResize(w, h);

		// Worked example for w=100, h=50 and stroke 4: the inner rect is (4,4,96,46) and the
		// stroke rect is (2,2,98,48). The fill rect equals the stroke rect when there are corner
		// radii and is (0,0,100,50) when there are none.
		float strokeOffset = strokeWidth / (float) 2.0;
		if (innerRect == null) {
			innerRect = new RectF();
		}

		innerRect.left = (float) 0 + strokeWidth;
		innerRect.top = (float) 0 + strokeWidth;
		innerRect.right = w - strokeWidth;
		innerRect.bottom = h - strokeWidth;
		// If we have a stroke we need to inset the rectangle a little
		if (strokeWidth > 0) {
			if (strokeRect == null) {
				strokeRect = new RectF();
			}
			strokeRect.left = (float) 0 + strokeOffset;
			strokeRect.top = (float) 0 + strokeOffset;
			strokeRect.right = w - strokeOffset;
			strokeRect.bottom = h - strokeOffset;

			if (cornerRadii != null) {
				if (fillRect == null) {
					fillRect = new RectF();
				}
				fillRect.left = strokeRect.left;
				fillRect.top = strokeRect.top;
				fillRect.right = strokeRect.right;
				fillRect.bottom = strokeRect.bottom;
			} else {
				if (fillRect == null) {
					fillRect = new RectF();
				}
				fillRect.left = (float) 0;
				fillRect.top = (float) 0;
				fillRect.right = w;
				fillRect.bottom = h;
			}
		} else {
			if (fillRect == null) {
				fillRect = new RectF();
			}
			fillRect.left = (float) 0;
			fillRect.top = (float) 0;
			fillRect.right = w;
			fillRect.bottom = h;
		}
		updateStrokePath();
		updateFillPath();

		// reset the outline path
		outlinePath.reset();

		if (cornerRadii != null) {
			// offset the path since we have to assume stroke of same width all
			// around
			float[] newRad = cornerRadii;
			// All eight radii take the first radius minus half the stroke, halved in integers:
			// radius 10 with stroke 5 gives 10 - 2 = 8.
			if (strokeWidth != 0L) {
				float adjustedWidth = cornerRadii[0] - strokeWidth / 2;
				newRad = new float[]{adjustedWidth, adjustedWidth, adjustedWidth, adjustedWidth, adjustedWidth, adjustedWidth, adjustedWidth,
						adjustedWidth};
			}
			outlinePath.addRoundRect(innerRect, newRad, Path.Direction.CCW);
		} else {
			outlinePath.addRect(innerRect, Path.Direction.CCW);
		}
		if (this.fillShader != null) {
			this.strokePaint.setShader(this.fillShader.createShader(w, h));
		}
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		// FILL_AND_STROKE at the stroke width widens the filled path by half that width on each
		// side.
		if (strokeWidth > 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(strokeWidth);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
		canvas.drawPath(this.fillPath, paint);
	}

	public final void drawStroke(Canvas canvas) {
		if (strokePath != null) {
			canvas.drawPath(strokePath, strokePaint);
		}
		// The dash effect is set on the paint after the path is drawn, so it applies from the next
		// drawStroke call.
		if (strokePaint != null && dashStyle != null) {
			if (dashStyle.equalsIgnoreCase("dashed")) {
				strokePaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
			}
		}
	}

	public final Path getOutlinePath() {
		return this.outlinePath;
	}

	/**
	 * Overwrites the same outline path that getOutlinePath returns. It is rebuilt from the inner
	 * rect shifted by the given offsets, using the unadjusted radii. Before any resize the inner
	 * rect is absent, which gives a zero-size rect at the offset.
	 */
	public final Path getOffsetOutlinePath(int xxx, int yyy) {
		// reset the outline path
		outlinePath.reset();
		// offset
		RectF offsetRect = new RectF();
		if (innerRect != null) {
			offsetRect.left = innerRect.left;
			offsetRect.top = innerRect.top;
			offsetRect.bottom = innerRect.bottom;
			offsetRect.right = innerRect.right;
		}
		offsetRect.left += xxx;
		offsetRect.top += yyy;
		offsetRect.bottom += yyy;
		offsetRect.right += xxx;

		if (cornerRadii != null) {
			outlinePath.addRoundRect(offsetRect, cornerRadii, Path.Direction.CCW);
		} else {
			outlinePath.addRect(offsetRect, Path.Direction.CCW);
		}
		return outlinePath;
	}

	/**
	 * Uses the stroke rect when a stroke has been laid out and the fill rect otherwise. Only the
	 * first radius is used, because the outline takes a single corner radius.
	 */
	@Override
	public final void getOutline(Outline outline) {
		// Draw Rect if view Bounds have been assigned.
		if (strokeRect != null) {
			if (cornerRadii != null) {
				outline.setRoundRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom, cornerRadii[0]);
			} else {
				outline.setRect((int) strokeRect.left, (int) strokeRect.top, (int) strokeRect.right, (int) strokeRect.bottom);
			}
		} else if (fillRect != null) {
			if (cornerRadii != null) {
				outline.setRoundRect((int) fillRect.left, (int) fillRect.top, (int) fillRect.right, (int) fillRect.bottom, cornerRadii[0]);
			} else {
				outline.setRect((int) fillRect.left, (int) fillRect.top, (int) fillRect.right, (int) fillRect.bottom);
			}
		}
		super.getOutline(outline);
	}

	public final void setDashPattern(String dashStyle, float[] intervals) {
		this.dashStyle = dashStyle;
		this.dashIntervals = intervals;
	}
}
