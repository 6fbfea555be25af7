package app.media;

import android.media.AudioManager;

/** Forwards audio focus changes to an AudioRecorder, stopping it
 * when focus is lost.
 */
final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

	// The AudioRecorder that is being controlled by this
	// handler.
	private AudioRecorder controller;

	AudioFocusHandler(AudioRecorder controller)
	{
		this.controller = controller;
	}
	
	@Override
	public final void onAudioFocusChange(int event) {
	
		switch (event)
		{
		case AudioManager.AUDIOFOCUS_GAIN:
			this.controller.hasFocus = true;
			break;

		// A permanent or transient loss stops the recorder, while a loss that only allows ducking
		// clears the flag and keeps recording.
		case AudioManager.AUDIOFOCUS_LOSS:
			this.controller.hasFocus = false;
			this.controller.stop();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			this.controller.hasFocus = false;
			this.controller.stop();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			this.controller.hasFocus = false;
			break;
		}
	}	
}
