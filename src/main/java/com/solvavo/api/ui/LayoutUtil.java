/*
 * Static helpers that copy a four-entry array, in left, top, right, bottom order, onto a view's
 * margins or padding.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a widget's margins and padding ({left, top, right, bottom} in pixels) on its view.
 */
public final class LayoutUtil {
	private LayoutUtil() {
	}

	/** Sets the margins on the view's layout params and gives the view those params. */
	public static void applyMargins(int[] margins, View view, ViewGroup.MarginLayoutParams params) {
		// Null input, or fewer than four entries, does nothing; entries after the fourth are
		// ignored. For example, {4, 8, 4, 8} sets left 4, top 8, right 4 and bottom 8.
		if (margins == null || margins.length < 4 || params == null) {
			return;
		}
		params.setMargins(margins[0], margins[1], margins[2], margins[3]);
		// With a null view the margins still go on the params, which the caller may assign later.
		if (view != null) {
			view.setLayoutParams(params);
		}
	}

	/** Sets the padding of the view (its content inset) and gives the view its layout params. */
	public static void applyPadding(int[] padding, View view, ViewGroup.LayoutParams params) {
		// A null view does nothing, even when params are given.
		if (padding == null || padding.length < 4 || view == null) {
			return;
		}
		view.setPadding(padding[0], padding[1], padding[2], padding[3]);
		if (params != null) {
			view.setLayoutParams(params);
		}
	}
}
