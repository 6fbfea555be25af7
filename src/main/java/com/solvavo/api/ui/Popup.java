/*
 * Builds the popup's flex view on first use and hosts it in a new PopupDialog on each show, doing
 * the view work on the main thread. Script callbacks go through runCallback, which logs and
 * swallows any exception; postShow and onHide go through postCallback, so they run later through
 * the app handler. The initialized flag ties init to the first show after creation or destroy, and
 * destroy drops the view and dialog so that the next show builds them again.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import app.media.FlexLayout;

/**
 * The Popup widget: a form-like container whose widgets (placed by their flex properties in a
 * box of the popup's width and height) show in a PopupDialog over the form shown now, centred on
 * it. show() runs init (the first time) and preShow, then postShow once it shows; dismiss()
 * closes it, and a tap outside it or the back key does too; onHide runs when it closes. Its
 * methods are the form's (voltmx.ui.form) with dismiss.
 */
public class Popup extends ContainerWidget2 {
    private static final String TAG = "LuaPopup";

    /**
     * Built once by getWidget and kept across shows; destroy clears it.
     */
    private FlexLayout content;
    /**
     * The dialog from the latest show; its isShowing guards against showing twice and decides
     * whether dismiss does anything.
     */
    private PopupDialog dialog;
    private boolean initialized;

    public Popup(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        if (content == null) {
            content = new FlexLayout(KonyMain.getActContext());
            // Marks the widget as restored now that its view exists; destroy sets it back to
            // BACKUP.
            widgetState = KONY_WIDGET_RESTORE;
            setFlexLayoutParams();
            // The popup's box is sized against the whole screen, taken from the app context's
            // display metrics.
            int width = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
            int height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
            content.setLayoutParams(new LinearLayout.LayoutParams(size(flexParams.width, width), size(flexParams.height, height)));
            // Children that have no flex parameters get them worked out before they are added.
            for (LuaWidget widget : widgets) {
                if (widget.flexParams == null) {
                    widget.setFlexLayoutParams();
                }
                content.addChildWithParams(widget.getWidget(), widget.flexParams);
            }
            widgetView = content;
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(content);
            }
        }
        return content;
    }

    /** A flex length in pixels of the screen's size; the whole size when it is not given. */
    private static int size(long length, int screenSize) {
        // UNSET gives the full screen size, so a popup with no width or height fills the screen in
        // that direction.
        return length == FlexLayout.FlexMath.UNSET ? screenSize
                : (int) FlexLayout.FlexMath.resolve(length, FlexLayout.FlexMath.DEFAULT_UNIT, screenSize);
    }

    /** Shows the popup over the form shown now; a popup that shows already stays as it is. */
    @Override
    public void show() {
        if (!initialized) {
            initialized = true;
            runCallback(ATTR_INIT);
        }
        // preShow runs on the calling thread on every call, even when the dialog turns out to be
        // showing already and nothing else happens.
        runCallback(ATTR_PRE_SHOW);
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain main = KonyMain.getActContext();
                // With no activity or root layout the popup is not shown, though init and preShow
                // have already run.
                if (main == null || main.getRootLayout() == null || (dialog != null && dialog.isShowing())) {
                    return;
                }
                View view = getWidget();
                // The kept view may still sit in the holder of an earlier dialog; a view can have
                // only one parent, so it is detached before it is added again.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                LinearLayout holder = new LinearLayout(main);
                holder.addView(view);
                dialog = new PopupDialog(main);
                dialog.setPopupStyle(getSkin());
                dialog.addContentView(holder);
                dialog.setAnchorView(null);
                dialog.setAnchorPosition(5);
                dialog.setDismissCallback(new PopupDialog.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        // Closing by dismiss, an outside tap or the back key all arrive here, so
                        // each one clears formActive and posts onHide.
                        formActive = false;
                        postCallback(ATTR_ON_HIDE);
                    }
                });
                dialog.show();
                // formActive stays true until the dismiss callback clears it.
                formActive = true;
                postCallback(ATTR_POST_SHOW);
            }
        });
    }

    /** Closes the popup; onHide runs. */
    public void dismiss() {
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If no dialog exists or it is already closed, this does nothing and onHide does
                // not run again.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /** Closes the popup and lets go of its view; init runs again on the next show. */
    @Override
    public void destroy() {
        dismiss();
        runCallback(ATTR_ON_DESTROY);
        // With the flag cleared, the next show runs init again.
        initialized = false;
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // These are cleared on the main thread so that the next getWidget builds a new
                // view.
                content = null;
                dialog = null;
                widgetView = null;
                widgetState = KONY_WIDGET_BACKUP;
            }
        });
    }

    @Override
    public String getType() {
        return "Popup";
    }

    private void runCallback(String key) {
        Object callback = getTable(key);
        // Values that are not functions, including an unset key, are ignored.
        if (callback instanceof Function) {
            try {
                ((Function) callback).execute(new Object[]{this});
            } catch (Exception e) {
                // A failing callback is logged at level 2 and swallowed, so show and dismiss carry
                // on.
                KonyApplication.getLogger().log(2, TAG, key + " failed: " + e.getMessage());
            }
        }
    }

    private void postCallback(final String key) {
        // The callback runs later through the app handler rather than inside the current
        // main-thread step.
        KonyMain.getHandler().post(new Runnable() {
            @Override
            public void run() {
                runCallback(key);
            }
        });
    }
}
