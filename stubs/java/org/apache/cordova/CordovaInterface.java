/*
 * Stand-in for Apache Cordova's CordovaInterface (org.apache.cordova:framework), which no
 * repository here serves: what the web view and its plugins reach the activity through (no member is called here).
 */
package org.apache.cordova;

/**
 * Unlike Cordova's, it declares no method, not even getActivity.
 */
public interface CordovaInterface {
}
