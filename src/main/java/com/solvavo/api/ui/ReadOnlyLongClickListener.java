/*
 * Consumes long clicks on the text box while long-click is disabled, so no default long-press
 * action runs.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ReadOnlyLongClickListener implements View.OnLongClickListener {
    private TextBoxView owner;

    ReadOnlyLongClickListener(TextBoxView inputWidget) {
        owner = inputWidget;
    }

    @Override
	public final boolean onLongClick(View v) {
		if (!owner.longClickEnabled) return true;
		return false;
	}
}
