/*
 * Relays the dialog's dismiss event to the SheetDialog's dismissed listener when one is set, first
 * clearing focus from the window's decor view on API levels below 16.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

final class DismissHandler 
implements DialogInterface.OnDismissListener
{
    private SheetDialog sheet;

    DismissHandler(SheetDialog widget) {
        sheet = widget;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if(KonyMain.apiLevel < 16) {
            if(sheet.getWindow() != null) {
                sheet.getWindow().getDecorView().clearFocus();
            }
        }

        if(sheet.dismissedListener != null) {
            sheet.dismissedListener.onDismissed();
        }
    }
}
