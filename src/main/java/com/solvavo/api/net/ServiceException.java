package com.solvavo.api.net;

import java.util.HashMap;

/**
 * Error code and message are kept apart from Throwable's message, which this constructor leaves
 * unset.
 */
public final class ServiceException extends Exception {

	private String errorMessage;
	private int errorCode;
	private HashMap<String,Object> data;
	/**
	 * Constructs a new ServiceException with the
	 * specified error code and error message.
	 *
	 * @param errorCode number
	 * @param errorMesg string
	 */
	public ServiceException(int errorCode , String errorMesg){
		super();
		this.errorCode = errorCode;
		this.errorMessage =  errorMesg;
	}
	
	/**
	 * Retrieves error code from the exception
	 */
	public final int getErrorCode(){
		return errorCode;
	}
	
	/**
	 * Retrieves error message from the exception
	 */
	public final String getErrorMessage(){
		return errorMessage;
	}
	
	/**
	 * Sets metadata for the exception
	 */
	public final void setData(HashMap<String, Object> data) {
		this.data = data;
	}

	/**
	 * Retrieves metadata from the exception
	 */
	public final HashMap<String, Object> getData() {
		return data;
	}
	
}
