/*
 * Backs the script's key-value store with a serialized map in one file under the app's files
 * directory. Each call loads the whole map, acts on it and, if it changed anything, writes it all
 * back. All of this runs under a lock on the class, so calls from different threads in this
 * process don't lose each other's writes.
 */
package app.media;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The store behind voltmx.store: the app's items, kept in one file of the app's private files so
 * that they outlast the app. A key is a string; a value is kept as the script gave it (a string,
 * number, boolean or table), and setting nil removes it. key(n) names the nth key in the order the
 * keys were first set. A missing argument is error 100, an argument of the wrong type 101.
 */
public final class LocalStorageStore {
	private static final String TAG = "LocalStorageStore";

	public LocalStorageStore() {
	}

	private static File file() {
		return new File(KonyMain.getAppContext().getFilesDir(), "localstorage");
	}

	public Object[] execute(String method, Object[] args) {
		// The name is interned so it can be compared with == against the string literals below.
		String name = method.intern();
		synchronized (LocalStorageStore.class) {
			LinkedHashMap<String, Object> items = load();
			if (name == "length") {
				return new Object[]{Double.valueOf(items.size())};
			} else if (name == "clear") {
				items.clear();
				save(items);
			} else if (name == "key") {
				Object index = argument(args, 0, name);
				if (!(index instanceof Double)) {
					throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.store.key()");
				}
				// The index is truncated, so 1.9 gives the key at position 1. An index outside the
				// keys gives JSNull, not an error.
				int i = ((Double) index).intValue();
				return new Object[]{i >= 0 && i < items.size() ? new ArrayList<String>(items.keySet()).get(i) : JSNull.jsNull};
			} else if (name == "getItem" || name == "setItem" || name == "removeItem") {
				Object key = argument(args, 0, name);
				if (!(key instanceof String)) {
					throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.store." + name + "()");
				}
				if (name == "getItem") {
					Object value = items.get(key);
					return new Object[]{value == null ? JSNull.jsNull : value};
				}
				// removeItem takes the same path with nil, so removeItem and a setItem with nil or
				// null both remove the key.
				Object value = name == "setItem" ? argument(args, 1, name) : LuaNil.nil;
				if (value == LuaNil.nil || value == JSNull.jsNull) {
					items.remove(key);
				} else if (value instanceof String || value instanceof Double || value instanceof Boolean || value.getClass() == LuaTable.class) {
					items.put((String) key, value);
				} else {
					throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.store.setItem()");
				}
				save(items);
			}
		}
		// An unknown method name, and every call that changes the store, returns null.
		return null;
	}

	private static Object argument(Object[] args, int index, String name) {
		// A null argument array counts as a missing argument.
		if (args == null || args.length <= index) {
			throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.store." + name + "()");
		}
		return args[index];
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, Object> load() {
		File file = file();
		if (file.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (LinkedHashMap<String, Object>) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				// An unreadable file is logged and read as an empty store, so the next change
				// writes over it.
				KonyApplication.getLogger().log(2, TAG, "Cannot read the store: " + e);
			}
		}
		return new LinkedHashMap<String, Object>();
	}

	private void save(LinkedHashMap<String, Object> items) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
			out.writeObject(items);
		} catch (IOException e) {
			// A failed write is only logged; the next call loads the file again, so the change
			// does not last.
			KonyApplication.getLogger().log(2, TAG, "Cannot write the store: " + e);
		}
	}
}
