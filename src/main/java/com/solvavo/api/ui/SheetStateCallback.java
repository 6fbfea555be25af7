/*
 * Translates BottomSheetBehavior state changes and slide offsets into calls on a SheetDialog's
 * listeners, skipping any that are unset. Collapsed, dragging and expanded map to their listeners,
 * and settling is reported through the settled listener. States not listed produce no call.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

final class SheetStateCallback 
extends BottomSheetBehavior.BottomSheetCallback
{
    private SheetDialog sheet;

    SheetStateCallback(SheetDialog widget) {
        sheet = widget;
    }

    public final void onStateChanged(View v, int newState) {
        switch(newState) {
            case BottomSheetBehavior.STATE_COLLAPSED : {
                if(sheet.collapsedListener != null) {
                    sheet.collapsedListener.onCollapsed();
                }
                break;
            }
            case BottomSheetBehavior.STATE_DRAGGING : {
                if(sheet.draggingListener != null) {
                    sheet.draggingListener.onDraggingStarted();
                }
                break;
            }
            case BottomSheetBehavior.STATE_EXPANDED : {
                if(sheet.expandedListener != null) {
                    sheet.expandedListener.onExpanded();
                }
                break;
            }
            // Dismissing here runs the dialog's DismissHandler, so swiping the sheet away reaches
            // the dismissed listener.
            case BottomSheetBehavior.STATE_HIDDEN : {
                sheet.dismiss();
                break;
            }
            case BottomSheetBehavior.STATE_SETTLING : {
                if(sheet.settledListener != null) {
                    sheet.settledListener.onSettled();
                }
                break;
            }
        }
    }

    /**
     * The offset is forwarded unchanged to the slide listener.
     */
    public final void onSlide(View v, float offset) {
        if(sheet.slideListener != null) {
            sheet.slideListener.onSlide(offset);
        }
    }
}
