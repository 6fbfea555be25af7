/*
 * Completes a pending file-chooser request from an activity result. The WebView callback is read
 * from the widget and cleared before it is answered, so each request is answered once. A request
 * with no callback is ignored.
 */
package com.solvavo.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Hands the file chooser's result to the page that asked: the files picked, or the photo taken
 * into the capture file; nothing when it was cancelled.
 */
final class ResultForwarder implements KonyWeb.ActivityResultListener {
    private final KonyWeb web;

    ResultForwarder(KonyWeb web) {
        this.web = web;
    }

    @Override
    public final void onResult(Intent data, int resultCode) {
        ValueCallback<Uri[]> callback = web.filePathCallback;
        if (callback == null) {
            return;
        }
        // parseResult yields null for a cancelled result or one without data. A successful camera
        // capture then arrives here, and the capture file stands in for the pick.
        Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        if (result == null && resultCode == Activity.RESULT_OK && web.captureUri != null) {
            result = new Uri[]{web.captureUri};
        }
        // Cleared before the call, so a second result for the same request finds no callback and
        // returns early.
        web.filePathCallback = null;
        callback.onReceiveValue(result);
    }
}
