/*
 * A PickerColumn that passes each touch event to its picker's touchListener, when one is set,
 * before normal dispatch. It always passes 1985 to the superclass.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;

final class TouchWheelItemView extends PickerColumn {
	private PickerView picker;
	TouchWheelItemView(PickerView picker, Context context, int columnId, int mode) {
		super(context, 1985, mode);
		this.picker = picker;
	}
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		if(picker.touchListener != null) {
			picker.touchListener.handleTouch(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
