/*
 * Hosts an embedded React Native app inside the widget tree. launch builds a ReactInstanceManager
 * for the bundle asset under the appId folder. It adds the standard package, the bridge package
 * and any package classes named in setNativeModules, loaded by reflection. It then registers a
 * lifecycle listener, shows a loading screen and starts the app, and onAttachedToReactInstance
 * dismisses that screen. ReactLifeCycleListener forwards activity resume, pause and result events
 * to the instance, and destroyReact tears it all down; launch calls it first when relaunching.
 */
package com.solvavo.api.ui;

import android.content.Intent;

import app.media.DataGridHost;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class KonyReactNativeContainer extends ReactRootView implements SkinnableWidget, DataGridHost {

    /**
     * Joined to appId as a folder, e.g. appId "demo" gives the asset "demo/index.android.bundle".
     */
    private static String DEFAULT_BUNDLE = "index.android.bundle";
    /**
     * Null until launch builds it and null again after destroyReact; every user checks for null.
     */
    ReactInstanceManager reactInstanceManager;
    private static String TAG = "KonyReactNativeContainer";
    private String appId;
    /**
     * Fully qualified class names, each needing a public no-argument constructor and the
     * ReactPackage type.
     */
    private Vector<String> nativeModulePackages;
    /**
     * One instance for the lifetime of the widget, so destroyReact removes exactly the listener
     * that launch added.
     */
    private ReactLifeCycleListener lifeCycleListener = new ReactLifeCycleListener();
    /**
     * Set by launch and cleared on attach; ReactLaunchRunnable reads it to decide whether to show
     * the screen.
     */
    LoadingScreenManager reactStarter;

    public KonyReactNativeContainer(KonyMain context) {
        super(context);
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * A null table leaves any earlier list in place.
     */
    public final void setNativeModules(LuaTable nativeModules) {
        if (nativeModules != null) {
            this.nativeModulePackages = nativeModules.list;
        }
    }

    /**
     * appId must be set first; with no activity context the call does nothing and logs nothing.
     */
    public final void launch() {

        if (appId == null) {
            KonyApplication.getLogger().log(2, TAG, "reactNativeAppID is null");

            return;

        } else {
            if (KonyMain.getActivityContext() != null) {
                // A relaunch destroys the previous instance before building a new one.
                if (this.reactInstanceManager != null) {
                    destroyReact();
                }
                String bundleAsset = appId.concat("/").concat(DEFAULT_BUNDLE); // react native bundle path (embedded bundle)
                // The instance starts in the RESUMED state with the current activity attached;
                // later state changes arrive through lifeCycleListener.
                ReactInstanceManagerBuilder instanceManagerBuilder = ReactInstanceManager.builder()
                    .setApplication(KonyMain.getActContext().getApplication())
                    .setCurrentActivity(KonyMain.getActivityContext())
                    .setBundleAssetName(bundleAsset)
                    .setJSMainModulePath("index")
                    .addPackage(new MainReactPackage())
                    .addPackage(new KonyReactNativePackage())
                    .setInitialLifecycleState(LifecycleState.RESUMED);

                if (nativeModulePackages != null) {
                    if (this.nativeModulePackages != null) {
                        for (String packageName : this.nativeModulePackages) {
                            // A class that cannot be found or created is logged and skipped, so
                            // the app starts without it; a class that is not a ReactPackage throws
                            // a ClassCastException, which is not caught here.
                            try {
                                KonyApplication.getLogger().log(0, TAG, "nativeModulePackage class name = " + packageName);
                                ReactPackage reactPackage = (ReactPackage) Class.forName(packageName).newInstance();
                                instanceManagerBuilder.addPackage(reactPackage);
                            } catch (ClassNotFoundException e) {
                                String errorMsg = "ClassNotFoundException for " + e.getMessage() + " ,check are you passing fully qualified class name ? ";
                                KonyApplication.getLogger().log(2, TAG, errorMsg);
                            } catch (InstantiationException e) {
                                KonyApplication.getLogger().log(2, TAG, e.getMessage());
                            } catch (IllegalAccessException e) {
                                KonyApplication.getLogger().log(2, TAG, e.getMessage());
                            }
                        }
                    }
                }

                this.reactInstanceManager = instanceManagerBuilder.build();
                // listen for the lifecycle of our activity
                ActivityLifeCycleDispatcher.addActivityLifeCycleListener(lifeCycleListener);

                reactStarter = LoadingScreenManager.getInstance();
                // Clears any message left on the shared loading screen.
                reactStarter.setMessage("");
                // this check will deal with two types of widget addition. One where widget is added after app init like popups
                // and the other case when widget is part of initial form.
                if (KonyMain.getActivityContext().getRootLayout() != null) {
                    reactStarter.show();
                } else {
                    // The root layout is not built yet, so the show is deferred until this view's
                    // message queue runs.
                    post(new ReactLaunchRunnable(this));
                }
                startReactApplication(reactInstanceManager, appId, null); // launch react native bundle passing the appKey (bundle name)
            }
        }
    }

    /**
     * Called when the view is attached to the react instance; dismisses the loading screen shown by launch().
     */
    @Override
    public final void onAttachedToReactInstance() {
        super.onAttachedToReactInstance();
        KonyApplication.getLogger().log(0, TAG, "onAttachedToReactInstance is called");
        if (reactStarter != null) {
            reactStarter.dismiss();
            // Cleared so that a ReactLaunchRunnable still pending finds null and does not show the
            // screen again.
            reactStarter = null;
        }
    }

    @Override
    public final long getDefaultWidth() {
        // Uses the same default length keys as the browser widget.
        return com.solvavo.api.util.LayoutDefaults.getDefaultLength("BrowserWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return com.solvavo.api.util.LayoutDefaults.getDefaultLength("BrowserHeight");
    }

    /**
     * Each callback does nothing when no instance exists, so events after destroyReact are
     * ignored.
     */
    public final class ReactLifeCycleListener extends KonyActivityLifeCycleListener {

        private KonyReactNativeContainer outer = KonyReactNativeContainer.this;

        public ReactLifeCycleListener() {
            super();
        }

        @Override
        public final void onResume() {
            if (this.outer.reactInstanceManager != null) {
                this.outer.reactInstanceManager.onHostResume(KonyMain.getActivityContext());
            }
        }

        @Override
        public final void onPause() {
            if (this.outer.reactInstanceManager != null) {
                this.outer.reactInstanceManager.onHostPause(KonyMain.getActivityContext());
            }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (this.outer.reactInstanceManager != null) {
                this.outer.reactInstanceManager.onActivityResult(KonyMain.getActivityContext(), requestCode, resultCode, data);
            }
        }
    }

    /**
     * Pause ends in host destroy, then the view is unmounted, the listener is removed and the
     * instance is destroyed. With no instance, only the unmount and the listener removal run.
     */
    public final void destroyReact() {
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(KonyMain.getActivityContext());
        }
        this.unmountReactApplication();
        ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(lifeCycleListener);
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }

    public final String getLabel() {
        return "KonyReactNativeContainer";
    }
}
