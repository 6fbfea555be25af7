package com.solvavo.api;

/** A runnable that executes a method whose result is discarded */
final class ApiVoidRunnable implements Runnable {
	private FeatureLibraryTen target;
	private String methodName;
	private Object[] args;

	ApiVoidRunnable(FeatureLibraryTen target, String methodName, Object[] args) {
		this.target = target;
		this.methodName = methodName;
		this.args = args;
	}
	@Override
	public final void run() {
		// The return value of invoke is dropped.
		FeatureLibraryTen.invoke(target, methodName,
				args);
	}
}
