/*
 * Bridges script calls to an ApmMetricsService object. createInstance makes the service and binds
 * it to its native script handle, and execute expects that same instance as the first argument,
 * checks the remaining arguments and forwards to the matching service method.
 */
package com.solvavo.js.api;

import com.solvavo.apm.ApmMetricsService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class ApmServiceLib extends JSLibrary {
	
	private static String[] methodNames = {
			"initWithServiceDoc",
			"getMetricsService",
			"setClientParams"
	};
	
	public String[] getMethods() 
	{
		return methodNames;
	}
	
	public Object createInstance(Object[] params, long pNativeJSObjHandle) 
	{
		KonyJSObject aData = new ApmMetricsService();
		aData.setJSObject(pNativeJSObjHandle);
		return aData;
	}
	
	public String getNameSpace() {
		return null;
	}
	
	public Object[] execute(String methodName, Object[] params) 
	{
		// Interning lets the == tests below compare contents, because string literals are
		// interned; a name matching none of the three branches falls through to return null.
		String methodName_intern = methodName.intern();
		if (methodName_intern == "initWithServiceDoc") {
			// Index 3 must hold a table, so at least four arguments are needed: with three, error
			// 100 is thrown before the type check runs.
			if(params.length <= 3) {
				throw new LuaError(100, "Error",	"Invalid number of arguments to initWithServiceDoc()");	
			}
			if(!(params[3] instanceof LuaTable)) {
				throw new LuaError(101, "Error",	"Invalid type of parameters to initWithServiceDoc()");	
			}
			ApmMetricsService mS = (ApmMetricsService) params[0];
			Object[] parm = params;
			mS.init(parm);
		}else if (methodName_intern == "getMetricsService") {
			
			if(params.length > 0) {
				Object[] returnVal = new Object[1];
				ApmMetricsService mS = (ApmMetricsService) params[0];
				returnVal[0] = mS.getMetricsService();
				return returnVal;
			}
		} else if (methodName_intern == "setClientParams" ) {
			if( params.length > 1  && params[1] instanceof LuaTable) {
				ApmMetricsService mS = (ApmMetricsService) params[0];
				// Only the table's backing map is handed on, not the LuaTable itself.
				mS.setClientParams(((LuaTable)params[1]).map);
			}
		}
		return null;
	}
}
