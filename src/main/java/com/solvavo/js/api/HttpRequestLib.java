/*
 * Forwards each call to the HttpRequestConnection passed in params[0], turning string arguments
 * into text through CommonUtil.convertToType. Only the two header getters return a value.
 * createInstance makes a fresh connection bound to the script object's handle.
 */
package com.solvavo.js.api;

import com.solvavo.api.net.HttpRequestConnection;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;

/**
 * The HttpRequest class: params[0] of each call is the request (see HttpRequestConnection), the
 * others are the script's arguments.
 */
public final class HttpRequestLib extends JSLibrary {
	private static final String[] methods = new String[] { "open", "setRequestHeader", "send", "abort",
			"getResponseHeader", "getAllResponseHeaders" };

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(String method, Object[] params) {
		HttpRequestConnection request = (HttpRequestConnection) params[0];
		String name = method.intern();
		Object[] result = null;
		// Only a Boolean false counts; a missing argument, nil, or the string "false" all keep
		// send asynchronous.
		if (name == "open") {
			// A third argument of false makes send wait for the response.
			request.open(argument(params, 1), argument(params, 2), params.length < 4 || !Boolean.FALSE.equals(params[3]));
		} else if (name == "setRequestHeader") {
			request.setRequestHeader(argument(params, 1), argument(params, 2));
		} else if (name == "send") {
			// The body is passed on whatever its type, or as null when send has no argument.
			request.send(params.length > 1 ? params[1] : null);
		} else if (name == "abort") {
			request.abort();
		} else if (name == "getResponseHeader") {
			result = new Object[] { request.getResponseHeader(argument(params, 1)) };
		} else if (name == "getAllResponseHeaders") {
			result = new Object[] { request.getAllResponseHeaders() };
		}
		return result;
	}

	/** The argument as text; null when it is missing or nil. */
	private static String argument(Object[] params, int index) {
		// An index past the end gives null, so with params of length 2, argument(params, 2) is
		// null.
		return params.length > index ? (String) CommonUtil.convertToType(params[index], 2) : null;
	}

	@Override
	public Object createInstance(Object[] args, long handle) {
		return new HttpRequestConnection(handle);
	}

	@Override
	public String getNameSpace() {
		return null;
	}
}
