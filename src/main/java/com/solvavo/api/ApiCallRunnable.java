/*
 * Defers one named method call on an ApiCallHandler so it can run later, for example on another
 * thread, and stores the return value in the handler's result field.
 */
package com.solvavo.api;

final class ApiCallRunnable implements Runnable {
	
	private ApiCallHandler target;
	private String methodName;
	private Object[] args;

	ApiCallRunnable(ApiCallHandler target, String methodName, Object[] args) {
		this.target = target;
		this.methodName = methodName;
		this.args = args;
	}
	@Override
    public final void run() {
		target.result = target.invokeMethod(methodName, args);
	}
}
