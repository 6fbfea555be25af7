/*
 * Runs the agent's native disconnect; posted to the script thread when the debugger socket closes.
 */
package com.solvavo.js.debug;

final class DisconnectTask implements Runnable {
   private JSDebugAgent.DebugServer server;

   DisconnectTask(JSDebugAgent.DebugServer server) {
      this.server = server;
   }

   @Override
   public final void run() {
      this.server.agent.disconnect();
   }
}
