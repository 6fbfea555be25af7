/*
 * Runnable that CordovaWebWidgetLib.execute posts to KonyMain.runOnMainThread. When it runs, it
 * calls invoke with the captured name and arguments and stores the result in the owner's
 * lastResult.
 */
package com.solvavo.js.api;

final class ExecuteTask implements Runnable {
	private CordovaWebWidgetLib owner;
	private String methodName;
	private Object[] args;

	ExecuteTask(CordovaWebWidgetLib owner, String methodName, Object[] args) {
		this.owner = owner;
		this.methodName = methodName;
		this.args = args;
	}

	public final void run() {
		CordovaWebWidgetLib owner = this.owner;
		owner.lastResult = CordovaWebWidgetLib.invoke(this.methodName, this.args);
	}
}
