/*
 * On a successful page result, it removes the error listener from the parent's active web view. In
 * mode 2 it then shows the SPA forms. Otherwise it shows the TC forms, switches to currentFormId
 * and wakes threads waiting on the main web view.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class WebLoadCallback implements KonyWeb.ErrorListener {
	
	private FormWebController parent;
	
	WebLoadCallback(FormWebController parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onPageResult(boolean success, LuaTable result) {
		if(success) {
			parent.getActiveWeb().setErrorListener(null);
			if(parent.mode == 2)
				FormWebController.showSPAForms(true);
			else {
				FormWebController.showTCForms(true);
				FormWebController.switchForm(FormWebController.currentFormId);
				// Only this branch wakes waiters; the mode 2 path leaves them waiting.
				synchronized (FormWebController.mainWeb) {
					FormWebController.mainWeb.notifyAll();
				}
			}
		}
	}
}
