/*
 * Forwards Android activity lifecycle callbacks to listeners kept in one static set shared by the
 * whole process. Listeners join and leave through the add and remove methods, and each on* method
 * hands its arguments unchanged to every listener registered at that moment. Until the first add,
 * the set is null and every dispatch returns without doing anything.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Set;

public final class ActivityLifeCycleDispatcher {

  /**
   * Created by the first add and never reset to null. Because it is a HashSet, a listener added
   * twice is kept once, judged by its equals and hashCode, and listeners are called in no fixed
   * order rather than in the order they registered.
   */
  private static Set<KonyActivityLifeCycleListener> activityListeners;

  public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener adCloseListener) {
    if(activityListeners == null) {
      activityListeners = new HashSet<>();
    }
    activityListeners.add(adCloseListener);
  }

  public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener adCloseListener) {
    // Removing before any add, or from an empty set, does nothing.
    if(activityListeners != null && activityListeners.size() != 0) {
      activityListeners.remove(adCloseListener);
    }
  }

  public static void onCreate(Bundle savedInstanceState) {
    if(activityListeners != null && activityListeners.size() != 0) {
      // A listener must not add or remove listeners from inside a callback, because the HashSet is
      // being iterated and changing it then can make the iterator throw
      // ConcurrentModificationException.
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onCreate(savedInstanceState);
      }
    }
  }

  public static void onStart() {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onStart();
      }
    }
  }

  public static void onRestart() {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onRestart();
      }
    }
  }

  public static void onResume() {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onResume();
      }
    }
  }

  public static void onPause() {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onPause();
      }
    }
  }

  public static void onStop() {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onStop();
      }
    }
  }

  public static void onDestroy() {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onDestroy();
      }
    }
  }

  public static void onNewIntent(Intent intent) {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onNewIntent(intent);
      }
    }
  }

  /**
   * Every listener receives every result, whatever requestCode it carries; no filtering by request
   * code happens at this level.
   */
  public static void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
    if(activityListeners != null && activityListeners.size() != 0) {
      for (KonyActivityLifeCycleListener listener : activityListeners) {
        listener.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }
}
