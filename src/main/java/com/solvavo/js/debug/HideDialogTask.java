/*
 * Posted to the UI thread when a debugger client connects, to hide the waiting dialog.
 */
package com.solvavo.js.debug;

final class HideDialogTask implements Runnable {
   private JSDebugAgent.DebugServer server;

   HideDialogTask(JSDebugAgent.DebugServer server) {
      this.server = server;
   }

   @Override
   public final void run() {
      DebuggerWaitControl.hide();
   }
}
