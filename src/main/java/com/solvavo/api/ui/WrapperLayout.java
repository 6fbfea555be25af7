/*
 * A ScrollView that stretches a shorter child to fill it, and lets callers choose how focus is
 * shared with the wrapped view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A scrolling container that wraps one widget view (a tab's content, a box placed in a form) so
 * that it scrolls when it is taller than the space it gets.
 */
public class WrapperLayout extends ScrollView {
	public WrapperLayout(Context context) {
		super(context);
		// With fill viewport set, a child shorter than the wrapper is stretched to its height
		// instead of leaving space below.
		setFillViewport(true);
	}

	/**
	 * How focus passes between the wrapper and the wrapped view: 1 the wrapper first, 2 the
	 * wrapped view first, 3 only the wrapper (ViewGroup.FOCUS_BEFORE/AFTER/BLOCK_DESCENDANTS).
	 */
	public void setFocusMode(int mode) {
		switch (mode) {
			case 1:
				setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				break;
			case 3:
				setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				break;
			// Code 2 and any unknown code give FOCUS_AFTER_DESCENDANTS, so the wrapped view is
			// offered focus first.
			default:
				setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				break;
		}
	}
}
