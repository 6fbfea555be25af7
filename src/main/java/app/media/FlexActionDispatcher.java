/*
 * Maps the ScrollEventDispatcher callbacks onto the container's scrolling-event handlers. start,
 * stop, flush and close each look up one handler in the owner's scrolling-events table. If the
 * handler is set, it is posted to the VM handler as a what=1 message whose bundle carries the
 * owner under key0. start posts the reach-beginning handler, stop the reach-end one, flush the
 * push one and close the pull one. The four query methods return the owner's matching flags, and
 * cancel does nothing.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class FlexActionDispatcher implements ScrollEventDispatcher {
	private FlexLayout2 owner;

	FlexActionDispatcher(FlexLayout2 owner) {
		this.owner = owner;
	}

	public final void start() {
		// A nil scrolling-events table means no handlers are set, so nothing is sent.
		Object actions = owner.getTable(FlexLayout2.PROP_SCROLLING_EVENTS);
		if (actions != LuaNil.nil) {
			Object obj = ((LuaTable) actions).getTable(FlexLayout2.PROP_ON_REACHING_BEGINING);
			if (obj != LuaNil.nil) {
				// msg.obj carries the handler itself, so the VM side receives both the handler and
				// the owner in one message.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = obj;
				Bundle data = new Bundle(1);
				data.putSerializable("key0", owner);
				msg.setData(data);
				KonyMain.getActContext();
				KonyMain.getVmHandler().sendMessage(msg);
			}
		}
	}

	@Override
	public final void stop() {
		Object actions = owner.getTable(FlexLayout2.PROP_SCROLLING_EVENTS);
		if (actions != LuaNil.nil) {
			Object obj = ((LuaTable) actions).getTable(FlexLayout2.PROP_ON_REACHING_END);
			if (obj != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = obj;
				Bundle data = new Bundle(1);
				data.putSerializable("key0", owner);
				msg.setData(data);
				KonyMain.getActContext();
				KonyMain.getVmHandler().sendMessage(msg);
			}
		}
	}

	@Override
	public final void flush() {
		Object actions = owner.getTable(FlexLayout2.PROP_SCROLLING_EVENTS);
		if (actions != LuaNil.nil) {
			Object obj = ((LuaTable) actions).getTable(FlexLayout2.PROP_ON_PUSH);
			if (obj != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = obj;
				Bundle data = new Bundle(1);
				data.putSerializable("key0", owner);
				msg.setData(data);
				KonyMain.getActContext();
				KonyMain.getVmHandler().sendMessage(msg);
			}
		}
	}

	@Override
	public final void close() {
		Object actions = owner.getTable(FlexLayout2.PROP_SCROLLING_EVENTS);
		if (actions != LuaNil.nil) {
			Object obj = ((LuaTable) actions).getTable(FlexLayout2.PROP_ON_PULL);
			if (obj != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = obj;
				Bundle data = new Bundle(1);
				data.putSerializable("key0", owner);
				msg.setData(data);
				KonyMain.getActContext();
				KonyMain.getVmHandler().sendMessage(msg);
			}
		}
	}

	@Override
	public final boolean isReady() {
		// Reads the owner's flag, not the events table that start consults.
		return owner.hasOnReachBegin;
	}

	@Override
	public final boolean isBusy() {
		return owner.hasOnReachEnd;
	}

	@Override
	public final boolean hasPending() {
		return owner.hasOnPush;
	}

	@Override
	public final boolean isClosed() {
		return owner.hasOnPull;
	}

	@Override
	public final void cancel() {
	}
}
