/*
 * Stand-in for ARCore's Pose (com.google.ar:core; see Session): a position in the world, in
 * metres. Only translations are made here.
 */
package com.google.ar.core;

public class Pose {
    public static final Pose IDENTITY = new Pose(0f, 0f, 0f);

    private final float x;
    private final float y;
    private final float z;

    private Pose(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Pose makeTranslation(float x, float y, float z) {
        return new Pose(x, y, z);
    }

    public float tx() {
        return x;
    }

    public float ty() {
        return y;
    }

    public float tz() {
        return z;
    }
}
