/*
 * When run, applies a prepared bitmap icon to a marker. Only if an anchor array was given, it then
 * sets the anchor from the array's first two values: horizontal, then vertical, as fractions of
 * the icon.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

final class MarkerIconRunnable implements Runnable {
	private MapWidget owner;
	private Marker marker;
	private BitmapDescriptor icon;
	private float[] anchor;

	MarkerIconRunnable(MapWidget mapWidget, Marker marker, BitmapDescriptor icon, float[] anchor) {
		this.owner = mapWidget;
		this.marker = marker;
		this.icon = icon;
		this.anchor = anchor;
	}

	@Override
	public final void run() {
		this.marker.setIcon(this.icon);
		if(this.anchor != null) {
			this.marker.setAnchor(anchor[0], anchor[1]);
		}

	}
}
