/*
 * Contract for a compiled SQL statement: binding parameters, running inserts, and running updates
 * or deletes.
 */
package com.solvavo.api.db;

public interface IKonySQLStatement
{
	public long executeInsert();
	
	public void bindObjectToProgram(int index,Object value);

	public int executeUpdateDelete(IKonySQLDatabase database, String strQuery,Object[] params);
}
