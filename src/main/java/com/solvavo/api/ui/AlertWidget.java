/*
 * Holds an alert's settings in its widget table and, when shown, turns them into an
 * AlertDialogHelper, keeping that helper so dismiss can close it later. The answer is not handled
 * here. It goes as a message to the main handler, carrying the alertHandler function as obj and
 * the Boolean answer under key0.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The alert that voltmx.ui.Alert shows: its table is the alert's config. The dialog has the
 * message, the title and the icon, and its buttons follow alertType: 0 (info) and 1 (error) have
 * one button, labelled yesLabel or "OK"; 2 (confirmation) has yesLabel and noLabel ("Yes", "No").
 * A button calls alertHandler with the answer: true for yes and OK, false for no.
 */
public final class AlertWidget extends LuaWidget {
    public static final String ATTR_MESSAGE = "message";
    public static final String ATTR_ALERT_TYPE = "alertType";
    public static final String ATTR_ALERT_TITLE = "alertTitle";
    public static final String ATTR_ALERT_ICON = "alertIcon";
    public static final String ATTR_YES_LABEL = "yesLabel";
    public static final String ATTR_NO_LABEL = "noLabel";
    public static final String ATTR_ALERT_HANDLER = "alertHandler";

    private AlertDialogHelper dialog;

    public AlertWidget(LuaTable config, LuaTable platformConfig) {
        super(config, null);
        // The platform config is kept in LuaWidget's mPspConfig; show itself does not read it.
        mPspConfig = platformConfig;
    }

    /** Builds the dialog and shows it over the activity; runs on the UI thread. */
    void show(Context context) {
        dialog = new AlertDialogHelper(context);
        dialog.setTitle(text(ATTR_ALERT_TITLE));
        String message = text(ATTR_MESSAGE);
        dialog.setMessage(message != null ? message : "");
        // alertType is converted to a number and truncated, and a missing type gives 0, a
        // one-button info alert. Example: 2.0 gives a confirmation with two buttons.
        int type = ((Double) CommonUtil.convertToType(getTable(ATTR_ALERT_TYPE), 1, Double.valueOf(0))).intValue();
        dialog.setIconType(type);
        if (getTable(ATTR_ALERT_ICON) != LuaNil.nil) {
            dialog.setIcon(getTable(ATTR_ALERT_ICON));
        }
        String yes = text(ATTR_YES_LABEL);
        String no = text(ATTR_NO_LABEL);
        // For type 2, a label that is not given keeps the helper's default; for other types only
        // yesLabel is used, as the neutral button's text, and noLabel is ignored.
        if (type == 2) {
            dialog.positiveLabel = yes != null ? yes : dialog.positiveLabel;
            dialog.negativeLabel = no != null ? no : dialog.negativeLabel;
        } else if (yes != null) {
            dialog.setNeutralLabel(yes);
        }
        // The handler is read once, while the dialog is built, so changing alertHandler later does
        // not reach a dialog already shown.
        final Object handler = getTable(ATTR_ALERT_HANDLER);
        dialog.setResultListener(new AlertDialogHelper.DialogResultListener() {
            @Override
            public void onResult(boolean confirmed) {
                // When alertHandler is not a Function, the answer goes nowhere.
                if (handler instanceof Function) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = handler;
                    Bundle data = new Bundle(1);
                    data.putSerializable("key0", Boolean.valueOf(confirmed));
                    msg.setData(data);
                    KonyMain.getMainHandler().sendMessage(msg);
                }
            }
        });
        dialog.showCustom();
    }

    /** Closes the dialog without an answer; runs on the UI thread. */
    void dismiss() {
        // Before show has run, dialog is null and nothing happens.
        if (dialog != null) {
            dialog.dismiss(true);
        }
    }

    private String text(String key) {
        // A missing value comes back as null; the callers choose a fallback for that case, such as
        // an empty message or the helper's own labels.
        return (String) CommonUtil.convertToType(getTable(key), 2);
    }

    @Override
    public String getType() {
        return "Alert";
    }
}
