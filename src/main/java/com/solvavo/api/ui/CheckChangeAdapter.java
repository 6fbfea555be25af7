/*
 * Reacts to a check box in a CheckGroup being toggled. A checked box gets the group's focused look
 * and an unchecked box gets the unfocused look. The item is then passed to the group's listener
 * unless the group has muted notifications.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class CheckChangeAdapter implements CompoundButton.OnCheckedChangeListener {

    private CheckGroup group;

    CheckChangeAdapter(CheckGroup group) {
        this.group = group;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        CheckGroup.CheckItem item = (CheckGroup.CheckItem) button.getTag();
        if (checked) {
            this.group.applyFocusDrawable(item.checkBox);
        } else {
            this.group.applyUnfocusDrawable(item.checkBox);
        }

        // suppressListener is raised by checkByKey and uncheckAll, so toggles they make are not
        // reported.
        if (!this.group.suppressListener && this.group.listener != null) {
            this.group.listener.onItemChecked((CheckGroup.CheckItem) button.getTag());
        }

    }
}
