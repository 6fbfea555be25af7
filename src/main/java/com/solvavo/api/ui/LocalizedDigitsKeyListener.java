/*
 * Locale-aware digits filter, optionally allowing a sign and decimal point. It reports the phone
 * input class, so input methods offer a phone-style keypad while the filter still limits which
 * characters are accepted.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

import java.util.Locale;

final class LocalizedDigitsKeyListener extends DigitsKeyListener {
    private TextBoxView owner;

    LocalizedDigitsKeyListener(TextBoxView inputWidget, Locale loc, boolean sign, boolean decimal) {
        super(loc, sign, decimal);
        owner = inputWidget;
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
