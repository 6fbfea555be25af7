/*
 * When the sheet settles, posts the widget's onSettledCallback together with the widget through
 * BottomSheetWidget.postCallback.
 */
package com.solvavo.api.ui;

final class SettledAdapter implements SheetDialog.OnSettledListener {
    private BottomSheetWidget owner;

    SettledAdapter(BottomSheetWidget bottomSheetWidget) {
        this.owner = bottomSheetWidget;
    }

    @Override
    public final void onSettled() {
        BottomSheetWidget.postCallback(this.owner, this.owner.onSettledCallback);
    }
}
