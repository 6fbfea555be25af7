package com.solvavo.js.api;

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
      // Every call overwrites the shared field, including with null.
      lib.result = lib.executeOperation(this.methodName, this.args);
   }
}
