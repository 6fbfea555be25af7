/*
 * When run, reapplies the map layout's kept layout params, so that a width change queued by
 * setWidth takes effect.
 */
package com.solvavo.api.ui;

final class WidthLayoutRunnable implements Runnable {
	private MapLayout owner;

	WidthLayoutRunnable(MapLayout mapWidget) {
		this.owner = mapWidget;
	}

	@Override
	public final void run() {
		this.owner.applyLayoutParams();
	}
}
