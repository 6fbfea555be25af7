/*
 * Handles the configuration dialog's Cancel button by reporting onDebugReady to the shared
 * listener, then dismissing the dialog.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

final class ConfigCancelListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      DebuggerWaitControl.listener.onDebugReady();
      dialog.dismiss();
   }
}
