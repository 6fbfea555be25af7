/*
 * Wraps a compiled SQLiteStatement and rethrows each Android SQLException as a
 * SQLExceptionWrapper. Updates and deletes run on the compiled statement with freshly bound
 * parameters on API 11 and above. Older versions send the SQL through the database's execSQL and
 * report its last change count.
 */
package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.solvavo.android.KonyMain;

public final class AndroidSQLStatement implements IKonySQLStatement
{
	private SQLiteStatement statement;
	
	public AndroidSQLStatement(SQLiteStatement statement)
	{
		this.statement = statement;
	}
	
	@Override
	public final long executeInsert()
	{
		try
		{
			return statement.executeInsert();
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}

	@Override
	public final int executeUpdateDelete(IKonySQLDatabase db,String sql,Object[] params)
	{
		try
		{
			// SQLiteStatement.executeUpdateDelete is available from API level 11
			if(KonyMain.sdkVersion >= 11)
			{
				//Bind null values as well so earlier bindings are overwritten
				if(params != null)
				{
					int length = params.length;
					for(int i =0; i < length ; i++)
					{
						// Bind positions are 1-based, so params[0] goes to index 1.
						this.bindObjectToProgram(i+1, params[i]);
					}
				}
				return statement.executeUpdateDelete();
			}
			else
			{
				if(params != null)
					db.execSQL(sql,params);
				else
					db.execSQL(sql);
				// Row count comes from the database after execSQL, not from the statement.
				return db.getLastChangeCount();
			}
		}
		catch(SQLException ex)
		{
			throw new SQLExceptionWrapper(ex);
		}
	}
	@Override
	public void bindObjectToProgram(int index, Object value) 
	{
		DatabaseUtils.bindObjectToProgram(statement, index, value);
	}
}
