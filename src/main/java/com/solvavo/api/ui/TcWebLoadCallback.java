/*
 * On a successful page result, it clears the main web view's error listener, shows the TC forms
 * and switches to the parent controller's formId. When KonyMain.appState is 3, it also posts a
 * FormRestoreRunnable to the UI thread. A failed result does nothing.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

final class TcWebLoadCallback implements KonyWeb.ErrorListener {
	
	/**
	 * Package-private so FormRestoreRunnable can reach the controller's formId and restoreForm
	 * through this callback.
	 */
	final FormWebController parent;
	
	TcWebLoadCallback(FormWebController parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onPageResult(boolean success, LuaTable result) {
		if (success) {
			FormWebController.mainWeb.setErrorListener(null);
			FormWebController.showTCForms(true);
			FormWebController.switchForm(parent.formId);
			if(KonyMain.appState == 3) {
				KonyMain.postToUiThread(new FormRestoreRunnable(this));
			}
		}
	}
}
