/*
 * Adapts an Android Cursor to IKonySQLCursor, mostly by passing each call straight through. The
 * type checks cast to AbstractWindowedCursor, so callers should consult
 * isInstanceOfAbstractWindowedCursor before using them. The numeric getters return a boxed Double,
 * or the raw string when it cannot be parsed.
 */
package com.solvavo.api.db;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

public final class AndroidCursorWrapper implements IKonySQLCursor
{
	private Cursor cursor;
	/**
	 * Set once in the constructor; a null cursor is not an instance of anything, so it also gives
	 * false.
	 */
	private boolean windowed=true;
	public AndroidCursorWrapper(Cursor cursor)
	{
		this.cursor = cursor;
		if(!(cursor instanceof AbstractWindowedCursor))
		{
			windowed=false;
		}

	}

	public final void close()
	{

		cursor.close();
	}

	public final boolean moveToFirst()
	{
		return cursor.moveToNext();
	}

	public final boolean moveToNext()
	{

		return cursor.moveToNext();
	}

	public final int getColumnCount()
	{

		return cursor.getColumnCount();

	}

	public final int getCount()
	{

		return cursor.getCount();

	}

	public final String getColumnName(int index)
	{
		return cursor.getColumnName(index);
	}

	@Override
	public boolean isString(int columnIndex) {
		// Throws ClassCastException when the wrapped cursor is not windowed; the same holds for
		// the other type checks.
		return ((AbstractWindowedCursor)cursor).isString(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return cursor.getString(columnIndex);
	}

	@Override
	public boolean isFloat(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isFloat(columnIndex);
	}

	@Override
	public Object getFloat(int columnIndex) {
		Object object;
		// If getDouble throws, the column is read as text and parsed, so unparsable text such as
		// "abc" comes back as that String.
		try
		{
			object = cursor.getDouble(columnIndex);
		}
		catch(Exception e)
		{
			// Fall back to the string value, parsed as a number when possible
			object = cursor.getString(columnIndex);
			try
			{
				object = Double.parseDouble((String) object);
			}
			catch(Exception ex)
			{
			}
		}
		return object;
	}

	@Override
	public boolean isLong(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isLong(columnIndex);
	}

	@Override
	public Object getLong(int columnIndex) {
		// Always goes through the text value, so "42" yields Double 42.0, not a Long; a null
		// column stays null because the parse failure is swallowed.
		Object tmp = cursor.getString(columnIndex);
		try
		{
			tmp = Double.parseDouble((String) tmp);
		}
		catch(Exception ex)
		{
		}
		return tmp;
	}

	@Override
	public boolean isBlob(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isBlob(columnIndex);
	}

	@Override
	public Object getBlob(int columnIndex) {
		return cursor.getBlob(columnIndex);
	}

	@Override
	public boolean isNull(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isNull(columnIndex);
	}

	@Override
	public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public boolean isInstanceOfAbstractWindowedCursor()
	{
		return this.windowed;
	}


}
