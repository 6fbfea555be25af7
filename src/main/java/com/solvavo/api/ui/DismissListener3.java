/*
 * On popup dismissal, clears focus from the content view below API 16, then forwards the event to
 * the popup's DismissCallback when one is set.
 */
package com.solvavo.api.ui;

import android.widget.PopupWindow;

import com.solvavo.android.KonyMain;

final class DismissListener3 implements PopupWindow.OnDismissListener 
{
    
     private PopupDialog popup;
    
    DismissListener3(PopupDialog popup)
    {
        this.popup = popup;
    }

     @Override
     public  final void onDismiss()
    {
        if(KonyMain.sdkVersion < 16) 
        {
            popup.getContentView().clearFocus();
        } 
        
         if(popup.dismissCallback != null)
        {
            popup.dismissCallback.onDismissed();
        }

    }
}
