/*
 * One class plays two roles. The namespace object (isClass false) has no methods and exposes a
 * second instance, with isClass true, as its class. That instance creates WorkerThread objects and
 * dispatches postMessage and terminate to them.
 */
package com.solvavo.js.api;

import com.solvavo.api.worker.WorkerThread;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

/**
 * The voltmx.worker namespace and its class voltmx.worker.WorkerThread(file): a script of the
 * app's assets running on a thread of its own (see WorkerThread), with postMessage(value) and
 * terminate(); the app takes the worker's messages in the instance's onmessage.
 */
public final class WorkerLib extends JSLibrary {
	private static final String[] methodNames = {"postMessage", "terminate"};
	private final boolean isClass;

	public WorkerLib() {
		this(false);
	}

	private WorkerLib(boolean isClass) {
		this.isClass = isClass;
	}

	@Override
	public final String getNameSpace() {
		return isClass ? "WorkerThread" : "voltmx.worker";
	}

	@Override
	public final String[] getMethods() {
		return isClass ? methodNames : new String[0];
	}

	@Override
	public final Library[] getClasses() {
		// The class instance reports no classes of its own, so the nesting stops at one level.
		return isClass ? null : new Library[]{new WorkerLib(true)};
	}

	@Override
	public final Object createInstance(Object[] args, long handle) {
		if (!isClass) {
			return null;
		}
		if (args.length < 1 || !(args[0] instanceof String)) {
			throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.worker.WorkerThread()");
		}
		return new WorkerThread((String) args[0], handle);
	}

	@Override
	public final Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		// args[0] is the instance that createInstance returned.
		WorkerThread worker = (WorkerThread) args[0];
		if (name == "postMessage") {
			// A postMessage with no value sends null.
			worker.postMessage(args.length > 1 ? args[1] : null);
		} else if (name == "terminate") {
			worker.terminate();
		}
		return null;
	}
}
