/*
 * Turns the WebView's boxed Boolean answer into the listener's plain boolean, with a null answer
 * counted as false.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * WebView's answer to a Safe Browsing allowlist, handed to the listener (false when there is none).
 */
final class ReorderHandler implements ValueCallback<Boolean> {
    private final KonyWeb.SettingListener listener;

    ReorderHandler(KonyWeb.SettingListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceiveValue(Boolean value) {
        // Null is tested first because unboxing null would throw.
        listener.onSettingChanged(value != null && value.booleanValue());
    }
}
