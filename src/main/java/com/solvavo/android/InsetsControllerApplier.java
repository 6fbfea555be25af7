/*
 * Hides or shows a set of window inset types and sets a system-bar behavior through the activity
 * window's WindowInsetsController. SystemBarManager.setSystemBarVisibility builds one of these and
 * hands it to KonyMain.runOnMainThread.
 */
package com.solvavo.android;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsetsController;

final class InsetsControllerApplier implements Runnable {

  private boolean hidden;

  private int insetsType;

  private int behavior;

  InsetsControllerApplier(boolean hidden, int insetsType, int behavior) {

    this.hidden = hidden;

    this.insetsType = insetsType;

    this.behavior = behavior;

  }

  @Override
  public final void run() {

    // Below API 30 there is no insets controller, so the task does nothing; on those versions the
    // caller queues SystemUiVisibilitySetter instead.
    if (Build.VERSION.SDK_INT >= 30 /* R */) {

      Window window = SystemBarManager.getActivityWindow();

      WindowInsetsController controller = (window != null) ? window.getInsetsController() : null;

      if (controller != null) {

        if (hidden) {

          controller.hide(insetsType);

          controller.setSystemBarsBehavior(behavior);

        } else {

          controller.show(insetsType);

          controller.setSystemBarsBehavior(behavior);

        }

      }

    }

  }

}
