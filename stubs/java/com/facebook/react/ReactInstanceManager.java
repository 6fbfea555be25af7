/*
 * Stand-in for React Native's ReactInstanceManager (com.facebook.react:react-android). The React
 * Native that Maven serves lacks classes the app names, and React Native runs its scripts in a
 * native library that does not load here, so React Native is a host engine that is not here. This
 * one does what the host does around the scripts: when a root view starts, it reads the bundle from
 * the app's assets, makes the React context with the native modules of its packages and attaches
 * the root view on the main thread; a bundle that cannot be read attaches nothing. It runs no
 * scripts: a module's methods are called by whoever plays the React Native side.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";
    private final ReactInstanceManagerBuilder settings;
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private volatile ReactApplicationContext currentReactContext;
    private LifecycleState lifecycleState;

    ReactInstanceManager(ReactInstanceManagerBuilder settings) {
        this.settings = settings;
        this.lifecycleState = settings.initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public String getJSBundleAssetName() {
        return settings.bundleAssetName;
    }

    /** Makes the React context in the background, as React Native does, then attaches the view on the main thread. */
    public void attachRootView(ReactRootView rootView) {
        new Thread(() -> {
            synchronized (this) {
                if (currentReactContext == null && !createReactContext()) {
                    return;
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                attachedRootViews.add(rootView);
                rootView.onAttachedToReactInstance();
            });
        }).start();
    }

    public void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    private boolean createReactContext() {
        try (InputStream bundle = settings.application.getAssets().open(settings.bundleAssetName)) {
            // This reads one byte only, to learn that the asset opens, and its contents are never
            // used.
            bundle.read();
        } catch (IOException e) {
            Log.e(TAG, "Unable to load the bundle " + settings.bundleAssetName, e);
            return false;
        }
        ReactApplicationContext context = new ReactApplicationContext(settings.application);
        for (ReactPackage reactPackage : settings.packages) {
            context.addNativeModules(reactPackage.createNativeModules(context));
        }
        currentReactContext = context;
        return true;
    }

    /**
     * Only the state is kept here, while the library also records the activity and passes the
     * resume on to the React context's lifecycle listeners.
     */
    public void onHostResume(Activity activity) {
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /** Drops the React context and the root views; the manager is not used again. */
    public void destroy() {
        attachedRootViews.clear();
        currentReactContext = null;
    }

    /**
     * This is empty here, while the library hands the result to the activity event listeners of
     * the current React context.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
