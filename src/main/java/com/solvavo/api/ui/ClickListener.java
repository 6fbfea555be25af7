package com.solvavo.api.ui;

import android.view.View;

/**
 * Listener to handle click events
 */
final class ClickListener implements View.OnClickListener {
	private KonyCalendar calendar;

	/**
	 * Constructor
	 * 
	 * @param calendar
	 *            calendar for this listener
	 */
	ClickListener(KonyCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onClick(View view) {
		calendar.onEnable();
	}
}
