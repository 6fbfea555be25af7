/*
 * Parses skin values. parseColorValue turns colour text into an ARGB int. Font families are
 * resolved once per name and kept in a synchronized map, so later lookups skip the asset probing.
 * The cache holds fallbacks as well as assets until clearCache empties it.
 */
package com.solvavo.api.ui;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;

import com.solvavo.android.KonyApplication;

import java.io.IOException;
import java.util.HashMap;

/**
 * Skin value parsing shared by SkinUtil: colour strings and font families.
 */
public final class SkinHelper {
	private static final String TAG = "SkinHelper";
	/**
	 * Keyed by the family exactly as requested; it holds system fallbacks as well as asset fonts.
	 */
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private SkinHelper() {
	}

	/**
	 * A skin colour as ARGB. "RRGGBB" is opaque; "RRGGBBTT" carries the transparency in its last
	 * byte (00 opaque, FF fully transparent); "#..." is Android's own notation. Throws
	 * IllegalArgumentException (NumberFormatException) when the text is no colour.
	 */
	public static int parseColorValue(String color) {
		// Surrounding spaces are ignored; a leading "#" goes to Color.parseColor unchanged.
		String value = color.trim();
		if (value.startsWith("#")) {
			return Color.parseColor(value);
		}
		// An optional 0x prefix is dropped before the length test, so "0xFF0000" is handled as six
		// digits.
		if (value.startsWith("0x") || value.startsWith("0X")) {
			value = value.substring(2);
		}
		if (value.length() == 6) {
			// Six digits get full alpha: "00FF00" gives 0xFF00FF00.
			return 0xFF000000 | Integer.parseInt(value, 16);
		}
		if (value.length() == 8) {
			// Example: "FF000080" splits into rgb 0xFF0000 and transparency 0x80 = 128, so alpha
			// is 255 - 128 = 127 and the result is 0x7FFF0000. Long is used because eight hex
			// digits can exceed int range.
			long v = Long.parseLong(value, 16);
			int rgb = (int) (v >> 8) & 0xFFFFFF;
			int transparency = (int) (v & 0xFF);
			return ((255 - transparency) << 24) | rgb;
		}
		throw new IllegalArgumentException("not a colour: " + color);
	}

	/**
	 * Sets the skin's typeface to the named family: a font file of the app's assets (the name as
	 * given, or with .ttf / .otf added), else the system family of that name.
	 */
	public static void applyFontFamily(String fontFamily, DrawableStyle skin) {
		if (fontFamily == null || skin == null) {
			return;
		}
		skin.setTypeface(getTypeface(fontFamily));
	}

	/** Forgets the loaded font families. */
	public static synchronized void clearCache() {
		typefaces.clear();
	}

	private static synchronized Typeface getTypeface(String family) {
		Typeface face = typefaces.get(family);
		if (face != null) {
			return face;
		}
		AssetManager assets = KonyApplication.getAppContext().getAssets();
		// Names are tried in this order, and the first one that opens and loads wins.
		String[] names = { family, family + ".ttf", family + ".otf" };
		for (String name : names) {
			try {
				// Opening and closing the asset only probes that it exists. A missing name throws
				// IOException, and a font that fails to load throws RuntimeException; either moves
				// on to the next name.
				assets.open(name).close();
				face = Typeface.createFromAsset(assets, name);
				break;
			} catch (IOException | RuntimeException e) {
				// not an asset under this name
			}
		}
		if (face == null) {
			KonyApplication.getLogger().log(0, TAG, "no font asset for " + family + "; using the system family");
			face = Typeface.create(family, Typeface.NORMAL);
		}
		// Fallbacks are cached too, so a family without an asset is probed only once until
		// clearCache runs.
		typefaces.put(family, face);
		return face;
	}
}
