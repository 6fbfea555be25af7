/*
 * Builds and shows the waiting dialog on the UI thread and stores it in
 * DebuggerWaitControl.waitDialog, so hide can hide it once a client connects; with no current
 * activity nothing is shown.
 */
package com.solvavo.js.debug;

import android.app.AlertDialog;

import com.solvavo.android.KonyMain;

final class WaitDialogTask implements Runnable {
   @Override
   public final void run() {
      KonyMain activity = KonyMain.getActContext();
      if(activity != null) {
         DebuggerWaitControl.waitDialog = (new AlertDialog.Builder(activity)).setTitle("Debugger").setIcon(activity.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", activity.getPackageName())).setMessage("Waiting for Debugger to connect...").setNeutralButton("Cancel", new DisconnectButtonListener()).create();
         // Touches outside do not close it; only the Cancel button or a cancel such as the back
         // key ends the wait.
         DebuggerWaitControl.waitDialog.setCanceledOnTouchOutside(false);
         DebuggerWaitControl.waitDialog.setOnCancelListener(new WaitCancelListener());
         DebuggerWaitControl.waitDialog.show();
      }

   }
}
