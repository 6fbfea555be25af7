/*
 * Satisfies the Library interface with empty bodies: every method returns null or does nothing, so
 * callers get null for instances, execute results, method, property and class lists, and the
 * namespace.
 */
package com.solvavo.libintf;

public class JSLibrary implements Library {
	public JSLibrary() {
	}

	public void configureInstance(Object instance) {
	}

	public Object createInstance(Object[] args) {
		return null;
	}

	public Object createInstance(Object[] args, long handle) {
		return null;
	}

	@Override
	public Object[] execute(int methodId, Object[] args) {
		return null;
	}

	@Override
	public Object[] execute(String methodName, Object[] args) {
		return null;
	}

	public Library[] getClasses() {
		return null;
	}

	@Override
	public String[] getMethods() {
		return null;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	public String[] getProperties() {
		return null;
	}
}
