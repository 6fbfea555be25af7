/*
 * Stand-in for a Google Maps polygon (the library's lives on the Play services app's map): it
 * keeps its options on the map it was added to.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polygon {
    private final GoogleMap map;
    private final String id;
    private final PolygonOptions options;

    /**
     * The options object is kept as given, so later changes to it show in this polygon, unlike the
     * library's polygon, which takes the values once when it is added.
     */
    public Polygon(GoogleMap map, String id, PolygonOptions options) {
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

    public List<List<LatLng>> getHoles() {
        return options.getHoles();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public int getStrokeColor() {
        return options.getStrokeColor();
    }

    public float getStrokeWidth() {
        return options.getStrokeWidth();
    }

    public void remove() {
        map.polygons.remove(this);
        map.changed();
    }
}
