/*
 * Relays a MediaPlayer's end-of-playback callback to its KonyMain by calling onMediaCompleted.
 */
package com.solvavo.android;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

	private KonyMain	konyMain;

	MediaCompletionListener(KonyMain konyMain) {
		this.konyMain = konyMain;
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		this.konyMain.onMediaCompleted();
	}
}
