/*
 * Starts a live camera barcode scan and turns each scanned barcode into a vibration, a beep and an
 * asynchronous callback. scan stores the callback, launches LivePreviewActivity with the mode flag
 * and overlay title as extras, and hands this instance to that activity. The setters affect only
 * scans started after them, because scan copies their values into the intent.
 */
package com.ixtebex.wspgooglescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.ixtebex.wspgooglescanner.java.LivePreviewActivity;

public class WSPGoogleScanner extends Activity {

    private Function successCallback;

    /**
     * The defaults match what setIsScanningSupply(true) would set.
     */
    private boolean isScanningSupply = true;
    private String overlayTitle = "Supply scan";

    private ToneGenerator toneGen1;

    public void scan(Function arg) {
        successCallback = arg;

        Context context = KonyMain.getActivityContext();
        Intent intent = new Intent(context, LivePreviewActivity.class);
        intent.putExtra("isScanningSupply", isScanningSupply);
        intent.putExtra("overlayTitle", overlayTitle);
        context.startActivity(intent);

        LivePreviewActivity.updateActivity(this);
    }

    public void disableSymbology(int arg) {
    }

    public void enableSymbology(int arg) {
    }

    public void handleBarcode(String barcode) {
        try {
            // Prefers the application context and falls back to the activity context when that is
            // null.
            Vibrator vibrator = (Vibrator) (KonyMain.getAppContext() != null ? KonyMain.getAppContext() : KonyMain.getActivityContext()).getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

            // Created on the first barcode and reused for every later one.
            if (toneGen1 == null) {
                toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            }
            toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP, 150);

            Object args[] = { barcode };
            // If scan never ran, successCallback is null, and the exception this throws is caught
            // below and only logged.
            successCallback.executeAsync(args);
        }
        catch (Exception e) {
            Log.d("Barcode scanning", "Failed when calling onSuccess: " + e.getMessage());
        }
    }

    public void setIsScanningSupply(boolean isScanningSupply) {
        this.isScanningSupply = isScanningSupply;

        if (isScanningSupply) {
            overlayTitle = "Supply scan";
        } else {
            overlayTitle = "Return scan";
        }
    }

    /**
     * Overrides the title chosen by setIsScanningSupply; a later call to that setter replaces this
     * title again.
     */
    public void setOverlayTitle(String title) {
        overlayTitle = title;
    }

}
