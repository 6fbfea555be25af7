/*
 * Attaches a debug agent to the VM. If one is already running, the VM's existing agent is
 * re-attached with port 0; otherwise a new agent is created on the given port and attached.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyMain;
import com.solvavo.js.debug.JSDebugAgent;

	final class DebugAgentStarter implements Runnable {
		private KonyJavaScriptVM vm;
		private int debugPort;
		
		DebugAgentStarter(KonyJavaScriptVM vm, int port) {
			this.vm = vm;
			this.debugPort = port;
		}

		@Override
		public final void run() {
			if(KonyMain.debugAgentRunning){
				vm.setDebugAgent(0, vm.debugAgent);
			}else{
				vm.debugAgent = new JSDebugAgent(debugPort);
				vm.setDebugAgent(debugPort, vm.debugAgent);
			}
		}
	}
