/*
 * Waits for the next global layout of a map view, then frames the owner's Google map on a lat/lng
 * bounds with 50 pixels of padding. The camera animates when fit is true and moves at once
 * otherwise; a null map skips the camera change.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;

final class BoundsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private boolean fit;
	private MapWidget owner;
	private View view;
	private LatLngBounds bounds;

	BoundsLayoutListener(MapWidget mapWidget, MapView mapView, boolean fit, LatLngBounds bounds) {
		this.owner = mapWidget;
		this.view = mapView;
		this.fit = fit;
		this.bounds = bounds;
	}

	@Override
	public final void onGlobalLayout() {
		// The listener removes itself before anything else, so it fires only once, even when the
		// map is null.
		this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		if(this.owner.googleMap != null) {
			if(this.fit) {
				this.owner.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(this.bounds, 50));
			} else {
				this.owner.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(this.bounds, 50));
			}
		}

	}
}
