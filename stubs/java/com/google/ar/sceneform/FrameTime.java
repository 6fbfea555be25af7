/*
 * Stand-in for Sceneform's FrameTime (com.google.ar.sceneform:core; see ArSceneView): the time
 * since the frame before.
 */
package com.google.ar.sceneform;

public class FrameTime {
    private final float deltaSeconds;

    FrameTime(float deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public float getDeltaSeconds() {
        return deltaSeconds;
    }
}
