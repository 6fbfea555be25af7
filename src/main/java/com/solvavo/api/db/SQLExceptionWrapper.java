/*
 * Exception thrown by the database layer that stands in for a wrapped Android SQLException. When
 * one is wrapped, it supplies the text for toString and getMessage, and its stack trace is sent to
 * the application log.
 */
package com.solvavo.api.db;

import android.database.SQLException;
import android.util.Log;

import com.solvavo.android.KonyApplication;

public final class SQLExceptionWrapper extends IKonySQLException
{
	private SQLException cause;
	private final String tag = "KonySQLException";

	public SQLExceptionWrapper(SQLException ex)
	{
		cause = ex;
	}
	
	public SQLExceptionWrapper(String msg)
	{
		super(msg);
		cause = null; 
	}
	
	public final String toString()
	{
		if(cause!=null)
			return cause.toString();
		return super.toString();
	}
	
	public final String getMessage()
	{
		if(cause!=null)
			return cause.getMessage();
		return super.getMessage();
	}
	
	public final void printStackTrace()
	{
		// Logs the wrapped exception's trace, which shows where the SQL failed, rather than this
		// wrapper's own.
		if(cause!=null)
			KonyApplication.getInstance().log(2,tag,Log.getStackTraceString(cause));
		else
			KonyApplication.getInstance().log(2,tag,Log.getStackTraceString(this));
	}
}
