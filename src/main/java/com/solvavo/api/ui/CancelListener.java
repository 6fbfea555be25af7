package com.solvavo.api.ui;

import android.content.DialogInterface;

/**
 * Listener when dialog is cancelled
 */
final class CancelListener implements DialogInterface.OnCancelListener {

	private KonyCalendar calendar;

	/**
	 * Constructor
	 * 
	 * @param calendar
	 *            calendar for this listener
	 */
	CancelListener(KonyCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (calendar.eventHandler != null) {
			calendar.eventHandler.refresh();
		}
	}
}
