/*
 * Handles clicks on the flex container: it reports a touch UI event and builds an optional event
 * context. If an onClick handler is set, it gives haptic feedback when enabled and a view exists,
 * then posts the handler to the VM handler with the owner under key0.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class FlexClickListener implements View.OnClickListener {
	private FlexLayout2 owner;

	FlexClickListener(FlexLayout2 owner) {
		this.owner = owner;
	}

	public final void onClick(View arg0) {
		owner.reportUIEvent("Touch", "FlexContainer_onClick");
		LuaTable tableSource = null;
		if (owner.eventContextProvider != null) {
			tableSource = owner.eventContextProvider.buildEventContext(owner.eventContextKey, true);
		}
		Object obj = owner.getTable(FlexLayout2.PROP_ON_CLICK);
		if (obj != LuaNil.nil) {
			if (owner.enableHapticFeedback && ((LuaWidget) owner).widgetView != null) {
				((LuaWidget) owner).widgetView.performHapticFeedback(0);
			}
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = (Function) obj;
			Bundle data = new Bundle(2);
			data.putSerializable("key0", owner);
			// key1 is added only when a context was built, so without a context provider the
			// bundle holds just the owner.
			if (tableSource != null) {
				data.putSerializable("key1", tableSource);
			}
			msg.setData(data);
			KonyMain.getVmHandler().sendMessage(msg);
		}
	}
}
