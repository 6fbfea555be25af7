/*
 * Runnable that VMFunctionExecutor.postFunctionCall queues on the UI thread to execute a VM
 * function. A LuaTable argument becomes its list's elements as an array, any other value a null
 * array, and exceptions are only logged at level 2.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class FunctionCallTask implements Runnable {
	private Object argument;
	private Function function;
	
	FunctionCallTask(Object arg, Function fn) {
		this.argument = arg;
		this.function = fn;
	}

	public final void run() {
		try {
			Object[] arg = null;
			if (argument != null && argument instanceof LuaTable) {
				LuaTable inputTbl = (LuaTable) argument;
				arg = inputTbl.list.toArray();
			}
			function.execute(arg);
		} catch (Exception exp) {
			KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(exp));
		}
	}
}
