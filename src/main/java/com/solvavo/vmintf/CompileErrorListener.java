package com.solvavo.vmintf;

import com.solvavo.vm.KonyJSException;

	 final class CompileErrorListener implements KonyJavaScriptVM.CompileCallback {
    	private KonyJavaScriptVM vm;
    	
        CompileErrorListener(KonyJavaScriptVM vm) {
        	this.vm= vm;
        }

        public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
            // Only status code 1 is reported, as error 605, and the exception object is ignored.
            if (statusCode == 1) {
                vm.errorHandler.reportError(605, "Compilation Error.\nError Message::\n" + statusMsg, null);
            }
        }
    }
