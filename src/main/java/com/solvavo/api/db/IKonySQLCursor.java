package com.solvavo.api.db;

public interface IKonySQLCursor
{

	/**
	 * Returns the 0-based index for the specified column name.
	 *
	 * @param columnName
	 *            The name of the target column.
	 * @return The 0-based column index for the target column.
	 */

	public int getColumnIndex(String columnName);

	/**
	 * Returns the value for the column at the specified index.
	 *
	 * @param columnIndex
	 *            The 0-based index of the target column.
	 * @return The value of that column.
	 */

	public String getString(int columnIndex);
	
	/**
	 * Returns the value for the column at the specified index as a float.
	 *
	 * @param columnIndex
	 *            The 0-based index of the target column.
	 * @return The value of that column.
	 */
	
	public Object getFloat(int columnIndex);
	
	/**
	 * Returns the value for the column at the specified index, parsed as a
	 * number when possible.
	 *
	 * @param columnIndex
	 *            The 0-based index of the target column.
	 * @return The value of that column.
	 */
	
	public Object getLong(int columnIndex);
	
	/**
	 * Returns the value for the column at the specified index as "blob".
	 *
	 * @param columnIndex
	 *            The 0-based index of the target column.
	 * @return The value of that column.
	 */
	
	public Object getBlob(int columnIndex);

	/**
	 * Close the Cursor, releasing all of its resources and making it completely
	 * invalid.
	 */

	public void close();

	/**
	 * Moves the cursor to the first row.
	 *
	 * @return True if the move is successful, false if the cursor is empty.
	 */

	public boolean moveToFirst();

	/**
	 * Move the cursor to the next row. <p>This method will return false if the
	 * cursor is already past the last entry in the result set.
	 *
	 * @return Whether the move is successful.
	 */

	public boolean moveToNext();

	/**
	 * Returns the number of rows in the result set.
	 */
	public int getCount();

	/**
	 * Returns the name of the column at the given 0-based index.
	 */
	public String getColumnName(int columnIndex);

	/**
	 * Returns whether the column at the given index holds SQL NULL in the current row.
	 */
	public boolean isNull(int columnIndex);

	/**
	 * Implementations that return false may not support the isString, isFloat, isLong, isBlob and
	 * isNull type checks.
	 */
	public boolean isInstanceOfAbstractWindowedCursor();
	
	/**
	 * Returns whether the column at the given index holds a string value.
	 */
	public boolean isString(int columnIndex);
	
	public boolean isFloat(int columnIndex);
	
	public boolean isLong(int columnIndex);
	
	public boolean isBlob(int columnIndex);

	/**
	 * Returns the number of columns in the result set.
	 */
	public int getColumnCount();
}
