package com.solvavo.api.util;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget2;

/**
 * Deferred task that refreshes the widget found for the current context, if any.
 */
final class DeferredRefreshTask implements Runnable {

    @Override
    public final void run() {
        ContainerWidget2 zeroIndex = ContainerWidget2.fromContext(KonyMain.currentContext);
        // With no widget for the current context, the task does nothing.
        if (zeroIndex != null) {
            zeroIndex.refresh();
        }
    }
}
