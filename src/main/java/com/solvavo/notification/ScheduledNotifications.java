/*
 * Keeps scheduled local notification entries in an app-private SQLite table keyed by id, so native
 * code can store, list, read back and delete them and pick fresh request codes. The constructor
 * opens the database and creates the table. If that fails the handle stays null, and every method
 * then does nothing or returns its empty answer: null, or 1 for the request code. The same rule
 * holds after close.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

/**
 * The local notifications scheduled and not yet done with, kept in "konynotification.db" so that
 * they can be set again after a reboot. Each entry holds {message, action, sound, date, date
 * pattern, request code, title, categoryId, background color, platform settings}. Each instance
 * opens its own handle; callers close it when done.
 */
public final class ScheduledNotifications {
	/**
	 * The column order here is the order of save's values after the id and the order of
	 * getScheduledInfo's result, so the three must change together.
	 */
	private static final String COLUMNS = "MESSAGE, ACTION, SOUND, DATE, FORMAT, REQUESTCODE, TITLE, CATEGORYID, BACKGROUNDCOLOR, PSPCONFIG";

	private SQLiteDatabase database;

	public ScheduledNotifications() {
		try {
			database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", Context.MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS SCHEDULED(ID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, ACTION VARCHAR, "
					+ "SOUND VARCHAR, DATE VARCHAR, FORMAT VARCHAR, REQUESTCODE INTEGER, TITLE VARCHAR, CATEGORYID VARCHAR, "
					+ "BACKGROUNDCOLOR VARCHAR, PSPCONFIG VARCHAR);");
		} catch (SQLException e) {
			database = null;
		}
	}

	/** Stores the entry (the ten fields in getScheduledInfo's order), replacing one with the same id. */
	public void save(String id, String[] info) {
		if (database != null) {
			// The array needs exactly ten fields to fill the eleven placeholders, with the id
			// bound first.
			Object[] values = new Object[info.length + 1];
			values[0] = id;
			System.arraycopy(info, 0, values, 1, info.length);
			// INSERT OR REPLACE on the ID primary key means that saving an id twice keeps only the
			// later entry.
			database.execSQL("INSERT OR REPLACE INTO SCHEDULED(ID, " + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?);", values);
		}
	}

	public void remove(String id) {
		if (database != null && id != null) {
			database.execSQL("DELETE FROM SCHEDULED WHERE ID = ?;", new Object[]{id});
		}
	}

	/** The ids of the entries, oldest first; null when there is no database. */
	public String[] getScheduledIds() {
		if (database == null) {
			return null;
		}
		ArrayList<String> ids = new ArrayList<String>();
		// Ordered by ascending request code. Since nextRequestCode hands out one above the
		// highest, codes drawn from it follow the order of saving.
		Cursor cursor = database.rawQuery("SELECT ID FROM SCHEDULED ORDER BY REQUESTCODE;", null);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		// An empty table gives an empty array, not null.
		return ids.toArray(new String[0]);
	}

	/** The entry's ten fields, or null when there is none. */
	public String[] getScheduledInfo(String id) {
		if (database == null) {
			return null;
		}
		Cursor cursor = database.rawQuery("SELECT " + COLUMNS + " FROM SCHEDULED WHERE ID = ?;", new String[]{id});
		try {
			// An unknown id, or a null one, matches no row.
			if (!cursor.moveToNext()) {
				return null;
			}
			// The count is the ten columns named in COLUMNS.
			String[] info = new String[cursor.getColumnCount()];
			for (int i = 0; i < info.length; i++) {
				info[i] = cursor.getString(i);
			}
			return info;
		} finally {
			cursor.close();
		}
	}

	/** A request code that no entry uses: one above the highest. */
	public int nextRequestCode() {
		if (database == null) {
			return 1;
		}
		Cursor cursor = database.rawQuery("SELECT MAX(REQUESTCODE) FROM SCHEDULED;", null);
		try {
			// With codes 3 and 7 stored the answer is 8. MAX over an empty table still returns one
			// row, holding NULL.
			return cursor.moveToNext() ? cursor.getInt(0) + 1 : 1;
		} finally {
			cursor.close();
		}
	}

	public void close() {
		if (database != null) {
			// Clearing the field makes later calls act as if the database never opened, and a
			// second close does nothing.
			database.close();
			database = null;
		}
	}
}
