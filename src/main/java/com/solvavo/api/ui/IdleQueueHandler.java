package com.solvavo.api.ui;

import android.os.MessageQueue;

import com.solvavo.android.KonyMain;

final class IdleQueueHandler implements MessageQueue.IdleHandler {

	private ContainerWidget2 form;
	
	IdleQueueHandler(ContainerWidget2 form) {
		this.form = form;
	}
	
	@Override
	public final boolean queueIdle() {
		// Sets the stored form as the current VM form once the queue is idle.
		KonyMain.getVmHost().setCurrent(form);
		// False removes this idle handler after a single run.
		return false;
	}
}
