/*
 * Forwards the dialog's show event to the SheetDialog's show listener, if one is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class ShowHandler 
implements DialogInterface.OnShowListener
{
    private SheetDialog sheet;

    ShowHandler(SheetDialog widget) {
        sheet = widget;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        if(sheet.showListener != null) {
            sheet.showListener.onShown();
        }
    }
}
