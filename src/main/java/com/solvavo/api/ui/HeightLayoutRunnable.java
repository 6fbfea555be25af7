/*
 * When run, reapplies the map layout's kept layout params, so that a height change queued by
 * setHeight takes effect.
 */
package com.solvavo.api.ui;

final class HeightLayoutRunnable implements Runnable {
	private MapLayout owner;

	HeightLayoutRunnable(MapLayout mapLayout) {
		this.owner = mapLayout;
	}

	@Override
	public final void run() {
		this.owner.applyLayoutParams();
	}
}
