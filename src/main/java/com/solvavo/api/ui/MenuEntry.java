/*
 * Plain mutable holder for one menu entry; only key and title are set when built, and visible
 * starts as true.
 */
package com.solvavo.api.ui;

/**
 * One entry of a widget's context menu: the key the script knows it by, its title, whether it is
 * shown, and the name of its icon image.
 */
public class MenuEntry {
	public String key;
	public String title;
	public boolean visible = true;
	public String iconId;

	public MenuEntry(String key, String title) {
		this.key = key;
		this.title = title;
	}
}
