/*
 * Stand-in for ARCore's Point (com.google.ar:core; see Session): a feature point the camera sees,
 * at a distance from it.
 */
package com.google.ar.core;

public class Point implements Trackable {
    private final Pose pose;
    final float distance;

    Point(Pose pose, float distance) {
        this.pose = pose;
        this.distance = distance;
    }

    public Pose getPose() {
        return pose;
    }

    @Override
    public TrackingState getTrackingState() {
        // Always TRACKING here, unlike ARCore, where it can change.
        return TrackingState.TRACKING;
    }
}
