/*
 * When the Google map reports that it has loaded, notifies the owner's map-loaded listener, if one
 * is set, and then marks the map as ready. The listener therefore still sees mapReady as false.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.GoogleMap;

final class MapLoadedCallback implements GoogleMap.OnMapLoadedCallback {
	private MapWidget owner;

	MapLoadedCallback(MapWidget mapWidget) {
		this.owner = mapWidget;
	}

	public final void onMapLoaded() {
		if (this.owner.mapLoadedListener != null) {
			this.owner.mapLoadedListener.onReady();
		}
		this.owner.mapReady = true;
	}
}
