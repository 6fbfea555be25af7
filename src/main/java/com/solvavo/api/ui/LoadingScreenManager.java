/*
 * Keeps one app-wide loading screen whose message and blocking mode are set before show. All
 * dialog work is posted to the main thread: show builds the dialog only once and afterwards just
 * updates its text, and dismiss closes it and forgets it. reset dismisses the screen and drops the
 * instance, so the next getInstance starts again from the defaults.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;

/**
 * The loading screen: a dialog with a spinner and a message, shown over the current form until it
 * is dismissed. A blocking one takes every touch; a non-blocking one lets touches outside it
 * through to the form. One instance serves the whole app.
 */
public final class LoadingScreenManager {
    /**
     * Created lazily by getInstance and cleared by reset.
     */
    private static LoadingScreenManager instance;
    private String message = "";
    /**
     * Stays true until setProperties says otherwise.
     */
    private boolean blocking = true;
    /**
     * Non-null while a dialog is shown; show and dismiss touch it only on the main thread.
     */
    private Dialog dialog;
    private TextView text;

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized LoadingScreenManager getInstance() {
        if (instance == null) {
            instance = new LoadingScreenManager();
        }
        return instance;
    }

    public static synchronized void reset() {
        if (instance != null) {
            // The dismiss is only posted, so the old dialog closes afterwards even though instance
            // is already null.
            instance.dismiss();
            instance = null;
        }
    }

    /**
     * The arguments of showLoadingScreen: (skin, text, position, isBlocked, ...); the text becomes
     * the message (none: no message), and isBlocked (true when not given) makes it blocking.
     */
    public void setProperties(Object[] params) {
        // The text is the second argument; a missing, null or nil text gives an empty message.
        Object text = params != null && params.length > 1 ? params[1] : LuaNil.nil;
        setMessage(text == null || text == LuaNil.nil ? "" : text.toString());
        // The fourth argument is converted with type 0 and defaults to TRUE, so with only three
        // arguments the screen is blocking.
        blocking = (Boolean) CommonUtil.convertToType(params != null && params.length > 3 ? params[3] : LuaNil.nil, 0, Boolean.TRUE);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Shows the loading screen, or shows the new message on the one already shown. */
    public void show() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain main = KonyMain.getActContext();
                // Without an activity nothing is shown, and the message waits for the next show.
                if (main == null) {
                    return;
                }
                // An already shown dialog only gets the new text; a change of blocking applies
                // only after a dismiss and a new show.
                if (dialog != null) {
                    text.setText(message);
                    return;
                }
                LinearLayout content = new LinearLayout(main);
                content.setGravity(Gravity.CENTER_VERTICAL);
                content.addView(new ProgressBar(main));
                text = new TextView(main);
                text.setText(message);
                content.addView(text);
                dialog = new Dialog(main);
                dialog.setContentView(content);
                // The back key cannot cancel the dialog; only dismiss closes it.
                dialog.setCancelable(false);
                if (!blocking) {
                    // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the form below,
                    // and FLAG_NOT_FOCUSABLE leaves key input with the form.
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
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
                    // Clearing the field lets the next show build a new dialog that uses the
                    // current blocking setting.
                    dialog = null;
                }
            }
        });
    }
}
