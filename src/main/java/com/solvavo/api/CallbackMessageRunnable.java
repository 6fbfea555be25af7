/*
 * Sends a message to the main handler with code 7, carrying the script callback in obj and a
 * cached number for KonyMain.exitStatus in its data bundle.
 */
package com.solvavo.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;

public final class CallbackMessageRunnable implements Runnable
{
	private ApiHost host;
	private Function callback;

	CallbackMessageRunnable(ApiHost host, Function callback) {
		this.host = host;
		this.callback = callback;
	}

	@Override
	public final void run() {
		Message objMessage = Message.obtain(); 
		objMessage.what = 7; 
		objMessage.obj = callback;
		Bundle bundle = new Bundle(1); 
		// The key "key" + 0 is "key0". The status is read when run executes, not at construction,
		// so it reflects exitStatus at that moment.
		bundle.putSerializable("key"+ 0, CommonUtil.getCachedNumber(KonyMain.exitStatus));
		objMessage.setData(bundle); 
		KonyMain.getMainHandler().sendMessage(objMessage); 
	}
	
}
