package app.media;

import com.solvavo.api.ui.LuaWidget;

final class FlexScrollCallback implements ScrollListener {
	private FlexLayout2 owner;

	FlexScrollCallback(FlexLayout2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onScrollChanged() {
		// On every scroll change, each child widget re-raises its on-screen location, in list
		// order.
		int widgetCount = owner.children.size();
		for (int i = 0; i < widgetCount; i++) {
			LuaWidget widget = owner.children.get(i);
			owner.raiseWidgetScrollLocationOnScreen(widget);
		}
	}
}
