/*
 * Stores a new form height in the shared static LuaWidget.formHeight, then passes it on to each
 * listener in the form's resizeListeners, in iteration order.
 */
package com.solvavo.api.ui;

import java.util.Iterator;

import app.media.FlexLayout;

final class FormHeightDispatcher implements FlexLayout.FormHeightListener {

	private ContainerWidget2 form;
	
	FormHeightDispatcher(ContainerWidget2 form) {
		this.form = form;
	}

	@Override
	public final void onFormHeightChanged(int height) {
		LuaWidget.formHeight = height;
		Iterator<FlexLayout.FormHeightListener> listeners = form.resizeListeners.iterator();
		while (listeners.hasNext()) {
			FlexLayout.FormHeightListener listener = listeners.next();
			// Each listener reads the static field, so a listener that changes it alters what
			// later listeners receive.
			listener.onFormHeightChanged(LuaWidget.formHeight);
		}
	}
}
