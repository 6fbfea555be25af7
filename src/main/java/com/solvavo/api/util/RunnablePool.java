/*
 * Keeps a first-in, first-out linked queue of reusable runnables, linked through their own next
 * fields and capped at 50 entries. release resets an object and appends it at the tail, and
 * acquire takes objects from the head.
 */
package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.UiRunnable;

public final class RunnablePool {
	private PoolableRunnable head;
	private PoolableRunnable tail;
	private int size = 0;

	public abstract static class PoolableRunnable implements Runnable {

		private PoolableRunnable next;

		public abstract void reset();
	}

	public RunnablePool() {
	}

	/**
	 * Returns null when the queue is empty. When it holds one entry, both ends are cleared, so
	 * head and tail are always null together.
	 */
	public synchronized PoolableRunnable acquire() {
		PoolableRunnable runnableObj = null;
		
		if (head == null && tail == null) {
			KonyApplication.getLogger().log(0, "RunnablePool", "Pool size empty");
			return runnableObj;
		}
		
		if (head == tail) {
			runnableObj = head;
			tail = null;
			head = null;
		} else {
			runnableObj = head;
			head = head.next;
		}
		size--;
		return runnableObj;
	}

	public synchronized void release(final UiRunnable runObj) {
		if (size < 50) {
			runObj.reset();
			if (head == null && tail == null) {
				tail = (PoolableRunnable)runObj;
				head = tail;
			} else {
				tail.next = (PoolableRunnable)runObj;
				tail = (PoolableRunnable)runObj;
				tail.next = null;
			}
			size++;
		} else {
			KonyApplication.getLogger().log(0, "RunnablePool", "Pool size reached max pool size");
		}
	}
}
