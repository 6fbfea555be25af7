/*
 * Applies the outcome of a runtime permission request for the my-location layer. Result code 50002
 * passes the owner's myLocationEnabled flag to its Google map when the map exists; any other code
 * only logs that permissions are insufficient.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyApplication;

import app.media.RuntimePermissions;

final class PermissionResultListener implements RuntimePermissions.PermissionListener {
	private MapWidget owner;

	PermissionResultListener(MapWidget mapWidget) {
		this.owner = mapWidget;
	}

	@Override
	public final void onPermissionsResult(int result) {
		if(result == 50002) {
			if(this.owner.googleMap != null) {
				this.owner.googleMap.setMyLocationEnabled(this.owner.myLocationEnabled);
			}

		} else {
			KonyApplication.getLogger().log(0, MapWidget.TAG, "Insufficient permissions for setMyLocationEnabled API");
		}

	}
}
