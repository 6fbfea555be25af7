/*
 * Handles the back key for the calendar's date dialog by restoring the normal skin, dismissing the
 * dialog, and refreshing the callback only on a key-down event. Date selection reuses it with a
 * synthetic key-up event, so the callback is skipped there.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CalendarKeyListener implements DialogInterface.OnKeyListener {

    private PopupGridCalendar calendar;

    CalendarKeyListener(PopupGridCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        calendar.focusListener.onFocusChange(calendar.textView, false);
        dialog.dismiss();
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
          && event .getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(calendar.callback!=null)
                calendar.callback.refresh();
        }
        return false;
    }
}
