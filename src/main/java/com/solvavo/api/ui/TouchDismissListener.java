/*
 * Dismisses the popup when a touch lands outside it. A down event outside the popup's set width
 * and height, or an ACTION_OUTSIDE event, dismisses unless outsideTouchBlocked is set, and either
 * event is consumed.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solvavo.android.KonyMain;

 final class TouchDismissListener implements View.OnTouchListener 
{
    
     private  PopupDialog popup;
    
     TouchDismissListener(PopupDialog popup)
    {
        this.popup = popup;
    }

     @Override
     public final boolean onTouch(View v, MotionEvent event) {
        final int xOffset = (int) event.getX();
        final int yOffset = (int) event.getY();
        KonyMain.notifyUserInteraction();
        if (event.getAction() == MotionEvent.ACTION_DOWN && 
                ((xOffset < 0 || xOffset >= popup.getWidth() || yOffset < 0 || yOffset >= popup.getHeight()))) 
        {
            if(!popup.outsideTouchBlocked) 
            {
                KonyMain.getActContext().prepareForDismiss();
                popup.dismiss();
            }
            return true;
        } 
        else if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
        {
            if(!popup.outsideTouchBlocked)
            { 
                KonyMain.getActContext().prepareForDismiss();
                popup.dismiss();
            }
            return true;
        }
	    // Other events return false so the touched view still handles them; user interaction has
	    // already been reported for every event.
	    return false;			
    }
    
    
}
