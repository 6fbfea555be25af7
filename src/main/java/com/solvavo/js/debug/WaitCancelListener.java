/*
 * Handles cancelling the waiting dialog: it sets both the local cancelled flag and
 * debuggerWaitCancelled, dismisses the dialog and asks the listener to disconnect.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class WaitCancelListener implements DialogInterface.OnCancelListener {
   @Override
   public final void onCancel(DialogInterface dialog) {
      DebuggerWaitControl.cancelled = true;
      KonyMain.debuggerWaitCancelled = true;
      dialog.dismiss();
      DebuggerWaitControl.listener.disconnectDebugger();
   }
}
