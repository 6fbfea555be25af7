/*
 * Controls the text-selection action mode of a TextBoxView through its longClickEnabled flag.
 */
package com.solvavo.api.ui;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class ActionModeCallback implements ActionMode.Callback {
    private TextBoxView owner;

    ActionModeCallback(TextBoxView inputWidget) {
        owner = inputWidget;
    }

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the action mode, so no selection menu appears while long-click
        // is disabled.
        return owner.longClickEnabled;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // If the mode exists but long-click is off, its menu is emptied. Returning false reports
        // no other menu change.
        if (!owner.longClickEnabled) {
            menu.clear();
        }

    	return false;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
	}
}
