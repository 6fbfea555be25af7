/*
 * Builds a ripple Drawable from a Lua-style property map: the constructor parses rippleColor,
 * contentLayers and paddingMode into fields, and getDrawable assembles them into a RippleDrawable.
 * Each non-mask content layer becomes a RippleLayer, whose buildDrawable makes either a padded
 * colour drawable or a theme-style drawable. When there is more than one such layer, they are
 * stacked in a LayerDrawable. A layer marked as mask becomes the ripple's mask, and instances are
 * made through fromMap.
 */
package app.media;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class DrawableSource {
	private int paddingMode;
	/**
	 * Holds exactly two colours, because getDrawable's state list has two rows and the colour
	 * array must match it in length.
	 */
	private int[] colors = { Color.TRANSPARENT, Color.TRANSPARENT };
	private ArrayList<RippleLayer> layers;
	/**
	 * Only one mask layer is kept; it stays null when no contentLayers entry sets mask to true.
	 */
	private RippleLayer maskLayer;

	private DrawableSource(Hashtable map, LuaWidget widget) {
		layers = new ArrayList<DrawableSource.RippleLayer>();
		Object obj = map.get("rippleColor");
		// A single colour string is used for both the pressed and the normal state.
		if (obj instanceof String) {
			int color = SkinUtil.parseColor((String) obj);
			colors = new int[] { color, color };
		} else if (obj instanceof LuaTable) {
			Hashtable elem = ((LuaTable) obj).map;
			int normalColor = SkinUtil.parseColor((String) elem.get("normal"));
			int pressedColor = SkinUtil.parseColor((String) elem.get("pressed"));
			// Order matters: colours pair with the state list in getDrawable, pressed first,
			// then enabled for the "normal" colour.
			colors = new int[] { pressedColor, normalColor };
		}
		obj = map.get("contentLayers");
		// Absent or nil contentLayers leave layers empty; a present value must be a LuaTable whose
		// list elements are tables, or the casts fail.
		if ((obj != null) && (obj != LuaNil.nil)) {
			Vector list = ((LuaTable) obj).list;
			int count = list.size();
			for (int i = 0; i < count; i++) {
				Hashtable elem = ((LuaTable) list.get(i)).map;
				String background = null;
				// Defaults: no background name, type 0 (colour), not a mask, no padding.
				int type = 0;
				boolean mask = false;
				LuaTable padding = null;
				Rect paddingRect = null;

				Object temp = elem.get("background");
				if (temp != null) {
					background = (String) temp;
				}
				temp = elem.get("backgroundType");
				if (temp != null) {
					// Lua numbers arrive as Double and are truncated to int, so 1.0 gives type 1,
					// the theme-style branch in buildDrawable.
					type = ((Double) temp).intValue();
				}
				temp = elem.get("mask");
				if (temp != null) {
					mask = (Boolean) temp;
				}
				temp = elem.get("padding");
				if (temp != null) {
					padding = (LuaTable) temp;
				}
				temp = elem.get("paddingInPixel");
				boolean isPixel = false;
				if (temp != null) {
					isPixel = (Boolean) temp;
				}
				// Padding is converted to screen pixels against the widget's parent, and the four
				// results feed the Rect as left, top, right, bottom.
				if (padding != null) {
					int[] padData = widget.convertToScreenPixels(padding, widget.getParent(),
						isPixel);
					paddingRect = new Rect(padData[0], padData[1], padData[2],
						padData[3]);
				}
				if (mask) {
					// A later mask entry overwrites the existing mask layer's name, type and
					// padding, so the last mask entry wins.
					if (maskLayer != null) {
						maskLayer.backgroundName = background;
						maskLayer.backgroundType = type;
						maskLayer.padding = paddingRect;
					} else {
						maskLayer = new RippleLayer(background, type, mask,
							paddingRect);
					}
				} else {
					RippleLayer layer = new RippleLayer(background, type, mask,
						paddingRect);
					layers.add(layer);
				}
			}
		}
		obj = map.get("paddingMode");
		// Missing or nil paddingMode counts as 1; only the value 2 maps to mode 0 (LayerDrawable
		// nest), and every other value maps to mode 1 (stack).
		int tempMode = ((obj != null) && (obj != LuaNil.nil)) ? ((Double) obj)
			.intValue() : 1;
		if (tempMode == 2) {
			paddingMode = 0;
		} else {
			paddingMode = 1;
		}
	}

	/**
	 * Builds a new drawable tree on each call: with no layers the content is null, one layer is
	 * used directly, and several are stacked in list order with the first drawn at the bottom.
	 */
	public final Drawable getDrawable() {
		Drawable layerDrawable = null;
		int layerCount = layers.size();
		if (layerCount > 0) {
			if (layerCount == 1) {
				layerDrawable = layers.get(0).buildDrawable();
			} else {
				Drawable[] layersData = new Drawable[layerCount];
				for (int i = 0; i < layerCount; i++) {
					layersData[i] = layers.get(i).buildDrawable();
				}
				layerDrawable = new LayerDrawable(layersData);
			}
		}
		// colors is set only for a string or table rippleColor; any other value leaves it
		// transparent here. A pressed view matches the first row.
		ColorStateList colorStateList = new ColorStateList(new int[][] {
			{ android.R.attr.state_pressed }, { android.R.attr.state_enabled } }, colors);
		Drawable maskDrawable = null;
		if (maskLayer != null) {
			// buildDrawable returns null for an unknown type or a missing theme style, and the
			// ripple then has no mask.
			maskDrawable = maskLayer.buildDrawable();
		}
		Drawable rippleDrawable = new RippleDrawable(colorStateList, layerDrawable,
			maskDrawable);
		((RippleDrawable) rippleDrawable).setPaddingMode(paddingMode);
		return rippleDrawable;
	}

	/**
	 * The widget supplies the pixel conversion for layer padding; each call parses the map again.
	 */
	public static DrawableSource fromMap(Hashtable map, LuaWidget widget) {
		DrawableSource src = new DrawableSource(map, widget);
		return src;
	}

	/**
	 * Describes one content or mask layer; the layer is turned into a Drawable only when
	 * buildDrawable is called.
	 */
	final class RippleLayer {
		private String backgroundName;
		private boolean mask;
		private Rect padding;
		int backgroundType;
		private DrawableSource outer = DrawableSource.this;

		public RippleLayer(String name, int type, boolean mask, Rect padding) {
			this.backgroundName = name;
			this.backgroundType = type;
			this.mask = mask;
			this.padding = padding;
		}

		/**
		 * Type 0 parses backgroundName as a colour and wraps it with the layer's padding; type 1
		 * looks the name up as a theme style; any other type returns null.
		 */
		public final Drawable buildDrawable() {
			Drawable drawable = null;
			if (backgroundType == 0) {
				drawable = outer.new PaddedColorDrawable(SkinUtil.parseColor(backgroundName));
				((PaddedColorDrawable) drawable).setPadding2(padding);
			} else if (backgroundType == 1) {
				DrawableStyle style = ThemeManager.getThemeStyle(backgroundName);
				if (style != null) {
					drawable = style.createDrawable();
				}
				// Padding is applied only when the style's drawable is a PaddedDrawable; other drawables ignore
				// it.
				if (drawable instanceof PaddedDrawable) {
					((PaddedDrawable) drawable).setPadding(padding);
				}
			}
			return drawable;
		}
	}

	/**
	 * A ColorDrawable that reports a set padding through getPadding; with no padding set, it falls
	 * back to ColorDrawable's own answer.
	 */
	final class PaddedColorDrawable extends ColorDrawable {
		private Rect padding;
		private DrawableSource outer = DrawableSource.this;

		public PaddedColorDrawable(int color) {
			super(color);
		}

		public final void setPadding2(Rect rect) {
			this.padding = rect;
		}

		@Override
		public final boolean getPadding(Rect padding) {
			// Copies the stored insets into the caller's Rect and returns true to report that
			// padding is present.
			if (this.padding != null) {
				padding.set(this.padding);
				return true;
			}
			return super.getPadding(padding);
		}
	}
}
