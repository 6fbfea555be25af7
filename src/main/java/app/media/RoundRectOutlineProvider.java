/*
 * Outline provider that fits a centred circle into the view's inset bounds. The circle's diameter
 * equals the shorter side unless a smaller nonzero radius is given. For a square box, a nonzero
 * radius changes only the corner rounding.
 */
package app.media;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundRectOutlineProvider extends ViewOutlineProvider {
	private Rect padding;
	private int radius;

	public RoundRectOutlineProvider(Rect padding, int radius) {
		this.padding = padding;
		this.radius = radius;
	}

	@Override
	public void getOutline(View view, Outline outline) {
		int left = 0, top = 0, right = view.getWidth(), bottom = view.getHeight();
		if (padding != null) {
			left += padding.left;
			top += padding.top;
			right -= padding.right;
			bottom -= padding.bottom;
		}
		int width = right - left, height = bottom - top;
		int halfWidth = width / 2, halfHeight = height / 2, halfRadius;
		int centerX = left + halfWidth, centerY = top + halfHeight;

		if (width < height) { // taller than wide
			halfRadius = halfWidth;
			// A radius larger than half the shorter side is ignored, and the full-width circle is
			// used.
			if (radius != 0 && radius <= halfWidth) {
				halfRadius = radius;
				left = centerX - radius;
				right = centerX + radius;
			}
			top = centerY - halfRadius;
			bottom = centerY + halfRadius;
		} else if (width > height) { // wider than tall
			// Example: a box 100 wide and 40 tall with radius 0 gives halfRadius 20, so the
			// outline is the 40x40 square centred in the box with radius 20, a circle; radius 10
			// shrinks it to 20x20.
			halfRadius = halfHeight;
			if (radius != 0 && radius <= halfHeight) {
				halfRadius = radius;
				top = centerY - radius;
				bottom = centerY + radius;
			}
			right = centerX + halfRadius;
			left = centerX - halfRadius;
		} else { // width == height
			halfRadius = halfWidth;
			// For a square box, a nonzero radius changes only the rounding, not the bounds, and it
			// is not capped at half the side.
			if (radius != 0) {
				halfRadius = radius;
			}
		}
		outline.setRoundRect(left, top, right, bottom, halfRadius);
		outline.setAlpha(0f);
	}
}
