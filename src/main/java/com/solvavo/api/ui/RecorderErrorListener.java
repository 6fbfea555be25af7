/*
 * Logs MediaRecorder errors with their what and extra codes, then calls
 * VideoCameraView.handleFailure, which notifies the status listener and releases the recorder and
 * camera.
 */
package com.solvavo.api.ui;

import android.media.MediaRecorder;

import com.solvavo.android.KonyApplication;

final class RecorderErrorListener
  implements MediaRecorder.OnErrorListener
{
  private VideoCameraView owner;
  
  RecorderErrorListener(VideoCameraView view)
  {
    this.owner = view;
  }
  
  @Override
  public final void onError(MediaRecorder recorder, int what, int extra)
  {
    KonyApplication.getLogger().log(0, "KonyVideoCamera", "OnError is called what = " + what + " extra = " + extra);
    this.owner.handleFailure();
  }
}
