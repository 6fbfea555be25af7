/*
 * Stand-in for React Native's MainReactPackage (com.facebook.react:react-android; see
 * com.facebook.react.ReactInstanceManager): React Native's own core modules, which run in its
 * native library; none of them is here.
 */
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class MainReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
