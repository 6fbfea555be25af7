/*
 * Stand-in for ARCore's Anchor (com.google.ar:core; see Session): a fixed pose that the session
 * keeps until it is detached. A cloud anchor's state is what the session last reported for it.
 */
package com.google.ar.core;

public class Anchor {
    /**
     * ARCore's CloudAnchorState has further ERROR_ states, and isError is true for each of them;
     * only these six are here.
     */
    public enum CloudAnchorState {
        NONE,
        TASK_IN_PROGRESS,
        SUCCESS,
        ERROR_INTERNAL,
        ERROR_NOT_AUTHORIZED,
        ERROR_SERVICE_UNAVAILABLE;

        public boolean isError() {
            return name().startsWith("ERROR_");
        }
    }

    private final Session session;
    private final Pose pose;
    CloudAnchorState cloudState = CloudAnchorState.NONE;
    TrackingState trackingState = TrackingState.TRACKING;

    Anchor(Session session, Pose pose) {
        this.session = session;
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public CloudAnchorState getCloudAnchorState() {
        return cloudState;
    }

    /** The id the cloud service gave a hosted anchor; none is ever given here. */
    public String getCloudAnchorId() {
        return "";
    }

    public void detach() {
        session.detach(this);
    }
}
