/*
 * Forwards each check-state change of a radio button to its owning group, which restyles it as
 * checked or unchecked; the button's tag must hold its RadioItem.
 */
package com.solvavo.api.ui;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private KonyRadioGroup host;

    CheckedChangeListener(KonyRadioGroup radioGroup) {
        host = radioGroup;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        KonyRadioGroup.RadioItem _item = (KonyRadioGroup.RadioItem) buttonView.getTag();
        if (isChecked) {
            host.applyCheckedStyle(_item.button);
        } else {
            host.applyUncheckedStyle(_item.button);
        }
    }
}
