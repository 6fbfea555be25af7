package app.media;

import com.solvavo.js.debug.JSDebugAgent;

final class DebuggerBridge implements com.solvavo.vmintf.a {
    private UuidCache.AutomationThread host;
    private JSDebugAgent[] agents;
    DebuggerBridge(UuidCache.AutomationThread host, JSDebugAgent[] agents) {
        this.host = host;
        this.agents = agents;
    }
    
    @Override
    public final void fY(int exceptionState) {
    }
    
    @Override
    public final void pZ() {
    }
    
    @Override
    public final void disconnectDebugger() {
        // Only the first agent is disconnected, so agents must hold at least one element.
        agents[0].disconnectDebugger();
    }
}
