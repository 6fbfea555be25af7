/*
 * When run, passes the stored Lua table to the action listener of the owner reached through the
 * given async loader. If no listener is set, nothing happens.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class ActionRunnable implements Runnable {
	private AsyncLoadRunnable outer;
	private LuaTable table;

	ActionRunnable(AsyncLoadRunnable asyncLoadRunnable, LuaTable table) {
		this.outer = asyncLoadRunnable;
		this.table = table;
	}

	@Override
	public final void run() {
		if (outer.owner.actionListener != null) {
			outer.owner.actionListener.onAction(table);

		}
	}
}
