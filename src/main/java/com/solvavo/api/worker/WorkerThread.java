/*
 * Runs a script asset on its own HandlerThread in a fresh Rhino scope that has only the standard
 * objects plus a postMessage function. Every call into that scope is posted to the worker's
 * handler, so the scope is used on one thread only. Values cross the boundary as JSON text.
 * App-side values are converted from Lua tables to JSON and parsed into Rhino objects on the
 * worker thread. Worker-side values are stringified, rebuilt as Lua tables and queued at the front
 * of the VM handler. The handler is attached to the JS VM on construction and detached by
 * terminate.
 */
package com.solvavo.api.worker;

import android.os.Handler;
import android.os.HandlerThread;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerWrapper;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.json.JsonParser;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * A worker: a script file of the app's assets that runs on a thread of its own, in a scope of its
 * own with the standard objects only. The app and the worker exchange messages, which cross as
 * JSON: the worker's postMessage(value) reaches the app's onmessage(value) on the VM thread, at
 * the front of its queue; the app's postMessage(value) reaches the worker's onmessage(value).
 * terminate() ends the worker's thread.
 */
public final class WorkerThread extends KonyJSObject {
	private static final String TAG = "WorkerThread";

	private final HandlerThread thread;
	private final HandlerWrapper handler;
	private Scriptable scope;

	public WorkerThread(final String file, long handle) {
		setJSObject(handle);
		thread = new HandlerThread("worker " + file);
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		thread.start();
		handler = new HandlerWrapper(new Handler(thread.getLooper()));
		KonyMain.getJsVm().attachHandler(handler);
		// Posted first, so script evaluation happens on the worker thread and comes before any
		// message posted later.
		handler.postRunnable(new Runnable() {
			@Override
			public void run() {
				Context cx = KonyJavaScriptVM.enter();
				try {
					// scope is set before evaluation, so a script that fails to load still leaves
					// a scope that later messages can look in.
					scope = cx.initSafeStandardObjects();
					ScriptableObject.putProperty(scope, "postMessage", new PostToApp());
					cx.evaluateString(scope, KonyJavaScriptVM.readAsset(file), file, 1, null);
				} catch (IOException | RhinoException e) {
					KonyApplication.getLogger().log(2, TAG, file + ": " + e.getMessage());
				} finally {
					Context.exit();
				}
			}
		});
	}

	/** Hands a value to the worker's onmessage. */
	public void postMessage(Object value) {
		// A String is quoted into a JSON string literal so that it parses back as a string. Other
		// values go through toJson, where null becomes the literal null.
		final String json = value instanceof String ? JSONObject.quote((String) value) : toJson(value).toString();
		handler.postRunnable(new Runnable() {
			@Override
			public void run() {
				// onmessage is looked up at delivery time, so the worker may define it at any
				// point. Until it does, messages are dropped silently.
				Object onmessage = scope == null ? null : ScriptableObject.getProperty(scope, "onmessage");
				if (!(onmessage instanceof org.mozilla.javascript.Function)) {
					return;
				}
				Context cx = KonyJavaScriptVM.enter();
				try {
					Object message = new JsonParser(cx, scope).parseValue(json);
					((org.mozilla.javascript.Function) onmessage).call(cx, scope, scope, new Object[]{message});
				} catch (RhinoException | JsonParser.ParseException e) {
					KonyApplication.getLogger().log(2, TAG, "onmessage: " + e.getMessage());
				} finally {
					Context.exit();
				}
			}
		});
	}

	public void terminate() {
		KonyMain.getJsVm().detachHandler(handler);
		// Looper.quit discards messages still queued, so values already posted but not yet
		// delivered never reach the worker.
		thread.quit();
	}

	/** The worker's postMessage: its value goes to the app's onmessage. */
	private final class PostToApp extends BaseFunction {
		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			// Stringifying on the worker thread leaves only plain text to cross threads; the Rhino
			// objects stay on the thread that owns them.
			Object json = NativeJSON.stringify(cx, scope, args.length > 0 ? args[0] : null, null, null);
			// Read from this object, the app's side. With no function there, the value is dropped
			// and nothing is queued.
			final Object onmessage = getTable("onmessage");
			if (onmessage instanceof Function) {
				try {
					final Object value = fromJson(new JSONTokener(String.valueOf(json)).nextValue());
					// At the front of the VM queue, so a worker's message runs ahead of other
					// pending VM work.
					KonyMain.getVmHandler().postTaskAtFrontOfQueue(new WorkerTask() {
						@Override
						public void run() {
							try {
								((Function) onmessage).execute(new Object[]{value});
							} catch (Exception e) {
								KonyApplication.getLogger().log(2, TAG, "onmessage: " + e.getMessage());
							}
						}
					});
				} catch (JSONException e) {
					KonyApplication.getLogger().log(2, TAG, "postMessage: " + e.getMessage());
				}
			}
			return null;
		}
	}

	/** A script value as JSON: a table with keys as an object, one with only an array part as an array. */
	private static Object toJson(Object value) {
		try {
			if (value instanceof LuaTable) {
				LuaTable table = (LuaTable) value;
				// A table with no keyed entries becomes a JSON array of its list part.
				if (table.map.isEmpty()) {
					JSONArray array = new JSONArray();
					for (Object item : table.list) {
						array.put(toJson(item));
					}
					return array;
				}
				JSONObject object = new JSONObject();
				// Once any key exists, list items become keys counted from 0: list [a, b] with map
				// {x: 1} gives {"0": a, "1": b, "x": 1}.
				for (int i = 0; i < table.list.size(); i++) {
					object.put(String.valueOf(i), toJson(table.list.get(i)));
				}
				for (Object entry : table.map.entrySet()) {
					Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
					object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
				}
				return object;
			}
		} catch (JSONException e) {
			KonyApplication.getLogger().log(2, TAG, "postMessage: " + e.getMessage());
		}
		// Non-table values pass through as they are; Java null and LuaNil both become JSON null.
		return value == null || value == LuaNil.nil ? JSONObject.NULL : value;
	}

	private static Object fromJson(Object json) throws JSONException {
		if (json instanceof JSONArray) {
			LuaTable table = new LuaTable();
			for (int i = 0; i < ((JSONArray) json).length(); i++) {
				table.add(fromJson(((JSONArray) json).get(i)));
			}
			return table;
		}
		if (json instanceof JSONObject) {
			LuaTable table = new LuaTable();
			for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
				String key = keys.next();
				table.setTable(key, fromJson(((JSONObject) json).get(key)));
			}
			return table;
		}
		if (json instanceof Number) {
			// Every JSON number becomes a double, the script's number type, so 3 arrives as 3.0.
			return ((Number) json).doubleValue();
		}
		// JSON null becomes LuaNil; strings and booleans pass through unchanged.
		return json == JSONObject.NULL ? LuaNil.nil : json;
	}
}
