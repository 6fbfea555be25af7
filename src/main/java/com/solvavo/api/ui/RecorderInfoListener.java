/*
 * Watches MediaRecorder info events and ends the recording through the owning view when code 800
 * arrives; every event is logged.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;

import com.solvavo.android.KonyApplication;

final class RecorderInfoListener
  implements MediaRecorder.OnInfoListener
{
  private VideoCameraView owner;
  
  RecorderInfoListener(VideoCameraView view)
  {
    this.owner = view;
  }
  
  @Override
  public final void onInfo(MediaRecorder recorder, int what, int extra)
  {
    // 800: maximum duration reached
    if (what == 800)
    {
      // The timer stops first; the second cancel inside stopCapture does nothing because
      // cancelTimer checks for null.
      this.owner.cancelTimer();
      this.owner.stopCapture();
    }
    KonyApplication.getLogger().log(0, "KonyVideoCamera", "onInfo is called what = " + what + " extra = " + extra);
  }
}
