/*
 * Holds static state shared by the debugger dialogs and their listeners: the callback listener,
 * both dialogs, the cancelled flag and the chosen port. show and showDebuggerWaitingAlert store
 * the listener before posting a dialog task. The button listeners rely on this, since they call it
 * without a null check.
 */
package com.solvavo.js.debug;

import android.app.AlertDialog;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.DebuggerListener;

public class DebuggerWaitControl {
   static int portFieldId = 1;
   static AlertDialog waitDialog = null;
   static AlertDialog configDialog = null;
   static DebuggerListener listener = null;
   static boolean cancelled = false;
   static int debuggerPort = 9222;

   public static void show(DebuggerListener debuggerListener) {
      listener = debuggerListener;
      KonyMain.getActContext();
      KonyMain.getAppInstance();
      KonyMain.postToUiThread(new ConfigDialogTask());
   }

   public static void hide() {
      if(waitDialog != null) {
         waitDialog.hide();
      }

   }

   public static boolean cancelled() {
      return cancelled;
   }

   public static void showDebuggerWaitingAlert(DebuggerListener debuggerListener) {
      listener = debuggerListener;
      KonyMain.postToUiThread(new WaitDialogTask());
   }
}
