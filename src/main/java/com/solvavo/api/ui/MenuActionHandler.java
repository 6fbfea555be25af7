/*
 * Single-method callback that hands back the MenuEntry the user chose.
 */
package com.solvavo.api.ui;

/**
 * Told when the user picks an entry of a widget's context menu.
 */
public interface MenuActionHandler {
	void onMenuAction(MenuEntry entry);
}
