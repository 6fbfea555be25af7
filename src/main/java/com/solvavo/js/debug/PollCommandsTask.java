/*
 * Runs on the script thread and passes each queued command to sendCommand; poll does not block, so
 * it returns once the queue is empty.
 */
package com.solvavo.js.debug;

final class PollCommandsTask implements Runnable {
   private JSDebugAgent agent;

   PollCommandsTask(JSDebugAgent agent) {
      this.agent = agent;
   }

   @Override
   public final void run() {
      for(String command = (String)this.agent.commandQueue.poll(); command != null; command = (String)this.agent.commandQueue.poll()) {
         this.agent.sendCommand(command);
      }

   }
}
