/*
 * Builds a ViewOutlineProvider from a property map: shape picks the provider, bounds gives an
 * inset rectangle converted to pixels, and radius gives a corner size.
 */
package app.media;

import android.graphics.Rect;
import android.view.ViewOutlineProvider;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public final class OutlineFactory {
	public static ViewOutlineProvider createOutline(Hashtable elem, LuaWidget widget) {
		// Missing or nil values fall back to shape 0, bounds in dp, no bounds and radius 0.
		Object temp = elem.get("shape");
		int type = 0;
		if ((temp != null) && (temp != LuaNil.nil)) {
			type = ((Double) temp).intValue();
		}
		temp = elem.get("boundsInPixel");
		boolean isPixel = false;
		if ((temp != null) && (temp != LuaNil.nil)) {
			isPixel = (Boolean) temp;
		}
		Object bounds = null;
		temp = elem.get("bounds");
		if ((temp != null) && (temp != LuaNil.nil)) {
			bounds = temp;
		}
		Rect rect = null;
		if (bounds != null) {
			int[] padData = widget.convertToScreenPixels(bounds, widget.getParent(), isPixel);
			rect = new Rect(padData[0], padData[1], padData[2], padData[3]);
		}
		int radius = 0;
		temp = elem.get("radius");
		if ((temp != null) && (temp != LuaNil.nil)) {
			// The radius is in dp and converted to pixels; shape 0 ignores it.
			radius = DrawableStyle.dpToPx(((Double) temp).intValue());
		}
		ViewOutlineProvider outline = null;
		// Shape 0 gives square corners, shape 1 a rounded rectangle and shape 2 a centred circle;
		// any other shape returns null.
		if (type == 0) {
			outline = new RectOutlineProvider(rect, 0);
		} else if (type == 1) {
			outline = new RectOutlineProvider(rect, radius);
		} else if (type == 2) {
			outline = new RoundRectOutlineProvider(rect, radius);
		}
		return outline;
	}
}
