/*
 * Stand-in for React Native's NativeModule (com.facebook.react:react-android; see
 * com.facebook.react.ReactInstanceManager): a module that the React Native side reaches by name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
