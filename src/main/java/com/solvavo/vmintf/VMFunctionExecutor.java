/*
 * Runs VM functions on the right thread. postFunctionCall always queues on the UI thread.
 * callFunction runs inline when already on the VM handler's thread, and otherwise posts a
 * FunctionCallRunner to that handler.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public final class VMFunctionExecutor {
	public static void postFunctionCall(Function fn, Object data) {
			KonyMain.postOnUiThread(new FunctionCallTask(data, fn));
	}

	public static void callFunction(Function fn, Object data) {
		// With no handler set, getHandlerThread returns null, so this test fails and postRunnable
		// returns false; that result is ignored, so the function does not run.
		if (Thread.currentThread() == KonyMain.getVmHandler().getHandlerThread()) {
			try {
				Object[] arg = null;
				if (data != null && data instanceof LuaTable) {
					LuaTable inputTbl = (LuaTable) data;
					arg = inputTbl.list.toArray();
				}
				fn.execute(arg);
			} catch (Exception exp) {
				KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(exp));
			}
		} else {
			KonyMain.getVmHandler().postRunnable(new FunctionCallRunner(data, fn));
		}
	}

}
