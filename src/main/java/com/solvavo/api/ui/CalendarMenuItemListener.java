/*
 * Clears the calendar's selected date when the context menu's Clear item is chosen, and returns
 * true to consume the click.
 */
package com.solvavo.api.ui;

import android.view.MenuItem;

final class CalendarMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private PopupGridCalendar calendar;

    CalendarMenuItemListener(PopupGridCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        calendar.clear();
        return true;
    }
}
