/*
 * Holds one widget property key and value, and applies them through LuaWidget.applyProperty
 * whenever the task runs.
 */
package com.solvavo.api.ui;

final class LuaWidgetPropertySetter implements Runnable {
	
	private LuaWidget widget;
	
	private String key;
	
	private Object value;
	
	LuaWidgetPropertySetter(LuaWidget widget, String key, Object value) {
		this.widget = widget;
		this.key = key;
		this.value = value;
	}
	
	@Override
	public final void run() {
		
		LuaWidget.applyProperty(widget, this.key, this.value);
	}
}
