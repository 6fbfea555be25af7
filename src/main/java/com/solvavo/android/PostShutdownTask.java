/*
 * Second half of a runtime restart, posted to the main handler by ShutdownTask. It stops the debug
 * agent and disposes the script context, then reinitializes the JavaScript VM over the reset load
 * state and reruns the app scripts.
 */
package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class PostShutdownTask implements Runnable {

  private ShutdownTask shutdownTask;

  PostShutdownTask(ShutdownTask shutdownTask) {

    this.shutdownTask = shutdownTask;

  }

  @Override
  public final void run() {

    if (AppEnvironment.debugAgent != null) {

      AppEnvironment.debugAgent.stop();

      AppEnvironment.debugAgent = null;

    }

    KonyJSVM.disposeContext(LazyLibrary.getLibraries());

    // Queued main-handler messages with codes 1 and 7 are dropped before the VM is set up again.
    KonyMain.getMainHandler().removeMessages(1);

    KonyMain.getMainHandler().removeMessages(7);

    System.gc();

    AppEnvironment.resetLoadState();

    // A new debug agent is made only when debugging is on and the app type is 3. It is created
    // before initialize because initialize receives it.
    if ((AppEnvironment.debugEnabled) && (KonyMain.getAppType() == 3)) {

      AppEnvironment.debugAgent = new JSDebugAgent(AppEnvironment.debugConfig);

    }

    ((KonyJavaScriptVM)KonyMain.getJsVm()).initialize(AppEnvironment.debugConfig, AppEnvironment.debugAgent);

    AppEnvironment.runAppScripts(false);

    if (KonyMain.getAppType() == 0) {

      AppEnvironment.appLoaded = false;

      AppEnvironment.appPaused = false;

      AppEnvironment.appStarted = false;

    }

  }

}
