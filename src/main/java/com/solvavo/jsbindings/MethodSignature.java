/*
 * Wraps a reflected Method as a lookup key whose equality uses only name, return type and
 * parameter types, so same-shaped methods from different declaring classes compare equal.
 */
package com.solvavo.jsbindings;

import java.lang.reflect.Method;
import java.util.Arrays;

final class MethodSignature {
	/** Name of the method. */
	private final String name;

	private final Class[] parameterTypes;

	private final Class returnType;

	/** The method **/
	final Method method;

	public MethodSignature(Method method) {
		this.method = method;
		name = method.getName();
		parameterTypes = method.getParameterTypes();
		returnType = method.getReturnType();
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof MethodSignature) {
			MethodSignature other = (MethodSignature) o;
			return name.equals(other.name)
					&& returnType.equals(other.returnType)
					&& Arrays.equals(parameterTypes, other.parameterTypes);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Hashes the same three fields that equals compares, so equal signatures always get equal
		// hash codes.
		int result = name.hashCode() + 527 + 17;
		result = result + (31 * result + returnType.hashCode());
		return result + (31 * result + Arrays.hashCode(parameterTypes));
	}
}
