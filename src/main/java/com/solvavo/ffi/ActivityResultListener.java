/*
 * Declares the single callback that receives a started activity's request code, result code and
 * returned intent.
 */
package com.solvavo.ffi;

import android.content.Intent;

/**
 * Told of the result of an activity that was started for one.
 */
public interface ActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
