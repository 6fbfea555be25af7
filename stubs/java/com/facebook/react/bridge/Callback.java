/*
 * Stand-in for React Native's Callback (com.facebook.react:react-android; see
 * com.facebook.react.ReactInstanceManager): a function of the React Native side that native code
 * calls back once.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
