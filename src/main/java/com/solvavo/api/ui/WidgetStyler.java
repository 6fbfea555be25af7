/*
 * Holds a skin given as an object and converts skin data. applyProperty turns one JSON theme entry
 * into a one-key LuaTable through convert, toLuaTable and toLuaArray, then hands it to
 * ThemeManager.applySkinProperties. The colour helpers map strings or numbers to ARGB ints, and
 * getTintMode maps tint codes to PorterDuff modes.
 */
package com.solvavo.api.ui;

import android.graphics.PorterDuff;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A skin given as an object instead of a theme skin name: it holds the DrawableStyle built from
 * its skin properties. Its statics fill theme skins from their JSON and convert skin values.
 */
public class WidgetStyler {
	private static final String TAG = "WidgetStyler";

	private final DrawableStyle style;

	public WidgetStyler(DrawableStyle style) {
		this.style = style;
	}

	public DrawableStyle getDrawableStyle() {
		return style;
	}

	/**
	 * Applies one entry of a theme skin's JSON ("background", "border", "fonts", "textShadow",
	 * "shadow": a table of properties or a theme-constant name) to the skin, the same way
	 * ThemeManager.applySkinProperties applies a script's skin table.
	 */
	public static void applyProperty(String key, Object value, DrawableStyle skin) {
		// A null key or skin does nothing; if the JSON cannot be read while converting, the error
		// is logged at level 2 and nothing is applied.
		if (key == null || skin == null) {
			return;
		}
		try {
			Object converted = value instanceof JSONObject ? toLuaTable((JSONObject) value)
					: value instanceof JSONArray ? toLuaArray((JSONArray) value) : value;
			// A one-entry table, so applySkinProperties sees only this property.
			LuaTable entry = new LuaTable(0, 1);
			entry.setTable(key, converted);
			ThemeManager.applySkinProperties(skin, entry);
		} catch (JSONException e) {
			KonyApplication.getLogger().log(2, TAG, "invalid skin property " + key + ": " + e);
		}
	}

	/** A skin colour string as ARGB; SkinUtil.INVALID_COLOR when it does not parse. */
	public static int parseColor(Object color) {
		return DrawableStyle.parseColor(color);
	}

	/**
	 * Identical to parseColor.
	 */
	public static int getConstantValue(String color) {
		return parseColor(color);
	}

	/** A skin colour as ARGB, or null when it is none. */
	public static Integer toColor(Object color) {
		// A Number is taken as ARGB already and cut to int, so 1.5 gives 1. An invalid string is
		// logged at level 2 and gives null, the same as null or any other type.
		if (color instanceof Number) {
			return ((Number) color).intValue();
		}
		if (color instanceof String) {
			int value = SkinUtil.parseColor((String) color);
			if (value != SkinUtil.INVALID_COLOR) {
				return value;
			}
			KonyApplication.getLogger().log(2, TAG, "invalid colour " + color);
		}
		return null;
	}

	/**
	 * The blend mode of a tint code: 1 (the default) tints the image where it is drawn
	 * (SRC_ATOP), 2 keeps only the image's shape in the tint colour (SRC_IN), 3 multiplies, 4
	 * screens, 5 overlays; any other code falls back to SRC_ATOP.
	 */
	public static PorterDuff.Mode getTintMode(int mode) {
		switch (mode) {
			case 2:
				return PorterDuff.Mode.SRC_IN;
			case 3:
				return PorterDuff.Mode.MULTIPLY;
			case 4:
				return PorterDuff.Mode.SCREEN;
			case 5:
				return PorterDuff.Mode.OVERLAY;
			default:
				return PorterDuff.Mode.SRC_ATOP;
		}
	}

	private static LuaTable toLuaTable(JSONObject json) throws JSONException {
		LuaTable table = new LuaTable(0, json.length());
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			// JSON lookup is by equals, so json.get with the interned key finds the same entry.
			String key = ((String) keys.next()).intern();
			table.setTable(key, convert(json.get(key)));
		}
		return table;
	}

	private static LuaTable toLuaArray(JSONArray json) throws JSONException {
		LuaTable table = new LuaTable(json.length(), 0);
		for (int i = 0; i < json.length(); i++) {
			table.add(convert(json.get(i)));
		}
		return table;
	}

	/** Nested JSON to tables; numbers become Double, as script values are. */
	private static Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toLuaTable((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toLuaArray((JSONArray) value);
		}
		if (value instanceof Number) {
			// A JSON integer such as 2 becomes 2.0.
			return Double.valueOf(((Number) value).doubleValue());
		}
		// Strings, booleans and JSONObject.NULL pass through unchanged.
		return value;
	}
}
