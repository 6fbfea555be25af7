/*
 * Logs each focus change and switches the owning calendar between its focused and normal skins;
 * the calendar also calls this directly to restore the normal skin.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;

final class CalendarFocusListener implements View.OnFocusChangeListener {

    private PopupGridCalendar calendar;

    CalendarFocusListener(PopupGridCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        String tag = "KonyPopupGridCalendar";
        KonyApplication.getInstance().log(0, tag, "OnFOcusChange called for calendar");
        calendar.updateFocusSkin(hasFocus);
    }
}
