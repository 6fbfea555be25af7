/*
 * Native library contract: a namespace, its method names, and calls either by name or by index
 * into getMethods, each returning an array.
 */
package com.solvavo.libintf;

/**
 * A native library that scripts reach under its namespace: a call ns.f(a, b) becomes
 * execute("f", new Object[]{a, b}), and the script gets element 0 of the result.
 */
public interface Library {
	Object[] execute(String methodName, Object[] args);

	/**
	 * Called with the index of the method's name in getMethods(), for libraries that dispatch by
	 * index.
	 */
	Object[] execute(int methodId, Object[] args);

	String[] getMethods();

	String getNameSpace();
}
