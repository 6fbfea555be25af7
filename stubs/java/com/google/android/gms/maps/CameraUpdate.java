/*
 * Stand-in for Google Maps' camera update (the library's wraps a call into the Play services
 * app's map): the new camera, worked out from the current one and the map view's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        return move.apply(current, width, height, density);
    }
}
