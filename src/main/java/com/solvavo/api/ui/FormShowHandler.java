/*
 * Handles a back press by sending the form's Lua back-press callback, if the attribute holds one,
 * to the main handler as a message with what 1, with the form in its Bundle.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FormShowHandler implements KonyFormLayout.BackPressListener {

	private ContainerWidget2 form;
	
	FormShowHandler(ContainerWidget2 form) {
		this.form = form;
	}
	
	@Override
	public final boolean onBackPress() {
		Object temp = form.getTable(ContainerWidget2.ATTR_ON_BACK_PRESS);
		form.onBackPressFunction = (temp!=LuaNil.nil)?(Function) temp: null;
		if (form.onBackPressFunction != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = form.onBackPressFunction;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", form);
			msg.setData(data);
			KonyMain.getActContext();
			KonyMain.getHandler().sendMessage(msg);
		}
		// The callback runs later through the handler, so its result cannot affect this return,
		// which is always false.
		return false;
	}
}
