/*
 * Stand-in for Apache Cordova's CordovaInterfaceImpl (org.apache.cordova:framework), which no
 * repository here serves: the CordovaInterface of an activity.
 */
package org.apache.cordova;

import android.app.Activity;

/**
 * Cordova's also gives getActivity and the activity result calls; this one only holds the
 * activity.
 */
public class CordovaInterfaceImpl implements CordovaInterface {
    protected Activity activity;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }
}
