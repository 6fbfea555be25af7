/*
 * Stand-in for React Native's LifecycleState (com.facebook.react:react-android; see
 * com.facebook.react.ReactInstanceManager).
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
