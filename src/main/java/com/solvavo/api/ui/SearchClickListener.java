package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * A click on the text box asks the current activity to open its search UI.
 */
final class SearchClickListener implements View.OnClickListener {
  private TextBoxWidget textField;

  SearchClickListener(TextBoxWidget textField) {
    this.textField = textField;
  }

  @Override
  public final void onClick(View view) {
    KonyMain activity = KonyMain.getActContext();
    // Without a current activity the click does nothing.
    if (activity != null) {
      activity.onSearchRequested();
    }

  }
}
