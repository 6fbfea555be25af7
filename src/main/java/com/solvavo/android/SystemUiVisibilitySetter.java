/*
 * Maps a mode number to View system UI visibility flags and writes them to the current activity's
 * decor view, replacing the flags set before. SystemBarManager.setSystemBarVisibility creates it
 * below API 30 and passes the SDK level read at call time.
 */
package com.solvavo.android;

import android.view.View;
import android.view.Window;

final class SystemUiVisibilitySetter implements Runnable {

  private int mode;

  private int sdkVersion;

  SystemUiVisibilitySetter(int mode, int sdkVersion) {

    this.mode = mode;

    this.sdkVersion = sdkVersion;

  }

  @Override
  public final void run() {

    // Flags stay 0 for mode 0, for any number outside 1 to 19, and for gated modes on an SDK that
    // is too old. Writing 0 clears every flag, so the bars show.
    int flags = 0;

    // Some flags were added in later versions
    switch (mode) {

      // Mode 1 only dims the bars with low-profile and has no SDK check.
      case 1: {

        flags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        break;

      }

      case 2: {

        if (sdkVersion >= 16 /* JELLY_BEAN */) {

          flags = View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      // Modes 2, 3 and 4 hide the status bar, the navigation bar or both.
      case 3: {

        flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        break;

      }

      case 4: {

        flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        break;

      }

      // Modes 5, 6 and 7 add LAYOUT_STABLE to modes 2, 3 and 4, so content is laid out as if the
      // bars were present. On API 30 and later the same modes install WindowInsetsListener
      // instead.
      case 5: {

        if (sdkVersion >= 16 /* JELLY_BEAN */) {

          flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      case 6: {

        if (sdkVersion >= 16 /* JELLY_BEAN */) {

          flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }

        break;

      }

      case 7: {

        if (sdkVersion >= 16 /* JELLY_BEAN */) {

          flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                  View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      // Modes 8 to 13 need API 19 and use IMMERSIVE. They hide the status bar, the navigation bar
      // or both, each without and then with LAYOUT_STABLE.
      case 8: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      case 9: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                  View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      case 10: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }

        break;

      }

      case 11: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }

        break;

      }

      case 12: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                  View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      case 13: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      // Modes 14 to 19 follow the same order with IMMERSIVE_STICKY. Example: mode 17 on API 19
      // gives IMMERSIVE_STICKY | LAYOUT_STABLE | HIDE_NAVIGATION, while on API 18 it gives 0 and
      // clears all flags.
      case 14: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      case 15: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                  View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      case 16: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }

        break;

      }

      case 17: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        }

        break;

      }

      case 18: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                  View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

      case 19: {

        if (sdkVersion >= 19 /* KITKAT */) {

          flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        }

        break;

      }

    }

    // Activity, window and decor view are each checked for null. If any is missing, the computed
    // flags are dropped.
    KonyMain activity = KonyMain.getActContext();

    if (activity != null) {

      Window window = activity.getWindow();

      if (window != null) {

        View decorView = window.getDecorView();

        if (decorView != null) {

          decorView.setSystemUiVisibility(flags);

        }

      }

    }

  }

}
