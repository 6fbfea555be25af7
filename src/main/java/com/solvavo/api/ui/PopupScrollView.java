/*
 * A plain ScrollView with a context-only constructor and no behaviour beyond the platform's own
 * scrolling.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The popup's scrolling area (PopupDialog): its content scrolls when it is taller than the room
 * between the popup's header and bottom bar.
 */
public class PopupScrollView extends ScrollView {
	public PopupScrollView(Context context) {
		super(context);
	}
}
