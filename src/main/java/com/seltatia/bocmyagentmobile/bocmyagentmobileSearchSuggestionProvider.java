/*
 * Supplies search suggestions. An empty query string gets the base provider's saved recent
 * queries. Any other text first goes to the shared search adapter's text-change callback, and the
 * adapter's cursor for that text is returned.
 */
package com.seltatia.bocmyagentmobile;

import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.search.SearchDataAdapter;

public class bocmyagentmobileSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.seltatia.bocmyagentmobile.bocmyagentmobileSuggestionProvider";
	/**
	 * Combining the query and two-line flags matches the two values passed to saveRecentQuery when
	 * a search is submitted.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
	private SearchDataAdapter mSearchAdapter;

	public bocmyagentmobileSearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if(selectionArgs!=null && selectionArgs[0].equals("")) {
			return super.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		Cursor cursor = null;
		// Fetched on the first non-empty query and kept for later calls.
		if (mSearchAdapter == null) {
			mSearchAdapter = SearchDataAdapter.getInstance();
		}
		mSearchAdapter.raiseOnTextChangeCallback(selectionArgs[0]);
		cursor = mSearchAdapter.getDataCursor(selectionArgs[0]);
		return cursor;
	}
}
