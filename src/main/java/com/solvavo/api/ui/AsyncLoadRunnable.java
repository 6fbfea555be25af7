/*
 * Parses the whole text before posting, so the map gets every pin or none. Any parse error, such
 * as an element that is not an object, ends in a log line and no post. The result is a list table
 * holding one table per pin.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads a map's locations from their JSON text (an array of pins, each an object of its
 * properties) off the UI thread, and hands the table to the map's action listener on the UI
 * thread (ActionRunnable). Text that does not parse hands on nothing.
 */
final class AsyncLoadRunnable implements Runnable {
	final MapLayout owner;
	private final String source;

	AsyncLoadRunnable(MapLayout owner, String source) {
		this.owner = owner;
		this.source = source;
	}

	@Override
	public final void run() {
		if (source == null) {
			return;
		}
		try {
			JSONArray pins = new JSONArray(source);
			LuaTable table = new LuaTable();
			for (int i = 0; i < pins.length(); i++) {
				JSONObject pin = pins.getJSONObject(i);
				LuaTable entry = new LuaTable();
				for (Iterator<String> keys = pin.keys(); keys.hasNext();) {
					String key = keys.next();
					Object value = pin.get(key);
					// JSON numbers of every kind become Doubles, the script's number type;
					// strings, booleans, nested objects and arrays, and JSONObject.NULL are stored
					// as org.json returns them.
					entry.setTable(key, value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : value);
				}
				table.list.add(entry);
			}
			owner.post(new ActionRunnable(this, table));
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, MapWidget.TAG, "Cannot read the locations: " + e.getMessage());
		}
	}
}
