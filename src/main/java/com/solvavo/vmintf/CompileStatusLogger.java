/*
 * Compile callback that logs each result's message, code and exception at level 0. It reports to
 * the VM's error handler only when the exception object is non-null, passing the status code as
 * the error code.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;

	 final class CompileStatusLogger implements KonyJavaScriptVM.CompileCallback {
    	private KonyJavaScriptVM vm;
    	
        CompileStatusLogger(KonyJavaScriptVM vm) {
        	this.vm= vm;
        }

        public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
        	KonyApplication.getLogger().log(0, KonyJavaScriptVM.TAG, "onFileCompiled : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");        	
        	if(expObj != null)
        	{
        		vm.errorHandler.reportError(statusCode,statusMsg,expObj);
        	}
        }
    }
