/*
 * On a successful page result, removes the main web view's error listener, shows the TC forms and
 * wakes every thread waiting on the main web view's monitor.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class WebClearCallback implements KonyWeb.ErrorListener {

	@Override
	public final void onPageResult(boolean success, LuaTable result) {
		if(success) {
			FormWebController.mainWeb.setErrorListener(null);
			FormWebController.showTCForms(true);
			// notifyAll needs the monitor held, so the call sits inside a block synchronized on
			// the same object.
			synchronized (FormWebController.mainWeb) {
				FormWebController.mainWeb.notifyAll();
			}
		}
	}
}
