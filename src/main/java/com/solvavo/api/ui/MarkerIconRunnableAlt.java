/*
 * When run, sets the marker's icon and, if an anchor array was given, anchors the marker at the
 * array's first two values. Unlike SafeMarkerIconRunnable, it does not catch exceptions from
 * setIcon.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

final class MarkerIconRunnableAlt implements Runnable {
	private MapWidget owner;
	private Marker marker;
	private BitmapDescriptor icon;
	private float[] anchor;

	MarkerIconRunnableAlt(MapWidget mapWidget, Marker marker, BitmapDescriptor icon, float[] anchor) {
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
