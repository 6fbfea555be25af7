/*
 * Digits-only key filter, with an optional sign and decimal point, that reports the phone input
 * class so a phone-style keypad is shown.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

final class DecimalDigitsKeyListener extends DigitsKeyListener {
    private TextBoxView owner;

    DecimalDigitsKeyListener(TextBoxView inputWidget, boolean sign, boolean decimal) {
        super(sign, decimal);
        owner = inputWidget;
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
