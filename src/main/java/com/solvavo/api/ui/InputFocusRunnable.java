/*
 * Runs for an edit field to focus it, show the soft keyboard and, when long-click is disabled,
 * empty the clipboard.
 */
package com.solvavo.api.ui;

import android.content.ClipData;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

final class InputFocusRunnable implements Runnable {
    private TextBoxView.EditField owner;
    private InputMethodManager inputMethodManager;
    private int scrollDistance;

    InputFocusRunnable(TextBoxView.EditField outer, InputMethodManager imm, int scrollPanel) {
        owner = outer;
        inputMethodManager = imm;
        scrollDistance = scrollPanel;
    }

    @Override
    public final void run() {
        // If the input method is not active for the field, focus is requested before trying to show
        // the keyboard.
        if (!inputMethodManager.isActive()) {
            owner.outer.editText.requestFocus();
        }

        // The keyboard is shown for single-line fields. For multi-line fields it is shown only if
        // the scroll distance stayed within the touch slop, so a scroll gesture does not open it.
        final boolean scrolling = !owner.outer.multiLine || (Math.abs(scrollDistance) < owner.outer.touchSlop);
        if (scrolling && !inputMethodManager.showSoftInput(owner.outer.editText, InputMethodManager.SHOW_FORCED)
                && owner.outer.editText != null && owner.outer.editText.hasFocus()) {
            // If the forced show request returns false and the field has focus, the keyboard is
            // toggled instead.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        if (!owner.outer.longClickEnabled) {
            ClipData data = owner.clipboard.getPrimaryClip();

            // clearPrimaryClip exists only from API 28, so on older versions the clipboard is left
            // as it is.
            if (data != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                owner.clipboard.clearPrimaryClip();
            }
        }
    }
}
