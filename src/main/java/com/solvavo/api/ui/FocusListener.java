package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;

/**
 * Listener to handle focus change
 */
final class FocusListener implements View.OnFocusChangeListener {
	private KonyCalendar calendar;

	/**
	 * Constructor
	 * 
	 * @param calendar
	 *            calendar for this listener
	 */
	FocusListener(KonyCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		KonyApplication.getLogger().log(0,
				"KonyCalendar", "OnFOcusChange called for calendar");
		calendar.setBordered(hasFocus);
	}
}
