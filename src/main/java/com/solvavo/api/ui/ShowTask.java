/*
 * Defers BottomSheetWidget.show until the Runnable runs. It holds the widget and does nothing
 * else.
 */
package com.solvavo.api.ui;

/**
 * The bottom sheet's display step on the UI thread: builds the sheet when needed and shows it.
 */
final class ShowTask implements Runnable {
	private BottomSheetWidget owner;

	ShowTask(BottomSheetWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.show();
	}
}
