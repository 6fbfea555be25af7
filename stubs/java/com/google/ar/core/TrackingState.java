/*
 * Stand-in for ARCore's TrackingState (com.google.ar:core; see Session).
 */
package com.google.ar.core;

public enum TrackingState {
    PAUSED,
    STOPPED,
    TRACKING
}
