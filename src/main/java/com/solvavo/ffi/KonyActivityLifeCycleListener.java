package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Told of the main activity's life-cycle events.
 */
public interface KonyActivityLifeCycleListener {
	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
