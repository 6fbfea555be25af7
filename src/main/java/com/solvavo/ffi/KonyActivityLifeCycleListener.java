/*
 * Gives every main-activity life-cycle callback an empty default, so a listener overrides only the
 * events it needs. Because the class is abstract, it is used only through subclasses.
 */
package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Told of the main activity's life-cycle events; each does nothing unless a listener overrides it.
 */
public abstract class KonyActivityLifeCycleListener {
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
