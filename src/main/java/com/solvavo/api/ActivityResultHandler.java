/*
 * Handles one activity result. When the launched activity returns, it unregisters itself for that
 * request code and sets statusCode to ApiHost.statusOk in the result table. It then posts the
 * table to the stored callback, whatever the result code or intent data.
 */
package com.solvavo.api;

import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class ActivityResultHandler implements ActivityResultListener {
	
	private ApiHost host;
	private KonyMain main;
	private LuaTable resultTable;
	private Object callbackData;

	ActivityResultHandler(ApiHost host, KonyMain main, LuaTable resultTable, Object callbackData) {
		this.host = host;
		this.main = main;
		this.resultTable = resultTable;
		this.callbackData = callbackData;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != main)
			main.registerActivityResultListener(requestCode, null);
		resultTable.setTable("statusCode", ApiHost.statusOk);
		// callbackData must be a Function; any other type fails this cast with a
		// ClassCastException.
		CommonUtil.postTableCallback(resultTable, (Function)callbackData);	
	}
}
