/*
 * Turns the script's Alert and dismissAlert calls into AlertWidget work on the UI thread.
 * createAlert returns the widget at once, before it is shown. Once it is shown, the widget is
 * remembered in a static field so reset can close it.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * The script's alerts (voltmx.ui.Alert and dismissAlert): each is an AlertWidget, shown on the UI
 * thread over the current activity.
 */
public final class AlertManager {
    /** The alert shown last, which reset takes down. */
    private static AlertWidget shown;

    /** params: the alert's config table and its platform config. Returns the alert. */
    public static Object createAlert(Object[] params) {
        // A missing or non-table first argument gives an alert with an empty config; the platform
        // config stays null unless a table is passed.
        LuaTable config = params != null && params.length > 0 && params[0] instanceof LuaTable ? (LuaTable) params[0] : new LuaTable();
        LuaTable platformConfig = params != null && params.length > 1 && params[1] instanceof LuaTable ? (LuaTable) params[1] : null;
        final AlertWidget alert = new AlertWidget(config, platformConfig);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain main = KonyMain.getActContext();
                // With no current activity the alert is never shown, and shown keeps whatever
                // alert it held before.
                if (main != null) {
                    alert.show(main);
                    shown = alert;
                }
            }
        });
        return alert;
    }

    /** Closes the alert given as params[0]; its handler is not called. */
    public static void dismissAlert(Object[] params) {
        // Anything other than an AlertWidget in params[0] is ignored.
        if (params != null && params.length > 0 && params[0] instanceof AlertWidget) {
            final AlertWidget alert = (AlertWidget) params[0];
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    alert.dismiss();
                }
            });
        }
    }

    /** Takes the alert down; runs on the UI thread. */
    public static void reset() {
        if (shown != null) {
            shown.dismiss();
            shown = null;
        }
    }
}
