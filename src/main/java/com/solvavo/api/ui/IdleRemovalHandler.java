/*
 * Runs once when the message queue goes idle. It removes the popup's pre-draw listener from the
 * anchor's view tree and clears preDrawPending, and returning false unregisters the handler.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;

final class IdleRemovalHandler implements MessageQueue.IdleHandler 
{
    
     private PreDrawListener owner;
    
     IdleRemovalHandler(PreDrawListener preDrawListener)
    {
        owner = preDrawListener;
    }

     @Override
     public final boolean queueIdle()
    {
        if(owner.popup.anchorView != null)
        {
            owner.popup.anchorView.getViewTreeObserver().removeOnPreDrawListener(owner.popup.preDrawListener);                
        }
        owner.popup.preDrawPending = false;
        return false;
    }

   
};
