/*
 * Before each touch event reaches the map, asks its parent not to intercept the gesture. The
 * request is made only once setKonyMap has given the view a widget.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * Google Maps' view inside the map widget; once it knows its widget, a container around it no
 * longer takes its gestures to scroll.
 */
final class KonyMapV2View extends MapView {
	private MapWidget konyMap;

	KonyMapV2View(Context context) {
		super(context);
	}

	void setKonyMap(MapWidget konyMap) {
		this.konyMap = konyMap;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The request is repeated on every event, the first down included, so a scrolling parent
		// cannot take over part way through a drag.
		if (konyMap != null && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(event);
	}
}
