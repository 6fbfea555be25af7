/*
 * Runnable that calls the VM's notifyV8GC, so that call can be queued on a handler.
 */
package com.solvavo.vmintf;

   final class NotifyV8GcRunner implements Runnable {
    	private KonyJavaScriptVM vm;
    	
    	 NotifyV8GcRunner(KonyJavaScriptVM vm) {
        	this.vm= vm;
        }

        public final void run() {
        	vm.notifyV8GC();
        }
    }
