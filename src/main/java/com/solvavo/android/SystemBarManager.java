/*
 * Holds the app's system-bar settings as static state and turns them into window changes: status
 * bar color, navigation bar color, status bar hidden, and a numbered visibility mode. Each
 * setXOverride/resetX pair stores or clears a value and a flag bit, then calls the matching update
 * method on ContainerWidget2.getInstance() if one exists. Each applyX method reads its flag bit to
 * choose between the override and a default and passes the result to the direct setter. Direct
 * setters build a small Runnable and hand it to KonyMain.runOnMainThread, so the window work
 * happens inside that task.
 */
package com.solvavo.android;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.solvavo.api.ui.ContainerWidget2;

public final class SystemBarManager {

  /**
   * Inset types chosen by the last setSystemBarVisibility call on API 30 and later.
   * WindowInsetsListener reads this on every insets dispatch.
   */
  static int insetsTypes;

  /**
   * Set only while this class has a WindowInsetsListener installed on the decor view. It keeps the
   * listener from being installed twice and shows when it must be removed.
   */
  private static View.OnApplyWindowInsetsListener insetsListener;

  /**
   * Each of the four flag fields uses one bit: 1 for status color, 2 for navigation color, 4 for
   * hidden, 8 for mode. A set bit means an override is active.
   */
  private static int systemBarModeFlags = 0;

  private static int statusBarHiddenFlags = 0;

  private static int statusBarColorFlags = 0;

  private static int navigationBarColorFlags = 0;

  private static boolean statusBarHidden = false;

  private static int systemBarMode = 0;

  /**
   * Defaults used by the apply methods when no override bit is set. They stay 0 until
   * setDefaultStatusBarColor or setDefaultNavigationBarColor is called.
   */
  private static int defaultStatusBarColor = 0;

  private static int statusBarColor = 0;

  private static int defaultNavigationBarColor = 0;

  private static int navigationBarColor = 0;

  static void setDefaultStatusBarColor(int color) {
    defaultStatusBarColor = color;
  }

  static void setDefaultNavigationBarColor(int color) {
    defaultNavigationBarColor = color;
  }

  /**
   * Returns null when there is no current activity, and each caller in this document checks for
   * that.
   */
  static Window getActivityWindow() {

    Window window = null;

    KonyMain activity = KonyMain.getActContext();

    if (activity != null) {

      window = activity.getWindow();

    }

    return window;

  }

  static View getDecorView() {

    View view = null;

    Window window = getActivityWindow();

    if (window != null) {

      view = window.getDecorView();

    }

    return view;

  }

  public static void setStatusBarColor(int color) {

    // Window bar colors exist only from API 21, so below that the call is skipped.
    if (KonyMain.apiLevel < 21) {

      return;

    }

    KonyMain.runOnMainThread(new StatusBarColorSetter(color));

  }

  public static void applyStatusBarColor() {

    if (KonyMain.apiLevel < 21) {

      return;

    }

    // Example: after setStatusBarColorOverride(c), bit 1 is set and c is applied. After
    // resetStatusBarColor the bit is clear and defaultStatusBarColor is applied.
    setStatusBarColor((statusBarColorFlags & 1) == 1 ? statusBarColor : defaultStatusBarColor);

  }

  public static void setStatusBarColorOverride(int color) {

    statusBarColor = color;

    // The bit, not the value, decides whether the override applies, so an override color of 0 is
    // still used.
    statusBarColorFlags |= 1;

    // With no ContainerWidget2 instance the refresh is skipped, but the stored value still takes
    // effect on a later apply.
    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateStatusBarColor();

    }

  }

  public static void resetStatusBarColor() {

    statusBarColor = 0;

    statusBarColorFlags &= ~1;

    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateStatusBarColor();

    }

  }

  public static void setNavigationBarColor(int color) {

    if (KonyMain.apiLevel < 21) {

      return;

    }

    KonyMain.runOnMainThread(new NavigationBarColorSetter(color));

  }

  public static void applyNavigationBarColor() {

    if (KonyMain.apiLevel < 21) {

      return;

    }

    setNavigationBarColor((navigationBarColorFlags & 2) == 2 ? navigationBarColor : defaultNavigationBarColor);

  }

  public static void setNavigationBarColorOverride(int color) {

    navigationBarColor = color;

    navigationBarColorFlags |= 2;

    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateNavigationBarColor();

    }

  }

  public static void resetNavigationBarColor() {

    navigationBarColor = 0;

    navigationBarColorFlags &= ~2;

    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateNavigationBarColor();

    }

  }

  public static void setStatusBarHidden(boolean hidden) {

    // StatusBarHider uses IMMERSIVE_STICKY on older versions, and that flag needs API 19.
    if (KonyMain.apiLevel < 19) {

      return;

    }

    KonyMain.runOnMainThread(new StatusBarHider(hidden));

  }

  public static void applyStatusBarHidden() {

    if (KonyMain.apiLevel < 19) {

      return;

    }

    // With no override the status bar is shown; below API 30 this also clears any other system UI
    // flags.
    setStatusBarHidden((statusBarHiddenFlags & 4) == 4 ? statusBarHidden : false);

  }

  public static void setStatusBarHiddenOverride(boolean hidden) {

    statusBarHidden = hidden;

    statusBarHiddenFlags |= 4;

    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateStatusBarVisibility();

    }

  }

  public static void resetStatusBarHidden() {

    statusBarHidden = false;

    statusBarHiddenFlags &= ~4;

    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateStatusBarVisibility();

    }

  }

  /**
   * Turns a mode number from 0 to 19 into bar changes. Below API 30 the mode and the SDK level
   * read here go to SystemUiVisibilitySetter. From API 30 the switch picks the inset types, a
   * behavior and whether WindowInsetsListener is needed, then queues InsetsControllerApplier.
   */
  public static void setSystemBarVisibility(int mode) {

    if (Build.VERSION.SDK_INT < 30) {

      int sdkVersion = Build.VERSION.SDK_INT;

      KonyMain.runOnMainThread(new SystemUiVisibilitySetter(mode, sdkVersion));

      return;

    }

    if (Build.VERSION.SDK_INT >= 30) {

      int types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

      // Every mode except 0 hides the selected bars
      boolean hide = true;

      int behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;

      boolean useInsetsListener = false;

      // Mode 0 shows both bars and mode 1 hides systemBars(). Modes 2, 3 and 4 hide the status
      // bar, the navigation bar or both, and modes 5, 6 and 7 do the same with the listener. Modes
      // 8 to 13 use swipe behavior for status, navigation and both, each without and then with the
      // listener. Modes 14 to 19 follow the same order with transient swipe. Example: mode 15
      // hides the status bar with BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE and the listener. A number
      // outside 0 to 19 keeps the defaults above: both bars hidden, shown again by touch, no
      // listener.
      switch (mode) {

        case 0: {

          hide = false;

          types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

          break;

        }

        case 1: {

          types = WindowInsets.Type.systemBars();

          break;

        }

        case 2: {

          types = WindowInsets.Type.statusBars();

          break;

        }

        case 3: {

          types = WindowInsets.Type.navigationBars();

          break;

        }

        case 4: {

          types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

          break;

        }

        case 5: {

          types = WindowInsets.Type.statusBars();

          useInsetsListener = true;

          break;

        }

        case 6: {

          types = WindowInsets.Type.navigationBars();

          useInsetsListener = true;

          break;

        }

        case 7: {

          types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

          useInsetsListener = true;

          break;

        }

        case 8: {

          types = WindowInsets.Type.statusBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;

          break;

        }

        case 9: {

          types = WindowInsets.Type.statusBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;

          useInsetsListener = true;

          break;

        }

        case 10: {

          types = WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;

          break;

        }

        case 11: {

          types = WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;

          useInsetsListener = true;

          break;

        }

        case 12: {

          types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;

          break;

        }

        case 13: {

          types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;

          useInsetsListener = true;

          break;

        }

        case 14: {

          types = WindowInsets.Type.statusBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

          break;

        }

        case 15: {

          types = WindowInsets.Type.statusBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

          useInsetsListener = true;

          break;

        }

        case 16: {

          types = WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

          break;

        }

        case 17: {

          types = WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

          useInsetsListener = true;

          break;

        }

        case 18: {

          types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

          break;

        }

        case 19: {

          types = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();

          behavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;

          useInsetsListener = true;

          break;

        }

      }

      // Stored even for modes without the listener, so an installed listener always reads the
      // latest types.
      insetsTypes = types;

      if (useInsetsListener) {

        // The listener is installed once and reused; later modes only change insetsTypes. With no
        // decor view nothing is installed and the field stays null, so a later call tries again.
        if (insetsListener == null) {

          View decorView = getDecorView();

          if (decorView != null) {

            insetsListener = new WindowInsetsListener();

            decorView.setOnApplyWindowInsetsListener(insetsListener);

          }

        }

      } else {

        // Modes without the listener remove it, so moving from mode 5 to mode 2 stops the inset
        // rewriting.
        clearInsetsListener();

      }

      // The listener change above happens on the calling thread, while the hide or show itself is
      // queued.
      KonyMain.runOnMainThread(new InsetsControllerApplier(hide, types, behavior));

    }

  }

  public static void setSystemBarMode(int mode) {

    systemBarMode = mode;

    // Bit 8 marks a mode override for applySystemBarMode.
    systemBarModeFlags |= 8;

    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateSystemBarMode();

    }

  }

  public static void resetSystemBarMode() {

    systemBarMode = 0;

    systemBarModeFlags &= ~8;

    ContainerWidget2 gestureHelper = ContainerWidget2.getInstance();

    if (gestureHelper != null) {

      gestureHelper.updateSystemBarMode();

    }

  }

  public static void applySystemBarMode() {

    // Without a mode override this only removes a listener left by an earlier mode; it does not
    // show the bars again.
    if (KonyMain.apiLevel < 14) {

      return;

    }

    if ((systemBarModeFlags & 8) == 8) {

      setSystemBarVisibility(systemBarMode);

    } else if (insetsListener != null) {

      clearInsetsListener();

    }

  }

  /**
   * Detaches the listener from the current decor view if there is one, and clears the field in
   * either case.
   */
  private static void clearInsetsListener() {

    View decorView = getDecorView();

    if (decorView != null) {

      decorView.setOnApplyWindowInsetsListener(null);

    }

    insetsListener = null;

  }

}
