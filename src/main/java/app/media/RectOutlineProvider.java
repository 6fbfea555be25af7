/*
 * Outline provider that uses the view's bounds, shrunk by an optional inset on each side, with the
 * given corner radius.
 */
package app.media;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RectOutlineProvider extends ViewOutlineProvider {
	private Rect padding;
	private int radius;

	public RectOutlineProvider(Rect padding, int radius) {
		this.padding = padding;
		this.radius = radius;
	}

	@Override
	public void getOutline(View view, Outline outline) {
		// Example: a 100x50 view with an inset of 10 on every side gives an outline from (10,10)
		// to (90,40).
		int left = 0, top = 0, right = view.getWidth(), bottom = view.getHeight();
		if (padding != null) {
			left += padding.left;
			top += padding.top;
			right -= padding.right;
			bottom -= padding.bottom;
		}
		outline.setRoundRect(left, top, right, bottom, radius);
		outline.setAlpha(0f);
	}
}
