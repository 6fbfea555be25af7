/*
 * Stand-in for React Native's ReadableArray (com.facebook.react:react-android; see
 * WritableNativeArray): an array that crosses the bridge.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * The library's interface also has size and typed getters, which are left out here.
 */
public interface ReadableArray {
    /** The array as Java values: maps as HashMaps, arrays as ArrayLists, numbers as Doubles. */
    ArrayList<Object> toArrayList();
}
