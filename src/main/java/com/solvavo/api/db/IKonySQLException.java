/*
 * The exception is unchecked, so database failures pass through callers without throws clauses.
 */
package com.solvavo.api.db;

/**
 * A failure of the database layer: opening a database, or running a statement on it.
 */
public class IKonySQLException extends RuntimeException
{
	public IKonySQLException()
	{
		super();
	}

	public IKonySQLException(String msg)
	{
		super(msg);
	}
}
