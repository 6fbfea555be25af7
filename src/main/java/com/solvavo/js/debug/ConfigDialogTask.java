/*
 * Builds and shows the debugger configuration dialog on the UI thread, posted by
 * DebuggerWaitControl.show. The host field is fixed to localhost and disabled, matching the
 * loopback address JSDebugAgent binds to, while the port field starts at 9222. The dialog is
 * stored in DebuggerWaitControl.configDialog so ConfigStartListener can find the port field by its
 * id. With no current activity nothing is shown and the listener is never called.
 */
package com.solvavo.js.debug;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableStyle;

final class ConfigDialogTask implements Runnable {
   @Override
   public final void run() {
      KonyMain activity = KonyMain.getActContext();
      if(activity != null) {
         LinearLayout layout = new LinearLayout(activity);
         layout.setPadding(DrawableStyle.dpToPx(15), DrawableStyle.dpToPx(5), DrawableStyle.dpToPx(15), DrawableStyle.dpToPx(5));
         // 1 is vertical orientation, stacking each label above its field.
         layout.setOrientation(1);
         TextView ipLabel = new TextView(activity);
         ipLabel.setText("Debugger Host IP");
         // Style 1 is bold.
         ipLabel.setTypeface(Typeface.DEFAULT, 1);
         EditText ipField = new EditText(activity);
         // Input type 3 is the phone class, which brings up a numeric keypad.
         ipField.setInputType(3);
         ipField.setText("localhost");
         ipField.setEnabled(false);
         layout.addView(ipLabel);
         layout.addView(ipField);
         TextView portLabel = new TextView(activity);
         portLabel.setText("Debugger Host Port");
         // -2 is wrap_content; the top margin of 20 is in raw pixels, not converted from dp like
         // the padding above.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
         params.setMargins(0, 20, 0, 0);
         portLabel.setTypeface(Typeface.DEFAULT, 1);
         EditText portField = new EditText(activity);
         // Must match portFieldId, or ConfigStartListener will not find the field.
         portField.setId(DebuggerWaitControl.portFieldId);
         portField.setInputType(3);
         portField.setText("9222");
         layout.addView(portLabel, params);
         layout.addView(portField);
         DebuggerWaitControl.configDialog = (new AlertDialog.Builder(activity)).setTitle("Volt MX JavaScript Debugger Configuration").setView(layout).setIcon(activity.getResources().getIdentifier(KonyMain.getAppIconName(), "drawable", activity.getPackageName())).create();
         DebuggerWaitControl.configDialog.setCanceledOnTouchOutside(false);
         // -1 and -2 are the positive and negative button slots.
         DebuggerWaitControl.configDialog.setButton(-1, "Start", new ConfigStartListener());
         DebuggerWaitControl.configDialog.setButton(-2, "Cancel", new ConfigCancelListener());
         DebuggerWaitControl.configDialog.setOnCancelListener(new ConfigDismissListener());
         DebuggerWaitControl.configDialog.show();
      }

   }
}
