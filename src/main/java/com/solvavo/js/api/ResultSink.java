/*
 * Backs two phone calls that both finish outside the call itself. retrieveSMS registers an SMS
 * Retriever receiver once on the app context, along with a lifecycle listener that forwards
 * resumes and activity results to SMSManager, and then starts SMSManager's listener with the
 * script's arguments. openMediaGallery checks its callback, then on the main thread registers a
 * result listener under request code 2500 and starts the system picker. Every path of the pick
 * ends in one MediaResultForwarder.onResult call with success, Uri, message and code.
 */
package com.solvavo.js.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.MediaStore;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.sms.SMSBroadcastReceiver;
import com.solvavo.api.sms.SMSManager;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * The phone namespace: reads an OTP from an incoming SMS (retrieveSMS, through SMSManager and the
 * SMS Retriever API) and picks media from the gallery (openMediaGallery, reported through
 * MediaResultForwarder).
 */
public final class ResultSink extends JSLibrary {
    private static final String TAG = "JSPhoneLib";

    /** The request code of the gallery pick. */
    private static final int MEDIA_PICK_REQUEST_CODE = 2500;
    /** The error codes the pick callback gets; 0 on success. */
    private static final int MEDIA_PICK_CANCELLED = 1;
    private static final int MEDIA_PICK_UNAVAILABLE = 2;

    private static final String[] methods = new String[]{"retrieveSMS", "openMediaGallery"};

    /** Registered on the first retrieveSMS, and kept while the app runs. */
    private SMSBroadcastReceiver smsReceiver;

    @Override
    public String[] getMethods() {
        return methods;
    }

    @Override
    public String getNameSpace() {
        return "voltmx.phone";
    }

    @Override
    public Object[] execute(String methodName, Object[] args) {
        KonyApplication.getLogger().log(1, TAG, " ENTER kony.phone." + methodName);
        String name = methodName.intern();
        if (name == "retrieveSMS") {
            // Registration comes before the listener starts, so a retrieved SMS has a receiver to
            // land in.
            registerSmsReceiver();
            SMSManager.getInstance().startSMSListener(args);
        } else if (name == "openMediaGallery") {
            openMediaGallery(args);
        }
        KonyApplication.getLogger().log(1, TAG, " EXIT kony.phone." + methodName);
        return null;
    }

    /**
     * The SMS Retriever hands a received SMS over as a broadcast that only Play services may send;
     * the user-consent dialog's result comes back to the activity, and a dialog that waited for
     * the app to come to the foreground is shown once it resumes.
     */
    private synchronized void registerSmsReceiver() {
        // The method is synchronized, so two concurrent first calls register only one receiver and
        // one lifecycle listener.
        if (smsReceiver != null) {
            return;
        }
        // The app context is used rather than the activity, so the receiver stays registered
        // across activity changes.
        Context context = KonyMain.getAppContext();
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // From API 33, registerReceiver takes an export flag, and this broadcast comes from
        // outside the app, so the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(smsReceiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
        ActivityLifeCycleDispatcher.addActivityLifeCycleListener(new KonyActivityLifeCycleListener() {
            @Override
            public void onResume() {
                SMSManager.getInstance().triggerPendingConsentDialogs();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                SMSManager.getInstance().onUserConsentResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * openMediaGallery(callback): the user picks an image from the gallery; the callback gets the
     * picked image as a RawBytes (nil on failure), an error code and an error message.
     */
    private void openMediaGallery(Object[] args) {
        // No argument or nil throws 100; a value that is not a function throws 101.
        if (args == null || args.length == 0 || args[0] == null || args[0] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Invalid number of arguments to API kony.phone.openMediaGallery()");
        }
        if (!(args[0] instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid type of arguments to API kony.phone.openMediaGallery()");
        }
        final MediaResultForwarder forwarder = new MediaResultForwarder(this, (Function) args[0]);
        // Registering the listener and starting the activity both happen on the main thread, and
        // the script's call returns without waiting for the gallery.
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain activity = KonyMain.getActContext();
                if (activity == null) {
                    forwarder.onResult(false, null, "No activity to pick media from", MEDIA_PICK_UNAVAILABLE);
                    return;
                }
                // Registered before the picker starts, so the result cannot arrive before a
                // listener is there.
                activity.registerActivityResultListener(MEDIA_PICK_REQUEST_CODE, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only RESULT_OK with a Uri counts as success; an OK result with no data
                        // and a cancelled pick both report code 1.
                        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                            forwarder.onResult(true, data.getData(), null, 0);
                        } else {
                            forwarder.onResult(false, null, "Media selection cancelled", MEDIA_PICK_CANCELLED);
                        }
                    }
                });
                try {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            MEDIA_PICK_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    // The picker never started, so the listener set just above is replaced by null
                    // before code 2 is reported.
                    activity.registerActivityResultListener(MEDIA_PICK_REQUEST_CODE, null);
                    forwarder.onResult(false, null, "No gallery to pick media from", MEDIA_PICK_UNAVAILABLE);
                }
            }
        });
    }
}
