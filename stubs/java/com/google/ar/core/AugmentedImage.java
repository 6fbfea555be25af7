/*
 * Stand-in for ARCore's AugmentedImage (com.google.ar:core; see Session): an image of the
 * session's image database that the camera sees, with its size in metres.
 */
package com.google.ar.core;

public class AugmentedImage implements Trackable {
    public enum TrackingMethod {
        NOT_TRACKING,
        FULL_TRACKING,
        LAST_KNOWN_POSE
    }

    private final Session session;
    private final String name;
    private final float extentX;
    private final float extentZ;
    TrackingState trackingState = TrackingState.TRACKING;
    TrackingMethod trackingMethod = TrackingMethod.FULL_TRACKING;

    AugmentedImage(Session session, String name, float extentX, float extentZ) {
        this.session = session;
        this.name = name;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    public String getName() {
        return name;
    }

    public float getExtentX() {
        return extentX;
    }

    public float getExtentZ() {
        return extentZ;
    }

    public Pose getCenterPose() {
        // Always the identity pose here, wherever the image is; ARCore gives the tracked centre of
        // the image.
        return Pose.IDENTITY;
    }

    @Override
    public TrackingState getTrackingState() {
        return trackingState;
    }

    public TrackingMethod getTrackingMethod() {
        return trackingMethod;
    }

    public Anchor createAnchor(Pose pose) {
        return session.createAnchor(pose);
    }
}
