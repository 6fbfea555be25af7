/*
 * Connects the layout's swipe events to the Lua callback stored under the form's swipe attribute.
 * Each method re-reads that attribute and refreshes the form's cached onSwipeFunction. canSwipe
 * runs the callback at once and uses its first result as the answer. onSwipeCancel only sends the
 * main handler a message with what 1, carrying the function and, in its Bundle, the form.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FormEventHandler implements KonyFormLayout.SwipeListener {

	private ContainerWidget2 form;
	
	FormEventHandler(ContainerWidget2 form) {
		this.form = form;
	}
	
	@Override
	public final void onSwipeCancel() {
		Object temp = form.getTable(ContainerWidget2.ATTR_ON_SWIPE);
		form.onSwipeFunction = (temp != LuaNil.nil)?(Function) temp: null;
		if (form.onSwipeFunction != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = form.onSwipeFunction;
			Bundle data = new Bundle(1);
			// The form goes into the Bundle under key0 beside the function in msg.obj.
			data.putSerializable("key0", form);
			msg.setData(data);
			KonyMain.getActContext();
			KonyMain.getHandler().sendMessage(msg);
		}
	}

	@Override
	public final boolean canSwipe() {
		Object temp = form.getTable(ContainerWidget2.ATTR_ON_SWIPE);
		form.onSwipeFunction = (temp !=LuaNil.nil)?(Function) temp: null;
		if (form.onSwipeFunction == null) {
			return false;
		}
		else {
			try {
				Object[] rets = ((Function) form.onSwipeFunction).execute(new Object[] {form});
				if (rets != null && rets.length > 0) {
					// A null or non-Boolean first result throws during the cast or unboxing, and
					// the catch below turns that into false.
					return (Boolean) rets[0];
				}
			}
			catch (Exception e) {
				KonyApplication.getLogger().log(2, "LuaForm", Log.getStackTraceString(e));
			}
			// Reached when the callback returns no values or throws, so swiping is refused by
			// default.
			return false;
		}
	}
}
