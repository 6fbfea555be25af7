/*
 * Stand-in for ARCore's Frame (com.google.ar:core; see Session): what the camera saw at one
 * update. The planes and points it sees cover the whole view, so a hit test at any point of the
 * screen hits each of them, nearest first.
 */
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class Frame {
    private final List<Trackable> seen;
    private final List<Trackable> updated;

    Frame(List<Trackable> seen, List<Trackable> updated) {
        this.seen = seen;
        this.updated = updated;
    }

    /**
     * x and y are ignored here, so every seen plane and point is hit at its own pose; ARCore casts
     * a ray through that screen point and hits only what lies on it.
     */
    public List<HitResult> hitTest(float x, float y) {
        List<HitResult> hits = new ArrayList<>();
        for (Trackable trackable : seen) {
            if (trackable instanceof Plane) {
                Plane plane = (Plane) trackable;
                hits.add(new HitResult(plane, plane.getCenterPose(), plane.distance));
            } else if (trackable instanceof Point) {
                Point point = (Point) trackable;
                hits.add(new HitResult(point, point.getPose(), point.distance));
            }
        }
        hits.sort(Comparator.comparingDouble(HitResult::getDistance));
        return hits;
    }

    public <T extends Trackable> Collection<T> getUpdatedTrackables(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Trackable trackable : updated) {
            if (type.isInstance(trackable)) {
                found.add(type.cast(trackable));
            }
        }
        return found;
    }
}
