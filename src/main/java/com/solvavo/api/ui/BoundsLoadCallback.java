/*
 * Once the map reports that it has loaded, frames the owner's Google map on a lat/lng bounds with
 * 50 pixels of padding. The camera animates when fit is true and moves at once otherwise; if the
 * map is null by then, nothing happens.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

final class BoundsLoadCallback implements GoogleMap.OnMapLoadedCallback {
	private boolean fit;
	private MapWidget owner;
	private LatLngBounds bounds;

	BoundsLoadCallback(MapWidget mapWidget, boolean fit, LatLngBounds bounds) {
		this.owner = mapWidget;
		this.fit = fit;
		this.bounds = bounds;
	}

	public final void onMapLoaded() {
		if(this.owner.googleMap != null) {
			if(this.fit) {
				this.owner.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(this.bounds, 50));
			} else {
				this.owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(this.bounds, 50));
			}
		}

	}
}
