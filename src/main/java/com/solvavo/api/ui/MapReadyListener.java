/*
 * Stores the GoogleMap delivered by the map callback in the shared MapHolder, then links the
 * holder's map view, which must be a KonyMapV2View, to konyMap, and passes the stored map to
 * konyMap.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

final class MapReadyListener implements OnMapReadyCallback {

	private MapHolder mapHolder;

	MapReadyListener(MapHolder startHolder) {
		mapHolder = startHolder;
	}

	@Override
	public final void onMapReady(GoogleMap googleMap) {
		mapHolder.googleMap = googleMap;
		((KonyMapV2View) mapHolder.mapView).setKonyMap(mapHolder.konyMap);
		mapHolder.konyMap.setGoogleMap(mapHolder.googleMap);
	}
}
