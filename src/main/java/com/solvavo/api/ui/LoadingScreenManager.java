package com.solvavo.api.ui;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

/**
 * The loading screen: a dialog with a spinner and a message, shown over the current form until it
 * is dismissed. One instance serves the whole app.
 */
public final class LoadingScreenManager {
    private static LoadingScreenManager instance;
    private String message = "";
    private Dialog dialog;

    public static synchronized LoadingScreenManager getInstance() {
        if (instance == null) {
            instance = new LoadingScreenManager();
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    /** The arguments of showLoadingScreen: (skin, text, ...); the text becomes the message. */
    public void setProperties(Object[] params) {
        if (params != null && params.length > 1 && params[1] != LuaNil.nil && params[1] != null) {
            setMessage(params[1].toString());
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain main = KonyMain.getActContext();
                if (main == null || dialog != null) {
                    return;
                }
                LinearLayout content = new LinearLayout(main);
                content.setGravity(Gravity.CENTER_VERTICAL);
                content.addView(new ProgressBar(main));
                TextView text = new TextView(main);
                text.setText(message);
                content.addView(text);
                dialog = new Dialog(main);
                dialog.setContentView(content);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    public void dismiss() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
