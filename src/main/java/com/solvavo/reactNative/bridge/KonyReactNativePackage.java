/*
 * Supplies React Native with the one native module this bridge offers: each call builds a new
 * KonyReactNativeModule bound to the given application context.
 */
package com.solvavo.reactNative.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers KonyReactNativeModule with a React Native instance, so its scripts reach the module as
 * "reactNative".
 */
public final class KonyReactNativePackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<NativeModule>();
		modules.add(new KonyReactNativeModule(reactContext));
		return modules;
	}

}
