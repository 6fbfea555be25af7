/*
 * Sets a marker's icon and anchor when run, tolerating failures along the way. A null icon is
 * skipped, and an exception from setIcon is logged and swallowed so that the anchor step still
 * runs. When given, the anchor comes from the first two values of the array.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.android.KonyApplication;

final class SafeMarkerIconRunnable implements Runnable {
	private MapWidget owner;
	private BitmapDescriptor icon;
	private Marker marker;
	private float[] anchor;

	SafeMarkerIconRunnable(MapWidget mapWidget, BitmapDescriptor icon, Marker marker, float[] anchor) {
		this.owner = mapWidget;
		this.icon = icon;
		this.marker = marker;
		this.anchor = anchor;
	}

	@Override
	public final void run() {
		if(this.icon != null) {
			try {
				this.marker.setIcon(this.icon);
			} catch (Exception exception) {
				KonyApplication.getLogger().log(0, MapWidget.TAG, "Exception in marker.setIcon. Setting default marker");
			}
		}

		if(this.anchor != null) {
			this.marker.setAnchor(anchor[0], anchor[1]);
		}

	}
}
