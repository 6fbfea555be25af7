/*
 * Once the Google map reports that it has loaded, turns the stored Lua table into a camera
 * position and jumps the owner's map there without animation. If the map is null by then, the
 * built position is discarded.
 */
package com.solvavo.api.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.solvavo.vm.LuaTable;

final class CameraMoveOnLoad implements GoogleMap.OnMapLoadedCallback {
	private MapWidget owner;
	private LuaTable table;

	CameraMoveOnLoad(MapWidget mapWidget, LuaTable table) {
		this.owner = mapWidget;
		this.table = table;
	}

	public final void onMapLoaded() {
		CameraPosition.Builder builder = MapWidget.toCameraPositionBuilder(this.table);
		if(this.owner.googleMap != null) {
			this.owner.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
		}

	}
}
