/*
 * Single-method callback through which a media pick reports back once it has ended.
 */
package com.solvavo.api.ui;

import android.net.Uri;

/**
 * Told of the outcome of a media pick: the picked item's Uri on success, else an error message and
 * code.
 */
public interface MediaResultListener {
    void onResult(boolean status, Uri uri, String errmsg, int errcode);
}
