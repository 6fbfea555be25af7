/*
 * Posted to show the soft keyboard for the owner's edit field. It asks the input method manager to
 * show the keyboard and, if that request returns false, toggles the keyboard instead.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class ShowKeyboardRunnable implements Runnable {
    private TextBoxView owner;

    ShowKeyboardRunnable(TextBoxView outer) {
        owner = outer;
    }

    @Override
    public final void run() {
        InputMethodManager inputManager = (InputMethodManager) KonyMain.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (!inputManager.showSoftInput(owner.editText, InputMethodManager.SHOW_FORCED)) {
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
