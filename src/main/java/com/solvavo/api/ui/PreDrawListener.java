/*
 * Before each draw, resizes the popup from the display width and refreshes its position. It then
 * queues one IdleRemovalHandler, guarded by preDrawPending, to detach this listener, and returns
 * true so drawing proceeds.
 */
package com.solvavo.api.ui;

import android.os.Looper;
import android.view.ViewTreeObserver;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    
     final PopupDialog popup;
    
     PreDrawListener(PopupDialog popup)
    {
        this.popup = popup;
    }

     @Override
     public final boolean onPreDraw()
    {
        popup.updateWidth();
        popup.refresh();
        if(popup.preDrawPending) return true;
        // detach this listener once the message queue goes idle
        Looper.myQueue().addIdleHandler(new IdleRemovalHandler(this));
        popup.preDrawPending = true;
        return true;
    }
};
