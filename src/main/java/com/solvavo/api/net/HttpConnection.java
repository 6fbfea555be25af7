package com.solvavo.api.net;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * Abstraction over one HTTP request. Setters are meant to be called before connect, and the
 * response methods after it.
 */
public interface HttpConnection {

	/**
	 * Sets the connection timeout
	 */
	void setConnectTimeout(int timeout);

	/**
	 * Sets the read timeout
	 */
	void setReadTimeout(int timeout);

	/**
	 * Sets a property described by the caller (key) to the value supplied
	 */
	void setProperty(Object key, Object value);

	/**
	 * Closes the connection
	 */
	void close();

	/**
	 * sets a particular header in the HTTP connection
	 */
	void setHeader(String key, String value);


	/**
	 * performs the connection
	 */
	void connect();

	/**
	 * retrieves the HTTP response code received from the server
	 * @return the HTTP response code
	 */
	int getResponseCode();

	/**
	 * Returns the input stream of the response
	 */
	InputStream getInputStream();

	/**
	 * Stream for the error body the server sends with an unsuccessful response code.
	 */
	InputStream getErrorStream();

	/**
	 * Sets the headers
	 */
	void setHeaders(Hashtable<Object, Object> headers);


	/**
	 *  sets the doInput property
	 */
    void setDoInput(boolean doInput);

	/**
	 * sets the doOutput property
	 */
    public void setDoOutput(boolean doOutput);

	/**
	 * Releases what the connection holds once its response has been handled.
	 */
	void release();

}
