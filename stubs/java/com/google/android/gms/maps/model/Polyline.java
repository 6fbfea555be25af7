/*
 * Stand-in for a Google Maps polyline (the library's lives on the Play services app's map): it
 * keeps its options on the map it was added to.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final String id;
    private final PolylineOptions options;

    /**
     * The options object is kept as given, so later changes to it show in this polyline, unlike
     * the library's polyline, which takes the values once when it is added.
     */
    public Polyline(GoogleMap map, String id, PolylineOptions options) {
        this.map = map;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public int getColor() {
        return options.getColor();
    }

    public float getWidth() {
        return options.getWidth();
    }

    public void remove() {
        map.polylines.remove(this);
        map.changed();
    }
}
