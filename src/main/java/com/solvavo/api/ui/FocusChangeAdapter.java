/*
 * Switches a check box in a CheckGroup between the group's focused and unfocused backgrounds as it
 * gains or loses focus. The view must be a TextView.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.widget.TextView;

final class FocusChangeAdapter implements View.OnFocusChangeListener {

    private CheckGroup group;

    FocusChangeAdapter(CheckGroup group) {
        this.group = group;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.group.applyFocusDrawable((TextView) view);
        } else {
            this.group.applyUnfocusDrawable((TextView) view);
        }

    }
}
