/*
 * Deferred task that moves the given child widget using the stored value and group index, run only
 * while the container is in the restore state.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;

final class WidgetUpdateRunnable implements Runnable {
	private FlexLayout2 owner;
	private LuaWidget widget;
	private Object value;
	private int groupIndex;

	WidgetUpdateRunnable(FlexLayout2 owner, LuaWidget widget, Object value,
		int groupIndex) {
		this.owner = owner;
		this.widget = widget;
		this.value = value;
		this.groupIndex = groupIndex;
	}

	public final void run() {
		if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			owner.moveChild(widget, value, groupIndex);
		}
	}
}
