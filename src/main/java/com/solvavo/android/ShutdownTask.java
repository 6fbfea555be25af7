/*
 * First half of a runtime restart: clears the static registries, caches and singletons of the UI,
 * script and push code in one pass, then posts PostShutdownTask to the main handler.
 */
package com.solvavo.android;

import com.solvavo.api.ui.ViewRegistry;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.AlertManager;
import com.solvavo.api.ui.LoadingScreenManager;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.js.api.ScriptCache;
import com.solvavo.js.api.WidgetLib;

import app.media.ControllerUtils;
import app.media.PushManager;

final class ShutdownTask implements Runnable {

  @Override
  public final void run() {

    ContainerWidget2.clearAll();

    ContainerWidget2.clearInstance();

    LoadingScreenManager.reset();

    AlertManager.reset();

    ViewRegistry.clear();

    DrawableStyle.clear();

    KonyMain.resetState();

    ScriptCache.clear();

    ControllerUtils.reset();

    PushManager.reset();

    ShutdownHelper.reset();

    AppEnvironment.cachedEntries.clear();

    WidgetLib.reset();

    // Posting rather than calling lets reinitialization run as a separate main-handler message
    // after this one returns.
    KonyMain.getMainHandler().post(new PostShutdownTask(this));

  }

}
