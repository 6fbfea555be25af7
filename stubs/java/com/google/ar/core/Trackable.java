/*
 * Stand-in for ARCore's Trackable (com.google.ar:core; see Session): something the camera tracks.
 */
package com.google.ar.core;

public interface Trackable {
    TrackingState getTrackingState();
}
