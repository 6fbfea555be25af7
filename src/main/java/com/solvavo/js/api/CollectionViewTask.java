package com.solvavo.js.api;

import com.solvavo.vm.LuaError;

/**
 * Runs executeOperation on the main thread and stores its return value in the owner's result field
 * for the waiting caller to read.
 */
final class CollectionViewTask implements Runnable {
   private CollectionViewLib owner;
   private String methodName;
   private Object[] args;

   CollectionViewTask(CollectionViewLib owner, String methodName, Object[] args) {
      this.owner = owner;
      this.methodName = methodName;
      this.args = args;
   }

   @Override
   public final void run() {
      CollectionViewLib lib = this.owner;
      // Every call overwrites the shared field, including with null; a wrong call's error goes
      // back to the caller.
      try {
         lib.result = lib.executeOperation(this.methodName, this.args);
      } catch (LuaError e) {
         lib.error = e;
      }
   }
}
