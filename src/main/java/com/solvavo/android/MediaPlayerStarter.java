/*
 * Starts KonyMain's media player when run, reading the field then and skipping it if null.
 */
package com.solvavo.android;

final class MediaPlayerStarter implements Runnable {

	private KonyMain	konyMain;

	MediaPlayerStarter(KonyMain konyMain) {
		this.konyMain = konyMain;
	}

	@Override
	public final void run() {
		if(this.konyMain.mediaPlayer != null) {
			this.konyMain.mediaPlayer.start();
		}
	}
}
