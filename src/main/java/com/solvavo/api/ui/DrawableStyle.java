/*
 * Holds one skin's font, background, border, shadow and tint values, filled through setters and
 * read back by views through getters, drawable builders and apply methods. Dimensions are stored
 * in dp and converted to pixels on each read using the application context's display metrics.
 * createBackground and its aliases build a new drawable on every call: an image when one loads,
 * otherwise a PaddedDrawable with a solid, two-colour or multi-step fill, corner radii from
 * getCornerRadii, and a stroke or gradient border with matching padding. The applyTo family and
 * the static applyDefault family set and reset the same text attributes, so a reused view does not
 * keep a previous skin's underline or shadow.
 */
package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * A skin: how a widget's text and background look. Skins are filled by SkinUtil from the theme's
 * skin tables (background, border, fonts, textShadow, shadow) and turned into drawables and text
 * attributes by the widget views.
 */
public class DrawableStyle {
	/** The font colour as ARGB. */
	public int fontColor = Color.BLACK;
	/** The font size in sp; 0 leaves the view's own. */
	public float fontSize = 0;
	/** A Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
	public int fontStyle = Typeface.NORMAL;
	/** The font family's typeface; null for the system default. */
	private Typeface typeface;
	/**
	 * Applied both as a paint flag by applyTo and as a span by formatText.
	 */
	private boolean underline;

	/** "one" (a colour), "two" (two-step gradient), "ms_gradient" (multi-step); null for none. */
	private String backgroundColorType;
	/**
	 * Used for the fill only when backgroundColorType is "one", and by the switch track getters.
	 */
	private int backgroundColor = Color.TRANSPARENT;
	/**
	 * A file name looked up by loadDrawable; a successful load replaces every colour and border
	 * setting.
	 */
	private String backgroundImage;
	/** "vg" (vertical gradient), "vs" (vertical split) or "linear" (multi-step). */
	private String gradientStyle;
	private int gradientTopColor = Color.TRANSPARENT;
	private int gradientBottomColor = Color.TRANSPARENT;
	private int gradientAngle;
	/**
	 * The stops are used only when their count matches the number of colours.
	 */
	private int[] gradientColors;
	private float[] gradientStops;

	/** Border width in dp. */
	private float borderWidth;
	private int borderColor = Color.TRANSPARENT;
	/** "plain", "rc" (rounded corners), "cr" (capsule) or "custom". */
	private String borderStyle = "plain";
	/**
	 * Held as given (Number, String, LuaTable or Vector) and turned into pixels on each
	 * getCornerRadii call.
	 */
	private Object cornerRadius;
	private int borderGradientAngle;
	/**
	 * When not null the border is drawn as a gradient; setBorderColor clears it, so setting the
	 * colour after the gradient falls back to a solid stroke.
	 */
	private int[] borderGradientColors;
	private float[] borderGradientStops;

	/**
	 * A separate flag, so that a shadow whose values are all zero is still applied once it is set.
	 */
	private boolean hasTextShadow;
	private int textShadowX;
	private int textShadowY;
	private int textShadowRadius;
	private int textShadowColor;

	/** The box shadow; null when the skin has none. */
	public ShadowStyle shadowStyle;

	private boolean hasTint;
	private int tint;
	/**
	 * Kept when setTint is given a null mode.
	 */
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;

	/** A skin's box shadow: offset, blur radius and colour. */
	public static final class ShadowStyle {
		private final int offsetX;
		private final int offsetY;
		private final float radius;
		private final int color;

		/**
		 * All fields are final, so copy() can share one instance between skins.
		 */
		public ShadowStyle(int offsetX, int offsetY, float radius, int color) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.radius = radius;
			this.color = color;
		}

		public int getShadowOffsetX() {
			return offsetX;
		}

		public int getShadowOffsetY() {
			return offsetY;
		}

		public float getShadowRadius() {
			return radius;
		}

		public int getShadowColor() {
			return color;
		}
	}

	/** A copy whose later changes leave this skin alone. */
	public DrawableStyle copy() {
		// Gradient arrays are cloned, while the typeface, the cornerRadius object and the
		// ShadowStyle are shared by reference; changing the contents of a shared cornerRadius list
		// affects both skins.
		DrawableStyle c = new DrawableStyle();
		c.fontColor = fontColor;
		c.fontSize = fontSize;
		c.fontStyle = fontStyle;
		c.typeface = typeface;
		c.underline = underline;
		c.backgroundColorType = backgroundColorType;
		c.backgroundColor = backgroundColor;
		c.backgroundImage = backgroundImage;
		c.gradientStyle = gradientStyle;
		c.gradientTopColor = gradientTopColor;
		c.gradientBottomColor = gradientBottomColor;
		c.gradientAngle = gradientAngle;
		c.gradientColors = gradientColors == null ? null : gradientColors.clone();
		c.gradientStops = gradientStops == null ? null : gradientStops.clone();
		c.borderWidth = borderWidth;
		c.borderColor = borderColor;
		c.borderStyle = borderStyle;
		c.cornerRadius = cornerRadius;
		c.borderGradientAngle = borderGradientAngle;
		c.borderGradientColors = borderGradientColors == null ? null : borderGradientColors.clone();
		c.borderGradientStops = borderGradientStops == null ? null : borderGradientStops.clone();
		c.hasTextShadow = hasTextShadow;
		c.textShadowX = textShadowX;
		c.textShadowY = textShadowY;
		c.textShadowRadius = textShadowRadius;
		c.textShadowColor = textShadowColor;
		c.shadowStyle = shadowStyle;
		c.hasTint = hasTint;
		c.tint = tint;
		c.tintMode = tintMode;
		return c;
	}

	// ---- background ----

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColorType(String type) {
		backgroundColorType = type;
	}

	public String getBackgroundColorType() {
		return backgroundColorType;
	}

	public void setBackgroundImage(String image) {
		backgroundImage = image;
	}

	/** The background image's file name; null when the skin has none. */
	public String getImagePath() {
		return backgroundImage;
	}

	public void setGradientStyle(String style) {
		gradientStyle = style;
	}

	public void setGradientTopColor(int color) {
		gradientTopColor = color;
	}

	public void setGradientBottomColor(int color) {
		gradientBottomColor = color;
	}

	public int getGradientTopColor() {
		return gradientTopColor;
	}

	public int getGradientBottomColor() {
		return gradientBottomColor;
	}

	/** A multi-step gradient; the first argument (a gradient name) is not used. */
	public void setGradientBackground(String name, int angle, int[] colors, float[] stops) {
		gradientAngle = angle;
		gradientColors = colors;
		gradientStops = stops;
	}

	public int[] getGradientColors() {
		return gradientColors;
	}

	public float[] getGradientColorStops() {
		return gradientStops;
	}

	public int getGradientAngle() {
		return gradientAngle;
	}

	/** True when the skin sets no background of its own, so the view keeps its default one. */
	public boolean usesDefaultBackground() {
		// A border alone does not count: a skin that has only a border still reports the default
		// background.
		return backgroundColorType == null && backgroundImage == null;
	}

	// ---- border ----

	public void setBorderWidth(float width) {
		borderWidth = width;
	}

	/** The border width in pixels. */
	public int getBorderWidth() {
		// The dp value is rounded before conversion: 1.4 dp at density 2 becomes 1 dp, then 2 px.
		return dpToPx(Math.round(borderWidth));
	}

	public void setBorderColor(int color) {
		borderColor = color;
		// Set the colour before setGradientBorder, or the gradient is lost.
		borderGradientColors = null;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderStyle(String style) {
		borderStyle = style;
	}

	public String getBorderStyle() {
		return borderStyle;
	}

	/** A number (dp) or a list of four numbers (top-left, top-right, bottom-right, bottom-left). */
	public void setCornerRadius(Object radius) {
		cornerRadius = radius;
	}

	/** The corner radius in pixels (the top-left one); 0 for square corners. */
	public int getCornerRadius() {
		float[] radii = getCornerRadii();
		// Only the top-left x radius is read; a capsule's huge radius ends at Integer.MAX_VALUE.
		return radii == null ? 0 : Math.round(Math.min(radii[0], Integer.MAX_VALUE));
	}

	/** True for rounded borders: rounded corners ("rc") or a capsule ("cr"). */
	public boolean isRoundedStyle() {
		return "rc".equals(borderStyle) || "cr".equals(borderStyle);
	}

	/** How far the background's border reaches into the view, in pixels (its padding). */
	public int getInset() {
		// Matches the padding createBackground sets, so content laid out inside it stays clear of
		// the stroke.
		return borderWidth > 0 ? getBorderWidth() : 0;
	}

	/** A gradient border; the first argument (a gradient name) is not used. */
	public void setGradientBorder(String name, int angle, int[] colors, float[] stops) {
		borderGradientAngle = angle;
		borderGradientColors = colors;
		borderGradientStops = stops;
	}

	/** The corner radii in pixels as GradientDrawable takes them (8 values), or null for square corners. */
	public float[] getCornerRadii() {
		if ("plain".equals(borderStyle)) {
			return null;
		}
		if ("cr".equals(borderStyle)) {
			// A capsule: GradientDrawable clamps each radius to half the shorter side.
			float r = Float.MAX_VALUE / 4;
			return new float[] { r, r, r, r, r, r, r, r };
		}
		// Starts as four zeros, so a null, unknown or unparsable radius still gives square corners
		// in a non-null array.
		float[] corners = new float[4];
		if (cornerRadius instanceof Number) {
			// Converted without rounding: 8 dp at density 2.625 gives 21 px.
			float r = toPx(((Number) cornerRadius).floatValue());
			corners = new float[] { r, r, r, r };
		} else if (cornerRadius instanceof LuaTable || cornerRadius instanceof Vector) {
			Vector list = cornerRadius instanceof LuaTable ? ((LuaTable) cornerRadius).list : (Vector) cornerRadius;
			// Up to four entries are read; a missing or non-number entry leaves that corner
			// square.
			for (int i = 0; i < 4 && i < list.size(); i++) {
				Object v = list.get(i);
				corners[i] = v instanceof Number ? toPx(((Number) v).floatValue()) : 0;
			}
		} else if (cornerRadius instanceof String) {
			try {
				// Accepts a trailing "dp": "12dp" parses to 12 before conversion.
				float r = toPx(Float.parseFloat(((String) cornerRadius).replace("dp", "").trim()));
				corners = new float[] { r, r, r, r };
			} catch (NumberFormatException e) {
				KonyApplication.getLogger().log(2, "DrawableStyle", "invalid cornerRadius " + cornerRadius);
			}
		}
		// Each corner's value is used twice, as its x and its y radius, in the order top-left,
		// top-right, bottom-right, bottom-left.
		return new float[] { corners[0], corners[0], corners[1], corners[1], corners[2], corners[2], corners[3], corners[3] };
	}

	// ---- font ----

	public void setFontColor(int color) {
		fontColor = color;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontSize(float size) {
		fontSize = size;
	}

	/** The font size in sp; 0 when the skin sets none. */
	public float getFontSize() {
		return fontSize;
	}

	public float getTextSize() {
		return getFontSize();
	}

	public void setFontStyle(int style) {
		fontStyle = style;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setTypeface(Typeface face) {
		typeface = face;
	}

	/** The font family's typeface; null for the system default. */
	public Typeface getTypeface() {
		return typeface;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public boolean isUnderlined() {
		return underline;
	}

	/** True when the skin carries its own font family, which the other state must then undo. */
	public boolean forcesStyle() {
		return typeface != null;
	}

	/** The text as the skin shows it: underlined when the skin says so. */
	public CharSequence formatText(String text) {
		// Null passes through, and without underline the plain String is returned.
		if (text == null || !underline) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new UnderlineSpan(), 0, span.length(), 0);
		return span;
	}

	// ---- switch ----

	/** A switch's typeface style: the skin's font style. */
	public int getTypefaceStyle() {
		return fontStyle;
	}

	/** The typeface is resolved when the skin is read from the theme; nothing is left to load. */
	public void resolveFont() {
	}

	/** A switch's on and off texts take the skin's font colour. */
	public int getTextOnColor() {
		return fontColor;
	}

	public int getTextOffColor() {
		return fontColor;
	}

	/** A switch's track takes the skin's background colour, on and off alike. */
	public int getTrackOnColor() {
		return backgroundColor;
	}

	public int getTrackOffColor() {
		return backgroundColor;
	}

	/** The theme's skins carry no thumb colour: 0 keeps the platform's thumb. */
	public int getThumbColor() {
		return 0;
	}

	// ---- shadows and tint ----

	public void setTextShadow(int offsetX, int offsetY, int radius, int color) {
		hasTextShadow = true;
		textShadowX = offsetX;
		textShadowY = offsetY;
		textShadowRadius = radius;
		textShadowColor = color;
	}

	public void setShadow(int offsetX, int offsetY, int radius, int color) {
		// The int radius is widened to a float; a later call replaces the earlier shadow.
		shadowStyle = new ShadowStyle(offsetX, offsetY, radius, color);
	}

	public void setTint(int color, PorterDuff.Mode mode) {
		hasTint = true;
		tint = color;
		// A null mode leaves the current mode, which is SRC_ATOP unless it was changed.
		if (mode != null) {
			tintMode = mode;
		}
	}

	public boolean hasTint() {
		return hasTint;
	}

	public int getTint() {
		return tint;
	}

	public PorterDuff.Mode getTintMode() {
		return tintMode;
	}

	// ---- drawables ----

	/**
	 * A new drawable for the skin's background (colour, gradient or image) with its border and
	 * corners; null when the skin sets no background. withBorder false leaves the border out.
	 */
	public Drawable createBackground(boolean withBorder) {
		// An image comes first; when it loads, the colour, corners and border are not used.
		if (backgroundImage != null) {
			Drawable image = loadDrawable(backgroundImage);
			// A failed load with no colour type returns the null image; with a colour type the
			// method falls through to the colour.
			if (image != null || backgroundColorType == null) {
				return image;
			}
		}
		// Nothing to draw: no fill and no border.
		if (backgroundColorType == null && borderWidth <= 0) {
			return null;
		}
		// Starts transparent, and that stays the fill for an unknown colour type or a multi-step
		// gradient without colours.
		PaddedDrawable d = new PaddedDrawable(Color.TRANSPARENT);
		if ("one".equals(backgroundColorType)) {
			d.setColor(backgroundColor);
		} else if ("two".equals(backgroundColorType)) {
			// Two-colour fills always run top to bottom, whatever the angle fields hold.
			d.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
			// In the branch below, repeating each colour around a doubled 0.5 stop gives a hard
			// edge at mid height instead of a blend.
			if ("vs".equals(gradientStyle)) {
				// A vertical split: the top half in one colour, the bottom half in the other.
				d.setColors(new int[] { gradientTopColor, gradientTopColor, gradientBottomColor, gradientBottomColor },
						new float[] { 0f, 0.5f, 0.5f, 1f });
			} else {
				d.setColors(new int[] { gradientTopColor, gradientBottomColor });
			}
		} else if ("ms_gradient".equals(backgroundColorType) && gradientColors != null) {
			// The stored angle is turned into a GradientDrawable orientation by
			// PaddedDrawable.toOrientation.
			d.setOrientation(PaddedDrawable.toOrientation(gradientAngle));
			// Stops are passed only when there is one per colour; otherwise the colours alone are
			// passed.
			if (gradientStops != null && gradientStops.length == gradientColors.length) {
				d.setColors(gradientColors, gradientStops);
			} else {
				d.setColors(gradientColors);
			}
		}
		float[] radii = getCornerRadii();
		if (radii != null) {
			d.setCornerRadii(radii);
		}
		// withBorder false skips both the stroke and its padding.
		if (withBorder && borderWidth > 0) {
			if (borderGradientColors != null) {
				d.setGradientBorder(getBorderWidth(), borderGradientAngle, borderGradientColors, borderGradientStops);
			} else {
				d.setStroke(getBorderWidth(), borderColor);
			}
			int inset = getBorderWidth();
			// Padding by the border width keeps a view's content from overlapping the stroke.
			d.setPadding(new android.graphics.Rect(inset, inset, inset, inset));
		}
		return d;
	}

	/** The skin's border alone: its colour filling the skin's corners; null when it has no border. */
	public Drawable getBorderDrawable() {
		if (borderWidth <= 0) {
			return null;
		}
		// A solid fill in the border colour with the skin's corners; the border gradient is not
		// used, and the width serves only for the zero check.
		PaddedDrawable d = new PaddedDrawable(borderColor);
		float[] radii = getCornerRadii();
		if (radii != null) {
			d.setCornerRadii(radii);
		}
		return d;
	}

	/**
	 * Each alias below builds a new drawable through createBackground; none of them caches.
	 */
	public Drawable createDrawable() {
		return createBackground(true);
	}

	public Drawable createDrawable(boolean withBorder) {
		return createBackground(withBorder);
	}

	public Drawable getDrawable() {
		return createBackground(true);
	}

	public Drawable getDrawable(boolean withBorder) {
		return createBackground(withBorder);
	}

	public Drawable getBackgroundDrawable() {
		return createBackground(true);
	}

	public Drawable getBackground() {
		return createBackground(true);
	}

	// ---- applying to views ----

	/** Puts the skin's font (typeface, style, size, underline, text shadow) on the text view; the colour is left to the caller. */
	public void applyTo(TextView view) {
		// A null typeface leaves the choice of face to TextView for the given style.
		view.setTypeface(typeface, fontStyle);
		// A size of 0 keeps whatever size the view already has.
		if (fontSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
		setUnderlineFlag(view, underline);
		if (hasTextShadow) {
			// The radius is at least 1, since a zero radius removes the shadow layer.
			view.setShadowLayer(Math.max(textShadowRadius, 1), textShadowX, textShadowY, textShadowColor);
		} else {
			// Clears any shadow a previous skin left on a reused view.
			view.setShadowLayer(0, 0, 0, 0);
		}
	}

	/**
	 * Puts the skin's font and colour on the text field. force puts the view's defaults back for
	 * what the skin leaves unset, so that a forcing style of the other state is undone.
	 */
	public void applyTo(EditText view, boolean force) {
		applyTo(view);
		view.setTextColor(fontColor);
		// Without force, a null typeface stays as applyTo set it; with force, the default face is
		// set explicitly with the skin's style.
		if (force && typeface == null) {
			view.setTypeface(Typeface.DEFAULT, fontStyle);
		}
	}

	public void applyFont(TextView view) {
		applyTo(view);
	}

	/** Puts the skin's font colour on the text view. */
	public void applyFontColor(TextView view) {
		view.setTextColor(fontColor);
	}

	/** Puts the skin's font and colour on the text view. */
	public void applyStyle(TextView view) {
		applyTo(view);
		view.setTextColor(fontColor);
	}

	/** Puts the skin on a view: its background, and for a text view its font and colour. */
	public void apply(View view) {
		// Replaces the background even when createBackground returns null, which removes the
		// view's existing background.
		view.setBackground(createBackground(true));
		if (view instanceof TextView) {
			applyStyle((TextView) view);
		}
	}

	/** Takes a skin off a view: no background, and for a text view the default font. */
	public static void clearSkin(View view) {
		// The text colour is left as it was.
		view.setBackground(null);
		if (view instanceof TextView) {
			applyDefault((TextView) view, false);
		}
	}

	/** The look of a text view with no skin: default typeface, no underline, no shadow. */
	public static void applyDefault(TextView view, boolean underline) {
		view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		setUnderlineFlag(view, underline);
		view.setShadowLayer(0, 0, 0, 0);
	}

	public static void applyDefaultFont(TextView view, boolean underline) {
		applyDefault(view, underline);
	}

	public static void applyDefaultItemFont(TextView view) {
		applyDefault(view, false);
	}

	/** As applyDefault(TextView, boolean); force also resets the text colour to black. */
	public static void applyDefault(EditText view, boolean underline, boolean force) {
		applyDefault(view, underline);
		if (force) {
			view.setTextColor(Color.BLACK);
		}
	}

	private static void setUnderlineFlag(TextView view, boolean underline) {
		int flags = view.getPaintFlags();
		// Sets or clears only the underline bit and keeps the other paint flags.
		view.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
	}

	// ---- static helpers ----

	/** dp to pixels on this device, rounded. */
	public static int dpToPx(int dp) {
		Resources res = KonyApplication.getAppContext().getResources();
		// Uses the application context's metrics: 4 dp at density 3 gives 12 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
	}

	public static int toPixels(int dp) {
		return dpToPx(dp);
	}

	public static int dpToPixels(int dp) {
		return dpToPx(dp);
	}

	public static int parseSpacing(int dp) {
		return dpToPx(dp);
	}

	private static float toPx(float dp) {
		Resources res = KonyApplication.getAppContext().getResources();
		// Not rounded, for use in corner radii.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	/** A skin colour ("RRGGBBTT" string, see SkinUtil.parseColor, or a number) as ARGB; SkinUtil.INVALID_COLOR when it does not parse. */
	public static int parseColor(Object color) {
		if (color instanceof Number) {
			// A non-integer Number is truncated by intValue; null and other types give
			// INVALID_COLOR.
			return ((Number) color).intValue();
		}
		return color instanceof String ? SkinUtil.parseColor((String) color) : SkinUtil.INVALID_COLOR;
	}

	/**
	 * Lets go of a drawable that is no longer shown: detaches its callback so that it keeps no
	 * reference to the view. Bitmaps are not recycled, since resource drawables share them.
	 */
	public static void releaseDrawable(Drawable drawable) {
		if (drawable != null) {
			// A null drawable is ignored.
			drawable.setCallback(null);
		}
	}

	public static void release(Drawable drawable) {
		releaseDrawable(drawable);
	}

	public static void recycle(Drawable drawable) {
		releaseDrawable(drawable);
	}

	/** An image of the app's resources by file name. */
	public static Drawable loadDrawable(String name) {
		return KonyMain.loadDrawable(name);
	}

	public static Drawable loadImage(String name) {
		return loadDrawable(name);
	}

	/** A picture of the app by name: its drawable resource, else its asset (KonyImage's by-name path). */
	public static Drawable getDrawable(String name) {
		return ViewRegistry.loadAppImage(name);
	}

	public static Drawable loadIcon(String name) {
		return loadDrawable(name);
	}

	/** Drops the shared state of skins (the loaded font families), as when the app shuts down. */
	public static void clear() {
		SkinHelper.clearCache();
	}

	/** A Drawable or Bitmap as a Drawable; null for anything else. */
	public static Drawable toDrawable(Object source) {
		if (source instanceof Drawable) {
			return (Drawable) source;
		}
		if (source instanceof Bitmap) {
			// Wrapping with the app's resources gives the bitmap the device's display density.
			return new BitmapDrawable(KonyApplication.getAppContext().getResources(), (Bitmap) source);
		}
		return null;
	}
}
