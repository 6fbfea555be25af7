/*
 * Builds one ServiceInvokerURLConnection per call from the options, the caller's pairs and the
 * headers. It then starts a new ServiceInvocationThread for it and returns at once. A lazily
 * created singleton serves all callers.
 */
package com.solvavo.api.net;

import com.solvavo.vm.HandlerWrapper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs a request through the app's HTTP layer: a ServiceInvokerURLConnection on its own
 * ServiceInvocationThread, whose statuses and result reach the callback on the dispatcher's thread.
 */
public final class ServiceClient {
	private static ServiceClient instance;

	public static synchronized ServiceClient getInstance() {
		if (instance == null) {
			instance = new ServiceClient();
		}
		return instance;
	}

	/**
	 * params are the request's name-value pairs, headers its HTTP headers (or null) and options
	 * the connection's options ("method": "get" sends the pairs in the query).
	 */
	public void invoke(String url, Iterator params, Hashtable<Object, Object> headers, Hashtable<Object, Object> options,
			HandlerWrapper dispatcher, ServiceCallbackTask callback) {
		ServiceInvokerURLConnection request = new ServiceInvokerURLConnection(url);
		request.setHeaders(options);
		while (params.hasNext()) {
			// Every element of params must be a Map.Entry; anything else fails this cast with
			// ClassCastException before any thread is started.
			Map.Entry entry = (Map.Entry) params.next();
			request.setProperty(entry.getKey(), entry.getValue());
		}
		if (headers != null) {
			for (Map.Entry<Object, Object> header : headers.entrySet()) {
				// Keys and values are turned to text with toString, so a null key or value in
				// headers throws here.
				request.setHeader(header.getKey().toString(), header.getValue().toString());
			}
		}
		new ServiceInvocationThread(request, dispatcher, callback).start();
	}
}
