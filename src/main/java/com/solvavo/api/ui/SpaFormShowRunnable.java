/*
 * Logs the stored form id, then has the main web view run konyhybrid.showspaform for it. The
 * script's own try/catch swallows any JavaScript error.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

final class SpaFormShowRunnable implements Runnable {

	private String formId;
	
	SpaFormShowRunnable(String formId) {
		this.formId = formId;
	}
	
	@Override
	public final void run() {
		KonyApplication.getLogger().log(0, "LuaForm", "************showSPAForm(" + formId + ")******************");
		FormWebController.mainWeb.loadUrl("javascript: try { konyhybrid.showspaform('" + formId + "') } catch(e){}");
	}
}
