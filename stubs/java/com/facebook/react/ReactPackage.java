/*
 * Stand-in for React Native's ReactPackage (com.facebook.react:react-android; see
 * ReactInstanceManager): the native modules a package brings.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * The library's interface also asks for createViewManagers, which is left out here.
 */
public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
