/*
 * Each method starts one SafetyNet task on a client made from the app context and returns at once.
 * The result arrives later through post, which wraps the callback and its values in a Message for
 * KonyMain's main handler, with the values stored as key0, key1 and so on. Failures go through
 * fail, which logs the API name and posts (status code, message).
 */
package app.media;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The SafetyNet checks that scripts ask for (voltmx.safetynet): the device's attestation and
 * Verify Apps (whether it is on, turning it on, the harmful apps it has found), each on SafetyNet's
 * client. Its answer goes to the success callback; a failure goes to the failure callback as
 * (status code, message), the status being that of Play services.
 */
public final class SafetyNetHelper {
    private static final String TAG = "SafetyNetHelper";

    /** The success callback gets the attestation's signed result (a JWS). */
    public void attest(String apiKey, String nonce, final Function success, final Function failure) {
        // The nonce string is sent as its UTF-8 bytes, and the API key goes with it to the
        // attestation request.
        client().attest(nonce.getBytes(StandardCharsets.UTF_8), apiKey)
                .addOnSuccessListener(response -> post(success, response.getJwsResult()))
                .addOnFailureListener(e -> fail(failure, "attest", e));
    }

    /** The success callback gets whether Verify Apps is on. */
    public void isVerifyAppsEnabled(final Function success, final Function failure) {
        client().isVerifyAppsEnabled()
                .addOnSuccessListener(response -> post(success, response.isVerifyAppsEnabled()))
                .addOnFailureListener(e -> fail(failure, "isVerifyAppsEnabled", e));
    }

    /** Asks the user to turn Verify Apps on; the success callback gets whether it is on. */
    public void enableVerifyApps(final Function success, final Function failure) {
        client().enableVerifyApps()
                .addOnSuccessListener(response -> post(success, response.isVerifyAppsEnabled()))
                .addOnFailureListener(e -> fail(failure, "enableVerifyApps", e));
    }

    /**
     * The success callback gets the harmful apps, each as {apkPackageName, apkSha256 (Base64),
     * apkCategory}.
     */
    public void listHarmfulApps(final Function success, final Function failure) {
        client().listHarmfulApps().addOnSuccessListener(response -> {
            LuaTable apps = new LuaTable();
            for (HarmfulAppsData app : response.getHarmfulAppsList()) {
                LuaTable entry = new LuaTable();
                entry.setTable("apkPackageName", app.apkPackageName);
                // The raw digest bytes become Base64 without line breaks, so the script gets one
                // plain string per app.
                entry.setTable("apkSha256", Base64.encodeToString(app.apkSha256, Base64.NO_WRAP));
                entry.setTable("apkCategory", app.apkCategory);
                // Apps keep the order of the response's list.
                apps.add(entry);
            }
            post(success, apps);
        }).addOnFailureListener(e -> fail(failure, "listHarmfulApps", e));
    }

    private static SafetyNetClient client() {
        // A new client is fetched for every call; nothing is cached between requests.
        return SafetyNet.getClient(KonyMain.getAppContext());
    }

    private static void fail(Function failure, String api, Exception e) {
        // Only an ApiException carries a Play services status; any other exception is reported
        // with -1.
        int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
        KonyApplication.getLogger().log(2, TAG, "voltmx.safetynet." + api + " failed: " + e.getMessage());
        post(failure, statusCode, e.getMessage());
    }

    /** Runs the callback on the VM thread with the values as its arguments. */
    private static void post(Function callback, Object... values) {
        // A null callback drops the result without a trace, for success and failure alike.
        if (callback == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle data = new Bundle();
        for (int i = 0; i < values.length; i++) {
            // Each value must be Serializable or this cast throws ClassCastException; the argument
            // order follows the key index.
            data.putSerializable("key" + i, (Serializable) values[i]);
        }
        message.setData(data);
        // sendMessage queues the message, so the callback runs after this method returns and never
        // inside the SafetyNet listener.
        KonyMain.getMainHandler().sendMessage(message);
    }
}
