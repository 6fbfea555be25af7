package com.solvavo.api;

/** Invokes a BoxLib method and stores its result on the target */
final class ResultCallRunnable implements Runnable {
	private BoxLib target;
	private String methodName;
	private Object[] args;
	
	/** 
	 * @param target The invoker
	 * @param methodName - The function to be executed.
	 * @param args	- Arguments.
	 */
	ResultCallRunnable(BoxLib target, String methodName, Object[] args) {
		this.target = target;
		this.methodName = methodName;
		this.args = args;
	}
	@Override
	public final void run() {
		// Stores the outcome on target.result, replacing any earlier value, for the scheduling
		// code to read.
		target.result = BoxLib.invoke(target, methodName,
				args);
	}
}
