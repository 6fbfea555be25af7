package com.ixtebex.bocagenttesting.WSPToast;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.solvavo.android.KonyMain;

/**
 * Public interface to Kony 'Plugin' supporting the Android Toast functionality
 * outlined here: http://developer.android.com/reference/android/widget/Toast.html
 */
public class WSPToast extends Application {

    public static void makeText( String text, int iDuration ) {

        // Returns without showing anything when no app context is available or toast creation
        // failed.
        Toast toast = WSPToast.createToastWithTextForDuration( text, iDuration );
        if( toast != null ) {
            toast.show();
        }
    }

    /**
     * Shows a toast whose view background is set from the given red, green and blue values; alpha is not applied.
     */
    public static void makeText( String text, int iDuration, float dRed, float dGreen, float dBlue, float dAlpha ) {

        Toast toast = WSPToast.createToastWithTextForDuration( text, iDuration );
        if( toast != null ) {

            try {

                // Values are rounded, not clamped; Color.rgb packs each into 8 bits, so inputs are
                // expected in 0 to 255.
                int iRed = (int)Math.round( dRed );
                int iGreen = (int)Math.round( dGreen );
                int iBlue = (int)Math.round( dBlue );

                int color = Color.rgb( iRed, iGreen, iBlue );
                // From API 30 a text toast has no view: it gets one showing its text, to colour.
                if( toast.getView() == null ) {
                    TextView view = new TextView( KonyMain.getAppContext() );
                    view.setText( text );
                    toast.setView( view );
                }
                // Any failure here is logged and the toast is still shown with its default
                // background.
                toast.getView().setBackgroundColor( color );
            } catch( Exception e ) {

                Log.e( "WSPToast", "An exception was thrown in WSPToast::makeText while attempting to modify the created Toast view", e );
            }
            toast.show();
        }
    }

    /**
     * Durations above 3 map to a long toast, everything else to a short one.
     */
    private static Toast createToastWithTextForDuration( String text, int iDuration ) {

        Toast toast = null;

        try {

            Context context = KonyMain.getAppContext();
            if( context != null ) {

                // Example: a duration of 3 gives LENGTH_SHORT and 4 gives LENGTH_LONG; the value
                // is not a time.
                toast = Toast.makeText( context, text, ( iDuration > 3 ) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT );
            }
        } catch( Exception e ) {

            Log.e( "WSPToast", "An exception was thrown in WSPToast::createToastWithTextForDuration for text: " + text + " .. and duration: " + String.valueOf( iDuration ), e );
            // A null return tells both callers to skip showing the toast.
            toast = null;
        }

        return toast;
    }
}
