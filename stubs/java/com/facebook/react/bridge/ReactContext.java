/*
 * Stand-in for React Native's ReactContext (com.facebook.react:react-android; see
 * com.facebook.react.ReactInstanceManager): the app's context with the native modules of the
 * instance's packages.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public ReactContext(Context base) {
        super(base);
    }

    /** Done by the instance manager: the modules of a package join the context. */
    public void addNativeModules(List<NativeModule> nativeModules) {
        for (NativeModule module : nativeModules) {
            modules.put(module.getName(), module);
        }
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : modules.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }
}
