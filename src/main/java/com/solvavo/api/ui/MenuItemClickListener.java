package com.solvavo.api.ui;

import android.view.MenuItem;

/**
 * Listener to handle click events on a menu item
 */
final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    private KonyCalendar calendar;

    /**
     * Constructor
     * 
     * @param calendar calendar for this listener
     */
    MenuItemClickListener(KonyCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        calendar.year = -1;
        calendar.month = -1;
        calendar.day = -1;
        calendar.setImageSource(calendar.datePattern);
        return true;
    }
}
