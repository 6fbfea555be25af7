/*
 * Runs Image2Library.dispatch on whichever thread executes it and stores the returned array in the
 * library's result field.
 */
package com.solvavo.api;

final class Image2CallRunnable implements Runnable
{
	private Image2Library target;
	private String methodName;
	private Object[] args;

	Image2CallRunnable(Image2Library target, String methodName, Object[] args)
	{
		this.target = target;
		this.methodName = methodName;
		this.args = args;

	}
	
	@Override
	public final void run() {
		target.result = Image2Library.dispatch(methodName, args);
	}
}
