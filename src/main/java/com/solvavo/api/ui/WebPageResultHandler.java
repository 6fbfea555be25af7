/*
 * Delivers a web page load result to the script. It picks the browser widget's success or failure
 * callback and, unless that callback is unset, posts a message to the main handler. The message
 * carries the widget, the result table on failure, and the display flags.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Picks the success or failure callback by result and posts it to the main handler with the
 * widget.
 */
final class WebPageResultHandler implements KonyWeb.ErrorListener {
	
	private BrowserWidget webWidget;
	
	WebPageResultHandler(BrowserWidget webWidget) {
		this.webWidget = webWidget;
	}
	
	@Override
	public final void onPageResult(boolean success, LuaTable table) {

		LuaNil n = LuaNil.nil;
		Object callback = null;
		if (success) {
			callback = webWidget.getTable(BrowserWidget.PAGE_SUCCESS_CALLBACK);
		} else {			
			callback = webWidget.getTable(BrowserWidget.PAGE_FAILURE_CALLBACK);
		}
		// LuaNil.nil is the unset marker and is compared by reference, so when no callback is set
		// no message is sent.
		if(callback != n) {
			Message m = Message.obtain();
			// what = 1 with the function in obj is the same layout the other callback posts here
			// use: the arguments go under key0, key1 and so on in the bundle.
			m.what = 1;
			m.obj = callback;
			Bundle b = new Bundle(1);
			b.putSerializable("key0", webWidget);
			// Only failures carry the result table; a success message holds just the widget and
			// flags.
			if(!success)
				b.putSerializable("key1", table);
			
			// The indicator is hidden in the callback message when the widget does not show a
			// loading indicator.
			b.putSerializable("hideProgress", !webWidget.showLoadingIndicator);
			// The keepVKBOpen flag is added only from API level 29 up; on older levels the bundle
			// has no such key.
			if (Build.VERSION.SDK_INT >= 29) {
	  			  b.putSerializable("keepVKBOpen", true);
				}
			m.setData(b);
			KonyMain.getActContext();
			KonyMain.getMainHandler().sendMessage(m);
		}
	}
}
