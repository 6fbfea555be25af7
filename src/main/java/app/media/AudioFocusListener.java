/*
 * Turns audio focus changes into state changes on the given AudioPlayer, writing its
 * package-private flags directly and calling its pause and startPlayback methods. A permanent loss
 * only pauses, while a transient loss also records whether playback should resume when focus comes
 * back.
 */
package app.media;

import android.media.AudioManager;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
   private AudioPlayer player = null;

   AudioFocusListener(AudioPlayer audioPlayer) {
      this.player = audioPlayer;
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      if(focusChange != -3) {
         if(focusChange == -2) {
            this.player.hasAudioFocus = false;
            // Read before pause(), because afterwards isPlaying() is false and the player would
            // never resume on regain.
            this.player.wasPlayingBeforeFocusLoss = this.player.mediaPlayer.isPlaying();
            this.player.resumeAfterFocusLoss = true;
            this.player.pause();
            return;
         }

         // A permanent loss leaves resumeAfterFocusLoss untouched, so a later gain does not
         // restart playback.
         if(focusChange == -1) {
            this.player.hasAudioFocus = false;
            this.player.pause();
            return;
         }

         if(focusChange == 1) {
            this.player.hasAudioFocus = true;
            if(this.player.prepared) {
               if(this.player.resumeAfterFocusLoss) {
                  if(this.player.wasPlayingBeforeFocusLoss) {
                     this.player.startPlayback();
                  }

                  this.player.resumeAfterFocusLoss = false;
               }

               // Undoes the muting from a duck by putting the stored volume back on both channels.
               if(this.player.volumeDucked) {
                  this.player.mediaPlayer.setVolume(this.player.volume, this.player.volume);
                  this.player.volumeDucked = false;
               }
            }
         }
      } else {
         // transient loss that allows ducking: mute until focus returns
         this.player.hasAudioFocus = false;
         this.player.volumeDucked = true;
         this.player.mediaPlayer.setVolume(0.0F, 0.0F);
      }

   }
}
