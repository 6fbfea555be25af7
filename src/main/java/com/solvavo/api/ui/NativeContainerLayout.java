package com.solvavo.api.ui;

import android.widget.RelativeLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.PropertyUtil;

import app.media.DataGridHost;

/**
 * Reports its container size from the "NativeContainerWidth" and "NativeContainerHeight"
 * properties, not from its own measured layout.
 */
public final class NativeContainerLayout extends RelativeLayout implements SkinnableWidget, DataGridHost {

	public NativeContainerLayout(KonyMain context) {
		super(context);
	}

	@Override
	public final long getNativeContainerWidth() {
		return PropertyUtil.getLong("NativeContainerWidth");
	}

	@Override
	public final long getNativeContainerHeight() {
		return PropertyUtil.getLong("NativeContainerHeight");
	}

	@Override
	public final String getLabel() {
		return "KonyNativeContainerLayout";
	}
}
