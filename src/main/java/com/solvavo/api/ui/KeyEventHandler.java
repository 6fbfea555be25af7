/*
 * Dismisses the dialog when the back key arrives and reports the event as consumed; any other key,
 * or a null dialog, is left to the default handling.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the list box's dialog on the back key; a pick in single choice mode sends one so that
 * the dialog closes once the item is chosen.
 */
final class KeyEventHandler implements DialogInterface.OnKeyListener {
	KeyEventHandler(ListBoxWidget listBox) {
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK || dialog == null) {
			return false;
		}
		dialog.dismiss();
		return true;
	}
}
