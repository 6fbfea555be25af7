/*
 * Drives the search path from both ends: suggestions() asks the app's suggestion provider as the
 * search UI would, and onNewIntent delivers a submitted query. A search text box receives the
 * typed text in onTextChange, whose handler sets the suggestion list, and the submitted query in
 * onDone.
 */
package com.seltatia.bocmyagentmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A search from the system search UI, which asks the app's suggestion provider as the user types
 * and sends the submitted query to the launcher activity (ACTION_SEARCH).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The provider's authority with SearchManager's suggestion query path.
     */
    private static final Uri SUGGEST = Uri.parse("content://" + bocmyagentmobileSearchSuggestionProvider.AUTHORITY
            + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);

    private String suggestions(bocmyagentmobile activity, String typed) {
        StringBuilder texts = new StringBuilder();
        // The typed text goes as the only selection argument, and try-with-resources closes the
        // cursor. The method returns each row's first text line followed by ';', or "" when there
        // are none.
        try (Cursor cursor = activity.getContentResolver().query(SUGGEST, null, " ?", new String[]{typed}, null)) {
            int column = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
            while (cursor.moveToNext()) {
                texts.append(cursor.getString(column)).append(';');
            }
        }
        return texts.toString();
    }

    @Test
    public void typingSubmittingAndAnEmptyQueryReachTheSearchBox() throws Exception {
        bocmyagentmobile activity = AppDriver.startApp();
        assertTrue(AppDriver.run("var typed = null, done = null;\n"
                + "var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var tb = new voltmx.ui.TextBox2({id: 'tb', textBoxMode: 'search',\n"
                + "  onTextChange: function(text) { typed = text; tb.suggestions = ['apple', 'apricot', 'banana']; },\n"
                + "  onDone: function(query) { done = query; }}, {}, {});\n"
                + "frm.add(tb); frm.show();"));

        // This first query only hands over the text, and its result is ignored. The handler sets
        // the suggestions on the VM, so the list is asked for again once typed is "ap".
        suggestions(activity, "ap");
        AppDriver.idleUntil(() -> "ap".equals(AppDriver.eval("typed")));
        assertEquals("apple;apricot;", suggestions(activity, "ap"));

        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "apricot"));
        AppDriver.idleUntil(() -> "apricot".equals(AppDriver.eval("done")));
        assertEquals("apricot", AppDriver.eval("done"));
        // After the submit, an empty query lists the submitted query alone.
        assertEquals("apricot;", suggestions(activity, ""));
    }
}
