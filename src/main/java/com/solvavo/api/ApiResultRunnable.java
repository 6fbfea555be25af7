package com.solvavo.api;

/** This class's run() method calls the function and stores the returned results on the target.
 * 
 *
 */
final class ApiResultRunnable implements Runnable {
	private FeatureLibraryNine target;
	private String methodName;
	private Object[] args;
	
	/** 
	 * @param target The invoker
	 * @param methodName - The function to be executed.
	 * @param args	- Arguments.
	 */
	ApiResultRunnable(FeatureLibraryNine target, String methodName, Object[] args) {
		this.target = target;
		this.methodName = methodName;
		this.args = args;
	}
	@Override
	public final void run() {
		// Writes into target.result so the code that scheduled this runnable can read the outcome
		// afterwards.
		target.result = FeatureLibraryNine.invoke(target, methodName,
				args);
	}
}
