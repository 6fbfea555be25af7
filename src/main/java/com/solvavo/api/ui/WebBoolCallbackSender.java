/*
 * Turns a boolean setting result into a main-handler message that carries the Lua callback as obj
 * and the result under key0.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class WebBoolCallbackSender implements KonyWeb.SettingListener {

	private Function callback;

	WebBoolCallbackSender(Function callback) {
		this.callback = callback;
	}

	@Override
	public final void onSettingChanged(boolean result) {

		Message m = Message.obtain();
		m.what = 1;
		m.obj = callback;
		
		Bundle b = new Bundle();
		b.putSerializable("key0", result);
		// From API level 29 the bundle also sets keepVKBOpen.
		if (Build.VERSION.SDK_INT >= 29) {
			b.putSerializable("keepVKBOpen", true);
		}
		m.setData(b);
		// Without an activity context the message is never sent, so the callback does not run.
		if(KonyMain.getActContext() != null){
			KonyMain.getActContext();
			KonyMain.getMainHandler().sendMessage(m);
		}
	}
}
