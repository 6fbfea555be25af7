/*
 * Runs the device-menu callback cached on the handler's form, passing the form as the only
 * argument. The field is read when run executes, not when the runnable is posted.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;

final class DeviceMenuClickRunnable implements Runnable {

	private DeviceMenuClickHandler handler;
	
	DeviceMenuClickRunnable(DeviceMenuClickHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		try {
			((Function) handler.form.onDeviceMenuFunction).execute(new Object[] {handler.form});            				
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "LuaForm", ""+e.getMessage());
			// Failures are logged first; a LuaError is rethrown as is, and others are wrapped with
			// code 605.
			if (e instanceof LuaError) {
				throw (LuaError) e;
			} else {
				LuaError err = new LuaError("Error in form OnDeviceMenuClick. " + e.getMessage(), 605);
				throw err;
			}
		}
	}
}
