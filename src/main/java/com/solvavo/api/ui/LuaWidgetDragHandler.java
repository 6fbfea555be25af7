/*
 * Attaches a LuaWidget to a ViewDecoration and adds no methods of its own.
 */
package com.solvavo.api.ui;

final class LuaWidgetDragHandler implements ViewDecoration {
	
	private LuaWidget widget;
	
	LuaWidgetDragHandler(LuaWidget widget) {
		this.widget = widget;
	}
}
