package com.solvavo.api.ui;

import android.view.View;

final class ReadOnlyLongClickListener implements View.OnLongClickListener {
    private TextInputWidget owner;

    ReadOnlyLongClickListener(TextInputWidget inputWidget) {
        owner = inputWidget;
    }

    @Override
	public final boolean onLongClick(View v) {
		// Consuming the long click blocks the selection and paste popup.
		if (!owner.selectable) return true;
		return false;
	}
}
