package com.solvavo.api.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * A skin: how a widget's text and background look.
 */
public class DrawableStyle {
	/** The font colour as ARGB; 0 leaves the view's own. */
	public int fontColor = 0;
	/** The font size in sp; 0 leaves the view's own. */
	public float fontSize = 0;
	/** A Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC). */
	public int fontStyle = Typeface.NORMAL;

	/** Puts the skin's font on the text view. */
	public void applyStyle(TextView view) {
		if (fontColor != 0) {
			view.setTextColor(fontColor);
		}
		if (fontSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
		view.setTypeface(view.getTypeface(), fontStyle);
	}

	public static int dpToPx(int dp) {
		Resources res = KonyApplication.getAppContext().getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
	}

	/** An image of the app's resources by file name. */
	public static Drawable loadDrawable(String name) {
		return KonyMain.loadDrawable(name);
	}

	/** A Drawable or Bitmap as a Drawable; null for anything else. */
	public static Drawable toDrawable(Object source) {
		if (source instanceof Drawable) {
			return (Drawable) source;
		}
		if (source instanceof Bitmap) {
			return new BitmapDrawable(KonyApplication.getAppContext().getResources(), (Bitmap) source);
		}
		return null;
	}
}
