/*
 * Deferred action that focuses a text box and then selects characters start to end in its input
 * view.
 */
package com.solvavo.api.ui;

final class SelectionRunnable implements Runnable {
  private TextBoxWidget textField;
  private int start;
  private int end;

  SelectionRunnable(TextBoxWidget textField, int start, int end) {
    this.textField = textField;
    this.start = start;
    this.end = end;
  }

  @Override
  public final void run() {
    // Focus is set first and the selection after it.
    this.textField.setFocus();
    this.textField.inputView.setSelection(this.start, this.end);
  }
}
