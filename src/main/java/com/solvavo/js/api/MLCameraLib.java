/*
 * Exposes the ML camera widget to scripts. execute takes the MLCameraView2 widget as its first
 * argument: setImageClassifier attaches a classifier through setCameraOptions, while
 * startDetection and stopDetection start and stop the camera. Any other method name raises error
 * 108.
 */
package com.solvavo.js.api;

import app.media.ImageClassifier;
import app.media.MLCameraView2;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

public final class MLCameraLib extends JSLibrary {

    private String TAG = "JSMLCameraLib";

    private String methodNames[] = new String[] {
            "setImageClassifier", "startDetection" ,"stopDetection"};

    public String getMethods()[] {
        return methodNames;
    }

    /**
     * Function : Execute instance method
     * 
     * @param methodName: Name of the method to be executed.
     * @param args: arguments passed to the method.
     * @return : object returned as a result of method execution.
     */
	
	public Object[] execute(String methodName, Object[] args) {
        String methodName_intern = methodName.intern();

        if (methodName_intern == "setImageClassifier") {
            // The classifier must be the second argument and an ImageClassifier; otherwise error
            // 101 is thrown. The first argument is cast to MLCameraView2 without a type check.
            if (args.length > 1 && (args[1] instanceof ImageClassifier)) {
                MLCameraView2 mMLCameraView = (MLCameraView2) args[0];
                mMLCameraView.setCameraOptions(( ImageClassifier) args[1]);

            } else {
                throw new LuaError(101, "Error",
                        "Invalid type of value  passed to ImageClassifier param");
            }
        }else if (methodName_intern == "startDetection") {
            // Start and stop read only args[0], so callers must pass the widget as the first
            // argument.
            MLCameraView2 mMLCameraView = (MLCameraView2) args[0];
            mMLCameraView.startCamera();

        }  else if (methodName_intern == "stopDetection") {
            MLCameraView2 mMLCameraView = (MLCameraView2) args[0];
            mMLCameraView.stopCamera();
        }else {
        	// Reached for any name other than the three listed in methodNames.
        	throw new LuaError("MLCamera widget has no such method",
                    108);
        }
        return null;
    }

    public String getNameSpace() {
        return "voltmx.ui.ml.MLCamera";
    }

}
