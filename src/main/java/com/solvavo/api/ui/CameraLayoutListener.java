/*
 * On each global layout of the map view, builds a camera position from the Lua table and moves the
 * owner's Google map there without animation. The listener unregisters only once the map exists.
 * While googleMap is null it stays attached and retries on later layouts, building the position
 * again each time.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.solvavo.vm.LuaTable;

final class CameraLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private MapWidget owner;
	private LuaTable table;
	private View view;

	CameraLayoutListener(MapWidget mapWidget, LuaTable klv, MapView mv) {
		this.owner = mapWidget;
		this.table = klv;
		this.view = mv;
	}

	@Override
	public final void onGlobalLayout() {
		CameraPosition.Builder builder = MapWidget.toCameraPositionBuilder(this.table);
		if(this.owner.googleMap != null) {
			this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			this.owner.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
		}

	}
}
