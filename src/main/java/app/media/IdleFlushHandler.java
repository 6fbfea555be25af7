/*
 * Calls the JS VM's notifyV8GC once the queue goes idle; returning false removes the handler after
 * one run.
 */
package app.media;

import android.os.MessageQueue;

import com.solvavo.android.KonyMain;

final class IdleFlushHandler implements MessageQueue.IdleHandler {
	private FlexLayout2 owner;

	IdleFlushHandler(FlexLayout2 owner) {
		this.owner = owner;
	}

	@Override
	public final boolean queueIdle() {
		KonyMain.getJsVm().notifyV8GC();
		return false;
	}
}
