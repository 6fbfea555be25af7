/*
 * When a web view asks for HTTP auth, reads the widget's auth callback and, if one is set, sends
 * the main handler a message with what 1, the callback as obj and a bundle holding the widget
 * under key0 and 1 under key1.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

/**
 * Forwards an HTTP auth request to the widget's auth callback on the main handler; the request id
 * is not passed on.
 */
final class WebHttpAuthHandler implements KonyWeb.HttpAuthListener {

	private BrowserWidget webWidget;
	
	WebHttpAuthHandler(BrowserWidget webWidget) {
		this.webWidget = webWidget;
	}

	@Override
	public final void onAuthRequest(int requestId) {

		LuaNil n = LuaNil.nil;
		
		Object authCallbackObj = webWidget.getTable(BrowserWidget.HTTP_AUTH_CALLBACK);
		// LuaNil.nil marks an unset callback, compared by identity.
		if (authCallbackObj != n) {			
			
			Message m = Message.obtain();
			m.what = 1;
			m.obj = authCallbackObj;
			
			Bundle b = new Bundle();
			b.putSerializable("key0", webWidget);
			b.putSerializable("key1", 1);
			// The keepVKBOpen flag is added only on API level 29 and above.
			if (Build.VERSION.SDK_INT >= 29) {
			  b.putSerializable("keepVKBOpen", true);
			}
			m.setData(b);
			KonyMain.getActContext();
			KonyMain.getMainHandler().sendMessage(m);
		}
	}
}
