/*
 * Stand-in for ARCore's Config (com.google.ar:core; see Session).
 */
package com.google.ar.core;

/**
 * Holds just two settings; ARCore's Config also holds others, such as FocusMode and
 * LightEstimationMode.
 */
public class Config {
    public enum CloudAnchorMode {
        DISABLED,
        ENABLED
    }

    private CloudAnchorMode cloudAnchorMode = CloudAnchorMode.DISABLED;
    private AugmentedImageDatabase augmentedImageDatabase;

    public Config(Session session) {
        augmentedImageDatabase = new AugmentedImageDatabase(session);
    }

    public Config setCloudAnchorMode(CloudAnchorMode mode) {
        cloudAnchorMode = mode;
        return this;
    }

    public CloudAnchorMode getCloudAnchorMode() {
        return cloudAnchorMode;
    }

    public Config setAugmentedImageDatabase(AugmentedImageDatabase database) {
        augmentedImageDatabase = database;
        return this;
    }

    public AugmentedImageDatabase getAugmentedImageDatabase() {
        return augmentedImageDatabase;
    }
}
