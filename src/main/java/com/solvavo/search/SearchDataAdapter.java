/*
 * One shared instance links the system search UI to script callbacks. The UI reports typed text
 * and the final query through the raise methods, which pass them as a table of arguments to the
 * function set in the matching field. The UI also asks getDataCursor for suggestion rows filtered
 * from the suggestions vector.
 */
package com.solvavo.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.solvavo.vm.Function;
import com.solvavo.vmintf.VMFunctionExecutor;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * Joins the system search UI to the script: it raises the script's text-change and done
 * callbacks, and answers suggestions from the texts the script gave.
 */
public final class SearchDataAdapter {
	private static SearchDataAdapter instance;

	/** Set by the search text box of the script. */
	public Function onTextChangeCallback;
	public Function onDoneCallback;
	/** The suggestion texts. */
	public final Vector<String> suggestions = new Vector<>();

	private SearchDataAdapter() {
	}

	/**
	 * Synchronized, so threads racing on the first call still share one instance.
	 */
	public static synchronized SearchDataAdapter getInstance() {
		if (instance == null) {
			instance = new SearchDataAdapter();
		}
		return instance;
	}

	public void raiseOnTextChangeCallback(String text) {
		call(onTextChangeCallback, text, null);
	}

	public void raiseOnDoneCallback(String query, String extraData) {
		call(onDoneCallback, query, extraData);
	}

	private static void call(Function callback, String text, String extra) {
		if (callback != null) {
			// The argument table holds the text first and the extra data second. When there is no
			// extra data the second entry is left out, not set to nil.
			LuaTable args = new LuaTable(2, 0);
			args.add(text);
			if (extra != null) {
				args.add(extra);
			}
			VMFunctionExecutor.callFunction(callback, args);
		}
	}

	/** The suggestions that start with the text, as the search UI reads them. */
	public Cursor getDataCursor(String text) {
		MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY});
		// Row ids count the matching suggestions from 0.
		int id = 0;
		// The script's thread replaces the texts while the search UI reads them.
		synchronized (suggestions) {
			for (String suggestion : suggestions) {
				// Matching is by prefix and ignores case. A null text lists every suggestion, and
				// an empty text matches all of them too.
				if (text == null || suggestion.toLowerCase().startsWith(text.toLowerCase())) {
					cursor.addRow(new Object[]{id++, suggestion, suggestion});
				}
			}
		}
		return cursor;
	}
}
