/*
 * Adapts the VM's debugger listener to the JS debug agents. Debug events and readiness are
 * ignored, and a disconnect request goes to the first agent, so the agents array must not be
 * empty.
 */
package app.media;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.DebuggerListener;

final class DebuggerBridge implements DebuggerListener {
    private UuidCache.AutomationThread host;
    private JSDebugAgent[] agents;
    DebuggerBridge(UuidCache.AutomationThread host, JSDebugAgent[] agents) {
        this.host = host;
        this.agents = agents;
    }
    
    @Override
    public final void onDebugEvent(int exceptionState) {
    }
    
    @Override
    public final void onDebugReady() {
    }
    
    @Override
    public final void disconnectDebugger() {
        agents[0].disconnectDebugger();
    }
}
