/*
 * Runs the VM's v8GC, then requests a Java collection with System.gc.
 */
package com.solvavo.vmintf;

   final class V8GcRunner implements Runnable {
    	private KonyJavaScriptVM vm;
    	
    	 V8GcRunner(KonyJavaScriptVM vm) {
        	this.vm= vm;
        }

        public final void run() {
        	vm.v8GC();
			System.gc();
        }
    }
