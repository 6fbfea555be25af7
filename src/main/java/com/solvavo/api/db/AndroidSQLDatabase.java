/*
 * Wraps Android's SQLiteDatabase behind IKonySQLDatabase and turns Android's SQLException into
 * SQLExceptionWrapper, so callers catch one exception type. The public no-argument instance is
 * used only to open databases: both open methods refuse a non-empty key and wrap the opened
 * SQLiteDatabase in a new instance, whose other methods delegate to it. Transactions follow
 * Android's order: beginTransaction, then setTransactionSuccessful, then endTransaction.
 */
package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * IKonySQLDatabase on Android's own SQLite. It has no encryption, so a database asked for with a
 * key is not opened. An instance made with no database only opens others.
 */
public final class AndroidSQLDatabase implements IKonySQLDatabase
{
	private SQLiteDatabase db;

	public AndroidSQLDatabase()
	{
	}

	private AndroidSQLDatabase(SQLiteDatabase db)
	{
		this.db = db;
	}

	private static void checkKey(String key)
	{
		// A null or empty key means no encryption, so only a non-empty key is refused, before any
		// file is touched.
		if(key != null && key.length() > 0)
		{
			throw new SQLExceptionWrapper("Encrypted databases are not available: Android's SQLite has no encryption");
		}
	}

	@Override
	public IKonySQLDatabase openDatabase(String path, String key, boolean readOnly)
	{
		checkKey(key);
		try
		{
			// The cursor factory is null, so Android's default cursors are used; neither flag
			// creates a missing file, so opening fails when the path does not exist.
			return new AndroidSQLDatabase(SQLiteDatabase.openDatabase(path, null, readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE));
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}

	@Override
	public IKonySQLDatabase openOrCreateDatabase(String path, String passwordKey)
	{
		checkKey(passwordKey);
		try
		{
			// Creates the file when it is missing; the result is always read-write.
			return new AndroidSQLDatabase(SQLiteDatabase.openOrCreateDatabase(path, null));
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}

	@Override
	public void close()
	{
		db.close();
	}

	@Override
	public IKonySQLCursor rawQuery(String sql, String[] selectionArgs)
	{
		try
		{
			// The caller owns the returned cursor and must close it.
			return new AndroidCursorWrapper(db.rawQuery(sql, selectionArgs));
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}

	@Override
	public void execSQL(String sql)
	{
		try
		{
			db.execSQL(sql);
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs)
	{
		try
		{
			db.execSQL(sql, bindArgs);
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}

	@Override
	public void beginTransaction()
	{
		db.beginTransaction();
	}

	@Override
	public void setTransactionSuccessful()
	{
		db.setTransactionSuccessful();
	}

	@Override
	public void endTransaction()
	{
		db.endTransaction();
	}

	@Override
	public int getLastChangeCount()
	{
		// changes() counts the rows changed by the most recent INSERT, UPDATE or DELETE on this
		// connection, so it must be read right after that statement.
		return (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
	}

	@Override
	public int getVersion()
	{
		return db.getVersion();
	}

	@Override
	public IKonySQLStatement compileStatement(String replaceSql)
	{
		try
		{
			return new AndroidSQLStatement(db.compileStatement(replaceSql));
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}
}
