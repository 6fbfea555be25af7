/*
 * Attaches the shared static main web view to its wrapper when run.
 */
package com.solvavo.api.ui;

final class ProcessWidgetRunnable implements Runnable {

	@Override
	public final void run() {
		FormWebController.mainWeb.attachToWrapper();
	}
}
