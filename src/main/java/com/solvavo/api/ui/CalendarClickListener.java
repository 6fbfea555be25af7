/*
 * Opens the owning calendar's date dialog whenever a view this listener is attached to is clicked.
 */
package com.solvavo.api.ui;

import android.view.View;

final class CalendarClickListener implements View.OnClickListener {

    private PopupGridCalendar calendar;

    CalendarClickListener(PopupGridCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        calendar.showDialog();
    }
}
