/*
 * Keeps all keys in one serialized Hashtable. Every read and every write loads the whole table
 * from the file, and a write saves the whole table back. Both run under a lock on the class
 * because all instances share the file. Read and write failures are logged rather than thrown.
 */
package persistence;

import android.content.Context;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * The app's persistent key-value store: the values (each Serializable, such as a Hashtable or a
 * LuaTable) stand in one file of the app's private files, which every DataStore of the app shares.
 * Writing null removes the key.
 */
public final class DataStore {
	private static final String TAG = "DataStore";
	private final File file;

	public DataStore(Context context) {
		// The file name is fixed, so any Context with the same files directory gives the same
		// store.
		this.file = new File(context.getFilesDir(), "datastore");
	}

	public Object read(String key) {
		synchronized (DataStore.class) {
			return load().get(key);
		}
	}

	public void write(String key, Object value) {
		synchronized (DataStore.class) {
			// Load, change and save stay in one locked block; if they were split, two concurrent
			// writes could each save a table missing the other's key.
			Hashtable<String, Object> values = load();
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(values);
			} catch (IOException e) {
				// The caller is not told of the failure.
				KonyApplication.getLogger().log(2, TAG, "Cannot write " + key + ": " + e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Hashtable<String, Object> load() {
		if (file.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return (Hashtable<String, Object>) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				KonyApplication.getLogger().log(2, TAG, "Cannot read the store: " + e);
			}
		}
		return new Hashtable<String, Object>();
	}
}
