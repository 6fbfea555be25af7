/*
 * A RelativeLayout container that implements the skinning and data-grid host contracts. Its
 * default width and height are looked up in LayoutDefaults under fixed keys, and it reports a
 * fixed label.
 */
package com.solvavo.api.ui;

import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.LayoutDefaults;

import app.media.DataGridHost;

public final class NativeContainerLayout extends RelativeLayout implements SkinnableWidget, DataGridHost {

	public NativeContainerLayout(KonyMain context) {
		super(context);
	}

	@Override
	public final long getDefaultWidth() {
		return LayoutDefaults.getDefaultLength("NativeContainerWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return LayoutDefaults.getDefaultLength("NativeContainerHeight");
	}

	@Override
	public final String getLabel() {
		return "KonyNativeContainerLayout";
	}
}
