/*
 * Looks up the form by the web controller's formId. Only if that form exists does it restore the
 * controller's form and notify the form that it was shown.
 */
package com.solvavo.api.ui;

final class FormRestoreRunnable implements Runnable {

	private TcWebLoadCallback parent;
	
	FormRestoreRunnable(TcWebLoadCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
		final ContainerWidget2 form = ContainerWidget2.findForm(parent.parent.formId);
		if (form != null) {
			parent.parent.restoreForm(true);
			form.notifyShown();
		}
	}
}
