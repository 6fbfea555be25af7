/*
 * Logs the stored form id, then has the tc web view run konyhybrid.showdynamicform for it. A
 * script error is caught inside the JavaScript.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

final class TcFormShowRunnable implements Runnable {
	
	private String formId;
	
	TcFormShowRunnable(String formId) {
		this.formId = formId;
	}
	
	@Override
	public final void run() {
		KonyApplication.getLogger().log(0, "LuaForm", "************showTCForm(" + formId + ")");            						
		FormWebController.tcWeb.loadUrl("javascript: try { konyhybrid.showdynamicform('" + formId + "') } catch(e){}");
	}
}
