/*
 * Runs hide handling when the layout reports a show. Under the form's monitor it calls runHide on
 * each FlexLayout2 child and on the inner widget of each UserWidget. It then reports a FormOnHide
 * UI event with the form duration. Last, it sends the Lua callback stored under the hide attribute
 * to the main handler as a message with what 7, with the form in its Bundle.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.FlexLayout2;

final class FormHideHandler implements KonyFormLayout.ShowListener {
	
	private ContainerWidget2 form;
	
	FormHideHandler(ContainerWidget2 form) {
		this.form = form;
	}
	
	@Override
	public final void onShow() {
		// Holding the form's lock keeps other code that synchronizes on the form out while the
		// widget list is walked.
		synchronized (form) {
			if (form.widgets != null) {
				for (int i=0; i<form.widgets.size(); i++) {
					LuaWidget widget = form.widgets.get(i);
					if (widget instanceof FlexLayout2)
						((FlexLayout2) widget).runHide();
					if (widget instanceof UserWidget)
						((UserWidget) widget).widget.runHide();
				}
			}
		}
		JSONObject srcActObj = new JSONObject();
		try {
			// A JSON failure is only logged, and the event is still reported with the object as it
			// stands.
			srcActObj.put("formdur", form.getFormDuration().intValue());
		} catch(JSONException e) {
			KonyApplication.getLogger().log(0, "LuaForm", " formtime json Exception ::"+e.toString());
		}
		form.reportUIEvent("FormOnHide", (String) form.getTable(LuaWidget.ATTR_WIDGET_ID), srcActObj);
		
		Message msg;
		Object temp = form.getTable(ContainerWidget2.ATTR_ON_HIDE);
		// The hide callback is cached in onShowFunction; a nil attribute sets it to null, and no
		// message is sent.
		form.onShowFunction = (temp!=LuaNil.nil)?(Function) temp: null;
		if (form.onShowFunction != null) {
			msg = Message.obtain();
			msg.what = 7;
			msg.obj = form.onShowFunction;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", form);
			msg.setData(data);
			KonyMain.getActContext();
			KonyMain.getHandler().sendMessage(msg);
		}
	}
}
