/*
 * Handles the Start button. It parses the port field into DebuggerWaitControl.debuggerPort and
 * passes the port to onDebugEvent; text that is not an integer, including an empty field, falls
 * back to onDebugReady. Either way it then hides the soft keyboard and dismisses the dialog.
 */
package com.solvavo.js.debug;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvavo.android.KonyMain;

final class ConfigStartListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      EditText portField = (EditText)DebuggerWaitControl.configDialog.findViewById(DebuggerWaitControl.portFieldId);

      try {
         DebuggerWaitControl.debuggerPort = Integer.parseInt(portField.getText().toString());
         DebuggerWaitControl.listener.onDebugEvent(DebuggerWaitControl.debuggerPort);
      } catch (NumberFormatException e) {
         DebuggerWaitControl.listener.onDebugReady();
      }

      // input_method is the system service name of the input method manager.
      InputMethodManager inputManager = (InputMethodManager)KonyMain.getActContext().getSystemService("input_method");
      if(inputManager.isActive()) {
         inputManager.hideSoftInputFromWindow(portField.getWindowToken(), 0);
      }

      dialog.dismiss();
   }
}
