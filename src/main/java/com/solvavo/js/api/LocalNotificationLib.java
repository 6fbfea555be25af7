/*
 * Forwards voltmx.localnotifications calls to static LocalNotificationManager methods. Only
 * setCallbacks reports a status, which is turned into a script error, and only getNotifications
 * returns data; create and cancel return null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.LuaError;

public final class LocalNotificationLib extends JSLibrary {
	
	public String getNameSpace() {
		return "voltmx.localnotifications";
	}

	public Object[] execute(String methodName, Object[] args) {
		String methodName_intern = methodName.intern();
		Object[] executionResults = null;
		// Stays 0 for every method except setCallbacks, so the status checks below only throw
		// after that call.
		int eStatus = 0;
		LuaError err;
		
		KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " ENTER voltmx.localnotifications." + methodName_intern);
		if (methodName_intern == "create") {
			LocalNotificationManager.createNotification(args);
		} 
		else if (methodName_intern == "cancel") {
			LocalNotificationManager.cancelNotification(args);
		}
		else if (methodName_intern == "setCallbacks") {
			eStatus = LocalNotificationManager.setCallbacks(args);
			KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " EXIT voltmx.localnotifications.setCallbacks ");
		}
		else if(methodName_intern == "getNotifications")
		{
			executionResults = LocalNotificationManager.getNotifications();
			KonyApplication.getLogger().log(1, "JSLocalNotificationLib", " EXIT voltmx.localnotifications.getNotifications ");
		}
		// Status 1400 becomes error 101 for a wrong argument count, and 1401 becomes error 102 for
		// illegal arguments; any other status returns normally.
		if(eStatus == 1400)
		{
			
			err = new LuaError("Invalid number of arguments for voltmx.localnotifications API's", 101);
			throw err;
		}
		else if(eStatus == 1401)
		{
			err = new LuaError("Illegal arguments for voltmx.localnotifications API's", 102);
			throw err;
		}
		return executionResults;
	}
}
