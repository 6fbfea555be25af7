/*
 * Runs a form's Lua device-menu callback, read from the form's table, when the layout reports a
 * hide, passing the form as the only argument. An inactive form runs it at once on the calling
 * thread, while an active form has it posted to the main handler as a DeviceMenuClickRunnable.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

final class DeviceMenuClickHandler implements KonyFormLayout.HideListener {

	/**
	 * Package-private so DeviceMenuClickRunnable can reach the form and its cached callback
	 * through this handler.
	 */
	final ContainerWidget2 form;
	
	DeviceMenuClickHandler(ContainerWidget2 form) {
		this.form = form;
	}
	
	/**
	 * Runs the device menu callback right away when the form is not active,
	 * otherwise posts it to the main handler.
	 */
	@Override
	public final void onHide() {
		Object temp = form.getTable(ContainerWidget2.ATTR_ON_DEVICE_MENU);
		// Caches the callback on the form so the posted runnable can read it later; a nil
		// attribute sets it to null, and nothing runs.
		form.onDeviceMenuFunction = (temp!=LuaNil.nil)?(Function) temp: null;
		if (form.onDeviceMenuFunction != null) {
			if (!form.formActive) {
				try {
					((Function) form.onDeviceMenuFunction).execute(new Object[] {form});
				} catch (Exception e) {
					KonyApplication.getLogger().log(0, "LuaForm", ""+e.getMessage());
					// A LuaError is rethrown unchanged; any other exception becomes a LuaError
					// with code 605 and its message appended.
					if (e instanceof LuaError) {
						throw (LuaError) e;
					} else {
						LuaError err = new LuaError("Error in form OnDeviceMenuClick callback. " + e.getMessage(), 605);
						throw err;
					}
				}
			} else {
				KonyMain.getHandler().post(new DeviceMenuClickRunnable(this));
			}
		}
	}
}
