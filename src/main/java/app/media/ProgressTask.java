/*
 * Reports playback position to the player's progress callback once per second on the Timer thread,
 * as whole seconds under "key0" along with a "hideProgress" flag of true. The duration is read
 * once, at construction, and reporting stops once the last reported position reaches it.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

import java.util.TimerTask;

final class ProgressTask extends TimerTask {
   private AudioPlayer player = null;
   private int lastPosition = 0;
   private int maxDuration = 0;

   ProgressTask(AudioPlayer audioPlayer) {
      this.player = audioPlayer;
      // The duration comes in seconds through getDuration; if the player was not prepared it is 0,
      // and run then never reports.
      this.maxDuration = ((Double)this.player.getDuration()).intValue();
   }

   @Override
   public final void run() {
      // Nothing is reported while paused or after release, but the timer keeps firing.
      if(this.player.mediaPlayer != null && this.player.mediaPlayer.isPlaying()) {
         if(this.lastPosition < this.maxDuration) {
            int currentPos = 0;
            if(this.player.mediaPlayer != null && this.player.prepared) {
               currentPos = this.player.mediaPlayer.getCurrentPosition();
            }

            // This is the value compared with maxDuration on the next tick, so a position that
            // reaches the duration ends reporting for this task.
            this.lastPosition = CommonUtil.millisToSeconds(currentPos);
            String progressStatus = String.valueOf(this.lastPosition);
            KonyApplication.getInstance().log(0, "MediaServer", progressStatus);
            Object callback = this.player.progressCallback;
            if(callback != LuaNil.nil) {
               Message succMsg = Message.obtain();
               succMsg.what = 1;
               succMsg.obj = callback;
               // Capacity 2 matches the two entries put below.
               Bundle succBundle = new Bundle(2);
               Integer succVal = Integer.valueOf(this.lastPosition);
               succBundle.putSerializable("key0", succVal);
               Boolean succVal1 = Boolean.valueOf(true);
               succBundle.putSerializable("hideProgress", succVal1);
               succMsg.setData(succBundle);
               KonyMain.getActContext();
               KonyMain.getMainHandler().sendMessage(succMsg);
            }
         }
      }
   }
}
