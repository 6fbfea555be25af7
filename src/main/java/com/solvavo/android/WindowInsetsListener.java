/*
 * Replaces the system window insets sent to the decor view with the full size of the bars in
 * SystemBarManager.insetsTypes. The size is measured whether or not those bars are showing, so
 * content keeps room for hidden bars. SystemBarManager installs it on API 30 and later for modes
 * that use the listener.
 */
package com.solvavo.android;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

  @Override
  public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

    if (Build.VERSION.SDK_INT >= 30 /* R */) {

      KonyMain activity = KonyMain.getActContext();

      if (activity != null) {

        WindowManager windowManager = activity.getWindowManager();

        if (windowManager != null) {

          WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();

          if (windowMetrics != null) {

            // Example: with only the status bar selected and a top bar of 24 px, top stays 24 even
            // while the bar is hidden.
            Insets windowInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(SystemBarManager.insetsTypes);

            Insets newWindowInsets = Insets.of(windowInsets.left, windowInsets.top, windowInsets.right, windowInsets.bottom);

            return new WindowInsets.Builder(insets).setSystemWindowInsets(newWindowInsets).build();

          }

        }

      }

    }

    // When the API level, activity, window manager or metrics are missing, it returns null rather
    // than the incoming insets.
    return null;

  }

}
