/*
 * Carries the result of one stage of a service call and replays it as a Runnable: setResult stores
 * a status, message, error code and data map, and run routes them to onStatus for 100, 200 or 300,
 * onSuccess for 400 and onError for 500, while any other status, including the initial 0, does
 * nothing.
 */
package com.solvavo.api.net;

import java.util.HashMap;

public abstract class ServiceCallbackTask implements Runnable {
	private int status;
	private String message;
	private int errorCode;
	private HashMap<String, Object> data;

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return copy();
	}

	// 100: connection requested, 200: connection started, 300: canceled,
	// 400: completed, 500: failed
	@Override
	public void run() {
        switch (status) {
        case 100:
        case 200:
        case 300:
			onStatus(status);
			break;
        case 400:
			onSuccess(message, data);
			break;
        case 500:
			onError(errorCode, message, data);
			break;
        } 
    }

	final void setResult(int status, String message, int errorCode, HashMap<String, Object> data) {
		this.status = status;
		this.message = message;
		this.errorCode = errorCode;
		this.data = data;
	}

    protected abstract void onStatus(int operationStatus);

    protected abstract void onError(int errorCode,
		String errorMessage, HashMap<String, Object> data);

	protected abstract void onSuccess(String responseBody, HashMap<String, Object> data);

	/**
	 * Must return a new instance so that each posted result keeps its own fields.
	 */
	protected abstract ServiceCallbackTask copy();
}
