/*
 * When run, starts video capture on the CameraWidget at index 0 of the stored arguments; any later
 * entries are ignored.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.CameraWidget;

final class StartVideoCaptureRunnable implements Runnable {
   private CameraWidgetLib owner;
   private Object[] args;

   StartVideoCaptureRunnable(CameraWidgetLib owner, Object[] args) {
      this.owner = owner;
      this.args = args;
   }

   @Override
   public final void run() {
      ((CameraWidget)this.args[0]).startVideoCapture();
   }
}
