/*
 * Turns a LuaTable result into the WritableArray or WritableMap that a React Native Callback can
 * carry. A table with any array part becomes an array, and its hash part is not read. Otherwise
 * its hash part becomes a map, and an empty table becomes an empty map. Nested tables are
 * converted by recursion, so the output mirrors the table's depth.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class LuaTableConverter {

	// Converts a LuaTable with array entries into a WritableArray, otherwise into a WritableMap.
	@SuppressWarnings({ "boxing", "unchecked" })
	public static Object toReactValue( LuaTable table ) {

		if (table == null) {
			return null;
		}
		int size = table.arraySize();
		if (size > 0) {
			Object[] entries = table.getArrayValues();
			Class<?> entryClass = null;
			WritableArray object = new WritableNativeArray();
			for (Object e : entries) {
				Object entry = e;
				// A null or nil entry still pushes null, so later entries keep their positions.
				if (entry == null || entry == LuaNil.nil) {
					object.pushNull();
					continue;
				}
				entryClass = entry.getClass();
				if (entryClass == Boolean.class) {
					boolean b = ((Boolean) entry).booleanValue();
					object.pushBoolean(b);
				} else if (entryClass == Integer.class) {
					// Integer and Float entries are pushed as doubles, so the Integer 5 arrives as
					// 5.0.
					int num = ((Integer) entry).intValue();
					object.pushDouble(num);
				} else if (entryClass == Double.class) {
					double num = ((Double) entry).doubleValue();
					object.pushDouble(num);
				} else if (entryClass == Float.class) {
					float num = ((Float) entry).floatValue();
					object.pushDouble(num);
				} else if (entryClass == String.class) {
					String str = entry.toString();
					object.pushString(str);
				} else if (entryClass == LuaTable.class) {
					LuaTable table2 = (LuaTable) entry;
					Object o2 = toReactValue(table2);
					// o2 cannot be null, as toReactValue returns null only for a null table; a
					// nested table always gives a native map or array.
					Class<?> c = o2.getClass();
					if (c == WritableNativeMap.class) {
						object.pushMap((WritableMap) o2);
					} else if (c == WritableNativeArray.class) {
						object.pushArray((WritableArray) o2);
					}
				}
			}
			return object;
		} else if (table.hashSize() > 0) {
			WritableMap object = new WritableNativeMap();
			Object[] keys = table.getKeys();
			Class<?> valueClass = null;
			for (Object k : keys) {
				// Hash keys that are not Strings are converted to their string form; a whole number
				// gives its digits, as a script names that key.
				String key = k instanceof Number && ((Number) k).doubleValue() == ((Number) k).intValue()
						? String.valueOf(((Number) k).intValue()) : String.valueOf(k);
				// The value is fetched with the original key, not its string form.
				Object value = table.getTable(k);
				if (value == null) {
					object.putNull(key);
					continue;
				}
				valueClass = value.getClass();
				if (valueClass == Boolean.class) {
					boolean b = ((Boolean) value).booleanValue();
					object.putBoolean(key, b);
				} else if (valueClass == Integer.class) {
					int num = ((Integer) value).intValue();
					// As in the array branch, every number is stored with putDouble.
					object.putDouble(key, num);
				} else if (valueClass == Double.class) {
					double num = ((Double) value).doubleValue();
					object.putDouble(key, num);
				} else if (valueClass == Float.class) {
					float num = ((Float) value).floatValue();
					object.putDouble(key, num);
				} else if (valueClass == String.class) {
					String str = value.toString();
					object.putString(key, str);
				} else if (valueClass == LuaTable.class) {
					LuaTable table2 = (LuaTable) value;
					Object o2 = toReactValue(table2);
					Class<?> c = o2.getClass();
					if (c == WritableNativeMap.class) {
						object.putMap(key, (WritableMap) o2);
					} else if (c == WritableNativeArray.class) {
						object.putArray(key, (WritableArray) o2);
					}
				}
			}
			return object;
		} else {
			return new WritableNativeMap();
		}

	}

}
