/*
 * Treats cancelling the configuration dialog, for example with the back key, the same as its
 * Cancel button.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

final class ConfigDismissListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
      DebuggerWaitControl.listener.onDebugReady();
      dialog.dismiss();
   }
}
