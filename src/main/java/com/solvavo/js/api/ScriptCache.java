/*
 * Keeps one ScheduledCallback per script-chosen id in the static timers table, which every
 * instance and clear() share. schedule builds the timer, stores it and only then starts it; cancel
 * and setCallback find the timer by id, and unknown ids are ignored.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

import java.util.Hashtable;

/**
 * The voltmx.timer namespace: schedule(id, callback, seconds, repeat) runs the callback on the VM
 * thread after the interval, once or until cancel(id); setCallback(id, callback) swaps the callback
 * of a scheduled timer. Each timer is a ScheduledCallback, kept under its id until it ends.
 */
public final class ScriptCache extends JSLibrary {
	private static final String TAG = "JSTimerLib";

	static final Hashtable<String, ScheduledCallback> timers = new Hashtable<String, ScheduledCallback>();

	@Override
	public final String getNameSpace() {
		return "voltmx.timer";
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		KonyApplication.getLogger().log(1, TAG, "ENTER voltmx.timer." + name);
		if (name == "schedule") {
			if (args.length < 3) {
				throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.timer.schedule()");
			}
			if (!(args[0] instanceof String) || !(args[1] instanceof Function) || !(args[2] instanceof Double)) {
				throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.timer.schedule()");
			}
			ScheduledCallback timer = new ScheduledCallback();
			timer.key = (String) args[0];
			// Seconds become milliseconds, truncated: 1.5 gives 1500 and 0.0004 gives 0.
			timer.delay = (long) (((Double) args[2]).doubleValue() * 1000);
			// Only a boolean true repeats; a missing fourth argument or any other value gives a
			// one-shot timer.
			timer.repeat = args.length > 3 && Boolean.TRUE.equals(args[3]);
			timer.setCallback((Function) args[1]);
			// Reusing an id replaces the stored timer and stops the old one, so an id names at
			// most one live timer.
			ScheduledCallback previous = timers.put(timer.key, timer);
			if (previous != null) {
				previous.cancel();
			}
			timer.schedule();
		} else if (name == "cancel") {
			ScheduledCallback timer = args.length > 0 ? timers.remove(args[0]) : null;
			if (timer != null) {
				timer.cancel();
			}
		} else if (name == "setCallback") {
			ScheduledCallback timer = args.length > 1 ? timers.get(args[0]) : null;
			// A callback that is not a function is ignored without an error.
			if (timer != null && args[1] instanceof Function) {
				timer.setCallback((Function) args[1]);
			}
		}
		return null;
	}

	/** Cancels every timer. */
	public static void clear() {
		// Hashtable locks on itself, so holding its lock keeps its other calls from changing the
		// table while it is walked and emptied.
		synchronized (timers) {
			for (ScheduledCallback timer : timers.values()) {
				timer.cancel();
			}
			timers.clear();
		}
	}
}
