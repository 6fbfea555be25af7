package com.solvavo.api;

/* Invokes a FeatureLibraryOne method with the stored arguments; any result is discarded. */
final class ApiCallRunnable2 implements Runnable
{
	private FeatureLibraryOne target;
	private String methodName;
	private Object[] args;

	ApiCallRunnable2(FeatureLibraryOne target, String methodName, Object[] args)
	{
		this.target = target;
		this.methodName = methodName;
		this.args = args;

	}
	
	/**
	 * The call runs with whatever arguments were captured at construction.
	 */
	@Override
	public final void run() {
		// Any return value or side effect stays with the FeatureLibraryOne invoke call; nothing is
		// stored.
		FeatureLibraryOne.invoke(target, methodName, args);
	}

}
