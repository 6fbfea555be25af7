/*
 * Callbacks for debugger readiness, disconnection and numbered debug events.
 */
package com.solvavo.vmintf;

public interface DebuggerListener {

	public void onDebugReady();

    public void disconnectDebugger();

    public void onDebugEvent(int iEventType);
}
