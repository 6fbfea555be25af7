/*
 * Colors the status bar of the current activity window; with no activity or window it does
 * nothing.
 */
package com.solvavo.android;

import android.view.Window;
import android.view.WindowManager;

final class StatusBarColorSetter implements Runnable {

  private int color;

  StatusBarColorSetter(int color) {

    this.color = color;

  }

  @Override
  public final void run() {

    KonyMain activity = KonyMain.getActContext();

    if (activity != null) {

      Window window = activity.getWindow();

      if (window != null) {

        // The window only draws a status bar color while this flag is set, so the flag is added
        // before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(color);

      }

    }

  }

}
