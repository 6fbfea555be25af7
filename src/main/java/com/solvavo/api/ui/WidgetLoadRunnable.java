/*
 * Attaches the shared static main web view to its wrapper when run.
 */
package com.solvavo.api.ui;

final class WidgetLoadRunnable implements Runnable {
	
	private FormWebController parent;
	
	WidgetLoadRunnable(FormWebController parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
		FormWebController.mainWeb.attachToWrapper();
	}
}
