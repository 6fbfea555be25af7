/*
 * Passes 0 to the KonyHybridJSInterface constructor and adds no members, so every bridge call
 * behaves as the base class defines it for that value.
 */
package com.solvavo.api.ui;

import com.solvavo.hybrid.KonyHybridJSInterface;

/**
 * The bridge that a Cordova web widget with enableNativeCommunication gives its pages as "kony"
 * and "voltmx": the calls of androidhybrid (KonyHybridJSInterface), from a view of no shell type.
 */
final class KonyJsInterfaceToWebview extends KonyHybridJSInterface {
    KonyJsInterfaceToWebview() {
        super(0);
    }
}
