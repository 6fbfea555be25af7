/*
 * Passes the WebView's Boolean answer unchanged to the FlagListener's onFlagChanged.
 */
package com.solvavo.api.ui;

import android.webkit.ValueCallback;

/**
 * WebView's answer to the start of Safe Browsing, handed to the listener as it comes.
 */
final class CollectionLayoutManager implements ValueCallback<Boolean> {
    private final KonyWeb.FlagListener listener;

    CollectionLayoutManager(KonyWeb.FlagListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceiveValue(Boolean value) {
        listener.onFlagChanged(value);
    }
}
