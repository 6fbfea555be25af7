/*
 * Main screen class that keeps a static reference to its latest created instance and handles
 * search intents itself. A search intent's query and extra data are saved to recent suggestions
 * under the provider's authority, then passed to the shared search adapter's done callback. Every
 * other intent goes to the base class.
 */
package com.seltatia.bocmyagentmobile;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.solvavo.android.KonyMain;
import com.solvavo.search.SearchDataAdapter;

public class bocmyagentmobile extends KonyMain {
	private static bocmyagentmobile context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so getActivityContext already returns this instance while base
		// initialization runs.
		context = this;
		super.onCreate(savedInstanceState);
	}

	public static bocmyagentmobile getActivityContext() {
		return context;
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String searchQuery = intent.getStringExtra(SearchManager.QUERY);
			String extraData = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
			// Uses the provider's own AUTHORITY and MODE so saved queries land in the store that
			// provider reads, and the two-line mode keeps extraData as each entry's second line.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, bocmyagentmobileSearchSuggestionProvider.AUTHORITY, bocmyagentmobileSearchSuggestionProvider.MODE);
			suggestions.saveRecentQuery(searchQuery, extraData);
			SearchDataAdapter.getInstance().raiseOnDoneCallback(searchQuery, extraData);
		} else {
			super.onNewIntent(intent);
		}
	}

	public int getAppSourceLocation() {
		return 2;
	}
}
