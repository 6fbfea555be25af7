/*
 * Logs the stored form id and reloads the current URL of the shared tc web view; the id appears
 * only in the log line.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

final class TcFormLoadRunnable implements Runnable {

	private String formId;
	
	TcFormLoadRunnable(String formId) {
		this.formId = formId;
	}
	
	@Override
	public final void run() {
		KonyApplication.getLogger().log(0, "LuaForm", "************showTCForm() Loading URL for form=" + formId);            						
		FormWebController.tcWeb.loadCurrentUrl();
	}
}
