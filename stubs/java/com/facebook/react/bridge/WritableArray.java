/*
 * Stand-in for React Native's WritableArray (com.facebook.react:react-android; see
 * WritableNativeArray).
 */
package com.facebook.react.bridge;

/**
 * The library's interface also has pushInt, which is absent here.
 */
public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);
}
