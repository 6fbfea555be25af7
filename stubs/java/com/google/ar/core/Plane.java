/*
 * Stand-in for ARCore's Plane (com.google.ar:core; see Session): a flat surface the camera sees,
 * at a distance from it.
 */
package com.google.ar.core;

public class Plane implements Trackable {
    public enum Type {
        HORIZONTAL_UPWARD_FACING,
        HORIZONTAL_DOWNWARD_FACING,
        VERTICAL
    }

    private final Type type;
    private final Pose centerPose;
    final float distance;

    Plane(Type type, Pose centerPose, float distance) {
        this.type = type;
        this.centerPose = centerPose;
        this.distance = distance;
    }

    public Type getType() {
        return type;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    @Override
    public TrackingState getTrackingState() {
        // Always TRACKING here; in ARCore a plane can become PAUSED or STOPPED.
        return TrackingState.TRACKING;
    }
}
