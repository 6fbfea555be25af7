/*
 * Stand-in for a Google Maps circle (the library's lives on the Play services app's map): it keeps
 * its options on the map it was added to.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private final String id;
    private final CircleOptions options;

    /**
     * The options object is kept as given, so later changes to it show in this circle, unlike the
     * library's circle, which takes the values once when it is added.
     */
    public Circle(GoogleMap map, String id, CircleOptions options) {
        this.map = map;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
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
        map.circles.remove(this);
        map.changed();
    }
}
