/*
 * Stand-in for React Native's ReadableMap (com.facebook.react:react-android; see
 * WritableNativeMap): a map that crosses the bridge.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * The library's interface also has typed getters, which are left out here.
 */
public interface ReadableMap {
    /** The map as Java values: maps as HashMaps, arrays as ArrayLists, numbers as Doubles. */
    HashMap<String, Object> toHashMap();
}
