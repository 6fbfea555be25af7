/*
 * Holds the hybrid forms' shared state in static fields: the two web views, the widget of the main
 * one, the current form id and a loaded flag. Every controller and runnable therefore sees the
 * same values. A controller holds only a mode and a form id, picks its web view from the mode and
 * changes that view's visibility. The static showSPAForms and switchForm hand the actual form
 * switch to the main thread through SpaFormShowRunnable or TcFormShowRunnable. The static web
 * views must be assigned before any of these calls does more than return.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

/**
 * Hybrid forms: forms of the app's bundled web app, shown inside a web view by the web app's own
 * konyhybrid object. SPA forms (mode 2) show in the main web view (showspaform), the others in
 * the thin-client web view (showdynamicform); the page-result listeners (WebLoadCallback,
 * TcWebLoadCallback, WebClearCallback, WebDialogCallback) switch to the form once its page has
 * loaded. Nothing in the program creates a controller yet: these are the members that the
 * hybrid-form runnables and listeners call.
 */
final class FormWebController {
    /** The web view of the SPA forms and the one of the thin-client forms. */
    static KonyWeb mainWeb;
    static KonyWeb tcWeb;
    /** The widget that shows the main web view. */
    static BrowserWidget formContent;
    /** The form the web app shows, or is to show once it has loaded. */
    static String currentFormId;
    /** Set once the web app has loaded its page. */
    private static boolean loaded;

    /** 2: an SPA form; otherwise a thin-client form. */
    int mode;
    String formId;

    FormWebController(int mode, String formId) {
        this.mode = mode;
        this.formId = formId;
    }

    /** The web view this form shows in. */
    KonyWeb getActiveWeb() {
        // Only mode 2 picks mainWeb; any other value, 0 and 1 included, picks tcWeb.
        return mode == 2 ? mainWeb : tcWeb;
    }

    /** Shows this form's web view again (or hides it). */
    void restoreForm(boolean visible) {
        KonyWeb web = getActiveWeb();
        // Before the chosen web view is assigned, the call does nothing.
        if (web != null) {
            web.setWebVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    static void setFlag(boolean value) {
        loaded = value;
    }

    /** The main web view shows (or hides); shown, it shows the current form. */
    static void showSPAForms(boolean show) {
        // Without a main web view even the visibility request is dropped, and currentFormId stays
        // as it was.
        if (mainWeb == null) {
            return;
        }
        mainWeb.setWebVisibility(show ? View.VISIBLE : View.GONE);
        // Hiding never switches forms, and showing with no current form only changes visibility.
        if (show && currentFormId != null) {
            KonyMain.runOnMainThread(new SpaFormShowRunnable(currentFormId));
        }
    }

    /** The thin-client web view shows (or hides). */
    static void showTCForms(boolean show) {
        if (tcWeb != null) {
            tcWeb.setWebVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The thin-client web view shows the form. */
    static void switchForm(String formId) {
        // The id is recorded even when tcWeb is still null, so a later showSPAForms(true) shows
        // this id in the main web view.
        currentFormId = formId;
        if (tcWeb != null && formId != null) {
            KonyMain.runOnMainThread(new TcFormShowRunnable(formId));
        }
    }
}
