/*
 * Refreshes the owning calendar's callback, if one is set, whenever its date dialog is cancelled,
 * including through dismissDialog's cancel() call.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class CalendarCancelListener implements DialogInterface.OnCancelListener {

    private PopupGridCalendar calendar;

    CalendarCancelListener(PopupGridCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    if(calendar.callback!=null)
      calendar.callback.refresh();
    }
}
