/*
 * Stand-in for React Native's ReactRootView (com.facebook.react:react-android; see
 * ReactInstanceManager): the view a React Native app would draw in; it shows nothing here.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        // The initial properties are dropped here, while the library keeps them and passes them to
        // the started app.
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        reactInstanceManager.attachRootView(this);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
        }
    }

    /** Called once the instance manager has attached the view. */
    public void onAttachedToReactInstance() {
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
