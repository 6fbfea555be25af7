/*
 * One boolean callback that a widget's view raises when the user's choice is made.
 */
package com.solvavo.api.ui;

/**
 * Told when the user has chosen a value in a widget's view (a date in the calendar's dialog).
 */
public interface SelectionListener {
	void onSelectionChanged(boolean selected);
}
