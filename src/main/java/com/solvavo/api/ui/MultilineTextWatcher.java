/*
 * Grows or shrinks a multi-line edit field to fit its text by adjusting its layout height after
 * each edit.
 */
package com.solvavo.api.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class MultilineTextWatcher implements TextWatcher {
    private TextBoxView owner;

    MultilineTextWatcher(TextBoxView inputWidget) {
        owner = inputWidget;
    }

    @Override
	public final void afterTextChanged(Editable s) {
        // resize the edit field to one line more than its content whenever the line count changes
        if (owner.lineCount != owner.editText.getLineCount()) {
            owner.lineCount = owner.editText.getLineCount();
            // For example, 3 lines at a line height of 40 give (3 + 1) × 40 = 160. The check above
            // skips the relayout for edits that keep the same line count.
            owner.editHeight = (owner.editText.getLineCount() + 1) * owner.editText.getLineHeight();
            owner.editText.getLayoutParams().height = owner.editHeight;
            owner.editText.requestLayout();
        }
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
