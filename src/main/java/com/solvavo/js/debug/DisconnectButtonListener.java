/*
 * Handles the waiting dialog's Cancel button: it marks the wait cancelled, dismisses the dialog,
 * then asks the listener to disconnect the debugger.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

final class DisconnectButtonListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      DebuggerWaitControl.cancelled = true;
      dialog.dismiss();
      DebuggerWaitControl.listener.disconnectDebugger();
   }
}
