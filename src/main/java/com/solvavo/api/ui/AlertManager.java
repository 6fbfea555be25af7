package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The script's alerts: each shows its message in an AlertDialogHelper on the UI thread, with one
 * button that closes it.
 */
public final class AlertManager {
    private static AlertDialogHelper shown;

    /** params[0] is the alert's table; its "message" entry is shown. Returns the alert. */
    public static Object createAlert(Object[] params) {
        Object message = params != null && params.length > 0 && params[0] instanceof LuaTable
                ? ((LuaTable) params[0]).getTable("message") : LuaNil.nil;
        final String text = message == LuaNil.nil ? "" : message.toString();
        final AlertDialogHelper alert = new AlertDialogHelper(KonyMain.getActContext());
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                alert.setMessage(text);
                alert.setNeutralLabel("OK");
                alert.show();
                shown = alert;
            }
        });
        return alert;
    }

    /** Closes the alert given as params[0]. */
    public static void dismissAlert(Object[] params) {
        if (params != null && params.length > 0 && params[0] instanceof AlertDialogHelper) {
            final AlertDialogHelper alert = (AlertDialogHelper) params[0];
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    alert.dismiss(true);
                }
            });
        }
    }

    public static void reset() {
        if (shown != null) {
            shown.dismiss(true);
            shown = null;
        }
    }
}
