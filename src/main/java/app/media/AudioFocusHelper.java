/*
 * Wraps the platform AudioManager to request and release audio focus, logging whether a request
 * was granted. The constructor stores the manager in a static field that both static methods
 * share, so an instance must be built before requestFocus is called; abandonFocus instead does
 * nothing while that field is still null.
 */
package app.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.solvavo.android.KonyApplication;

public final class AudioFocusHelper {
    private static AudioManager audioManager;

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.
                getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean requestFocus(AudioManager.OnAudioFocusChangeListener listener, int audioFocusLossTransientGain, int audioFocusGain, AudioAttributes build) {
        // The request asks for AUDIOFOCUS_GAIN, combined with the caller's attributes and
        // focus-change listener.
        AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(build)
                .setOnAudioFocusChangeListener(listener)
                .build();
        int result = audioManager.requestAudioFocus(audioFocusRequest);
        // Only AUDIOFOCUS_REQUEST_GRANTED counts as success; any other result returns false.
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            KonyApplication.getInstance().log(0, "AudioFocus", "AudioFocus Audio focus received");
            return true;
        } else {
            KonyApplication.getInstance().log(0, "AudioFocus", "AudioFocus Audio focus not received");
            return false;

        }
    }


    public static void abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
    }
}
