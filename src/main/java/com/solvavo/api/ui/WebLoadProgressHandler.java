/*
 * Forwards page-load percentages to the widget's Lua progress callback through the main handler,
 * with key0 holding the percent and hideProgress set true.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class WebLoadProgressHandler implements KonyWeb.ProgressListener {

	private BrowserWidget webWidget;
	
	WebLoadProgressHandler(BrowserWidget webWidget) {
		this.webWidget = webWidget;
	}

	@Override
	public final void onProgress(int percent) {

		// The callback is read on each update, so a callback set to nil stops further messages.
		if(webWidget.progressCallback != LuaNil.nil) {
			
			Message m = Message.obtain();
			m.what = 1;
			m.obj = webWidget.progressCallback;
			
			// The capacity of 1 is only an initial size; the bundle grows to hold two or three
			// entries.
			Bundle b = new Bundle(1);
			b.putSerializable("key0", percent);
			b.putSerializable("hideProgress", true);
			if (Build.VERSION.SDK_INT >= 29) {
	  			  b.putSerializable("keepVKBOpen", true);
				}
			m.setData(b);
			KonyMain.getActContext();
			KonyMain.getMainHandler().sendMessage(m);
		}
	}
}
