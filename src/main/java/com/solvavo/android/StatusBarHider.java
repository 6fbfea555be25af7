/*
 * Shows or hides only the status bar of the current activity. It uses the insets controller on API
 * 30 and later and system UI visibility flags on older versions.
 * SystemBarManager.setStatusBarHidden queues it.
 */
package com.solvavo.android;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

final class StatusBarHider implements Runnable {

  private boolean hidden;

  StatusBarHider(boolean hidden) {

    this.hidden = hidden;

  }

  @Override
  public final void run() {

    if (Build.VERSION.SDK_INT >= 30 /* R */) {

      Window window = SystemBarManager.getActivityWindow();

      if (window != null) {

        WindowInsetsController insets = window.getInsetsController();

        if (insets != null) {

          if (hidden) {

            insets.hide(WindowInsets.Type.statusBars());

            // While hidden, a swipe brings the status bar back only transiently.
            insets.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

          } else {

            insets.show(WindowInsets.Type.statusBars());

            insets.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH);

          }

        }

      }

    } else {

      // Showing writes 0, which clears every system UI visibility flag on the decor view,
      // including navigation flags set by SystemUiVisibilitySetter.
      int statusBarFlags = 0;

      if (hidden) {

        statusBarFlags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

      }

      View decorView = SystemBarManager.getDecorView();

      if (decorView != null) {

        decorView.setSystemUiVisibility(statusBarFlags);

      }

    }

  }

}
