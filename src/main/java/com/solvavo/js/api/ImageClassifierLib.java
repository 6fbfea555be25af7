/*
 * Exposes image classifiers to scripts. createInstance reads "modelType" from a config table and
 * builds a ByteClassifier for 0 or a FloatClassifier for 1, each bound to the native script
 * handle. execute then takes that classifier as its first argument and either passes RawBytes to
 * recognizeImage2 or releases its resources. Calls without a classifier are logged and return null
 * instead of raising a script error.
 */
package com.solvavo.js.api;

import app.media.ByteClassifier;
import app.media.FloatClassifier;
import app.media.ImageClassifier;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

public final class ImageClassifierLib extends JSLibrary{
	
	private String methodNames[] = new String[] {
			"recognizeImage","releaseResource"};
	
	@Override
	public String[] getMethods() {

		return methodNames;
	}
	
/**
* Function : Execute
*
* @param methodName: Name of the method to be executed.
* @param args: arguments passed to the method.
* @return : object returned as a result of method execution.
*/
	@Override
	public Object[] execute(String methodName, Object[] args) {
		ImageClassifier mImageClassifier = null;
		// Null or empty arguments leave the classifier null, which leads to the
		// log-and-return-null path below.
		if (args != null && args.length != 0) {
			mImageClassifier = (ImageClassifier) args[0];
		}
		if (mImageClassifier == null) {
			KonyApplication.getLogger().log(1, "JSImageClassifierLib",
					"KonyImageClassifier object is null ");
			return null;
		}
		String methodName_intern = methodName.intern();

		if (methodName_intern == "recognizeImage") {
            // The image must be the second argument and must be RawBytes; anything else falls
            // through to error 100.
            if(args.length > 1  && args[1] != null  && args[1] instanceof RawBytes) {
            	mImageClassifier.recognizeImage2((RawBytes)args[1]);
            	return null;
            }
            throw new LuaError(100, "Error",  "insufficient/null/invalid param is passed to recognizeImage api");
		} else if (methodName_intern  == "releaseResource") {
			mImageClassifier.releaseResource();
		}
		return null;
	}
	
	/**
	* Function : CreateInstance
	 * Creates the classifier for the "modelType" given in the config table
	*/
	@Override
	public Object createInstance(Object[] params, long pNativeJSObjHandle) {
		if(params == null || params.length==0) {
			throw new LuaError(100, "Error",  "Null/Empty parameters passed to kony.ml.ImageClassifier()");
		}
		Object configObject = params[0];
		if(configObject == null) {
			throw new LuaError(101, "Error",  "config param of kony.ai.ImageClassifier() can't be null ");
		}
		// Defaults to 0, so a config table without a "modelType" key yields a ByteClassifier.
		int modelTypeVal = 0;
		// A config that is not a table, or is an empty table, skips this block and reaches the
		// final error 101.
		if(configObject instanceof LuaTable && (((LuaTable)configObject).map).size() > 0 ) {
			Hashtable params_ = (((LuaTable)configObject).map);
			Object modelType = params_.get("modelType");
			if(modelType != null) {
				// A null conversion result is reported as error 101; otherwise the value is taken
				// as a Double and truncated, so 1.0 and 1.7 both select 1, the FloatClassifier.
				Object modelTypeValue = CommonUtil.convertToType(modelType, 1);
				if(modelTypeValue == null) {
					throw new LuaError(101, "Error",  "Invalid type of value passed to \"modelType\" key ,expected Constant value");
				}
				modelTypeVal =  ((Double) modelTypeValue).intValue();	
			}
			 
			 ImageClassifier mClsfr =  null;
			 // Any other number, such as 2 or -1, is rejected with error 101.
			 switch (modelTypeVal) {
		        case 0:
		               mClsfr = new ByteClassifier(params_, pNativeJSObjHandle);
		            break;
		        case 1:
		        	  mClsfr = new FloatClassifier(params_, pNativeJSObjHandle);
		            break;
		        default:
		        	 throw new LuaError(101, "Error", "Invalid value passed to \"modelType\" key");
		    }
			return mClsfr;
		}
		throw new LuaError(101, "Error",  "Invalid type of argument passed to \"config\" param ,expected JSON object");
	}
	@Override
	public String getNameSpace() {
			return null;
	}

}
