/*
 * Bundles the map view and its widget for the asynchronous map callback; MapWidget.initMap leaves
 * googleMap unset.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/** What MapReadyListener hands on once Google Maps' map is ready: the map, its view and the map widget. */
final class MapHolder {
	GoogleMap googleMap;
	MapView mapView;
	MapWidget konyMap;
}
