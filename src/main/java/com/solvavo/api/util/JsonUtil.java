/*
 * Converts the keyed and array parts of script tables into org.json values recursively, passing
 * every entry through toJSON.
 */
package com.solvavo.api.util;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Script tables as JSON: a table's keyed part as an object, its array part as an array. Nested
 * tables convert the same way (a table with only an array part as an array), nil as JSON null.
 */
public final class JsonUtil {

	private JsonUtil() {
	}

	public static JSONObject toJSONObject(Hashtable map) throws JSONException {
		JSONObject object = new JSONObject();
		if (map != null) {
			for (Object entry : map.entrySet()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
				// Keys become strings through String.valueOf, so a Double key 1.0 becomes "1.0". A
				// null map gives an empty object.
				object.put(String.valueOf(e.getKey()), toJSON(e.getValue()));
			}
		}
		return object;
	}

	public static JSONArray toJSONArray(Vector list) throws JSONException {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Object item : list) {
				array.put(toJSON(item));
			}
		}
		return array;
	}

	private static Object toJSON(Object value) throws JSONException {
		if (value instanceof LuaTable) {
			LuaTable table = (LuaTable) value;
			// A table with both parts converts to an object from its keyed part alone, and an
			// empty table gives an empty object. Other values pass through unchanged, and
			// JSONObject or JSONArray accepts or rejects them.
			return table.map.isEmpty() && !table.list.isEmpty() ? toJSONArray(table.list) : toJSONObject(table.map);
		}
		return value == null || value == LuaNil.nil ? JSONObject.NULL : value;
	}
}
