package com.solvavo.api.db;

public interface IKonySQLDatabase
{

	/**
	 * Opens the database.
	 *
	 * @param path
	 *            to database file to open
	 * @param key
	 *            to database key of the opened database file.
	 * @param readOnly
	 *            whether to open the database in read only mode
	 * @return the newly opened database
	 */
	public IKonySQLDatabase openDatabase(String path, String key, boolean readOnly);

	/**
	 * Opens the database, creating it if it does not exist.
	 *
	 * @param path
	 *            to database file to open and/or create
	 * @param passwordKey
	 *            to database key for the opened database file.
	 * @return the opened database
	 */
	public IKonySQLDatabase openOrCreateDatabase(String path, String passwordKey);

	/**
	 * Closes an open database.
	 */
	public void close();

	/**
	 * Runs the provided SQL and returns a cursor over the result set.
	 *
	 * @param sql
	 *            the SQL query. The SQL string must not be ; terminated
	 * @param selectionArgs
	 *            You may include ?s in where clause in the query, which will be
	 *            replaced by the values from selectionArgs. The values will be
	 *            bound as Strings.
	 * @return A Cursor object, which is positioned before the first entry.
	 *         Note that Cursors are not synchronized, see the documentation for more details.
	 */
	public IKonySQLCursor rawQuery(String sql, String[] selectionArgs);

	/**
	 * Runs a single SQL statement that returns no rows.
	 */
	public void execSQL(String sql);

	/**
	 * Same as execSQL(String), binding bindArgs to the statement's placeholders.
	 */
	public void execSQL(String sql, Object[] bindArgs);

	/**
	 * Starts a transaction; it commits on endTransaction only if setTransactionSuccessful was
	 * called first.
	 */
	public void beginTransaction();

	public void setTransactionSuccessful();

	public void endTransaction();

	/**
	 * Returns the number of rows changed by the most recent statement, used when no
	 * statement-level count is available.
	 */
	public int getLastChangeCount();

	public int getVersion();

	/**
	 * Compiles SQL into a reusable statement whose placeholders are filled with
	 * bindObjectToProgram.
	 */
	public IKonySQLStatement compileStatement(String replaceSql);
}
