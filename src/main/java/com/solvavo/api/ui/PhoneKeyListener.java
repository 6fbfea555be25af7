/*
 * Dialer-character key listener that reports the phone input class, so input methods show a
 * phone-style keypad.
 */
package com.solvavo.api.ui;

import android.text.InputType;
import android.text.method.DialerKeyListener;

final class PhoneKeyListener extends DialerKeyListener {
    private TextBoxView owner;

    PhoneKeyListener(TextBoxView inputWidget) {
        owner = inputWidget;
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
