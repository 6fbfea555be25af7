/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, whose tokens come from Google's
 * servers, which are not here. It takes the place of the library's entry class for the calls the
 * app makes: getToken hands out a token made on the device, the same one until deleteToken drops
 * it. Messages themselves reach the app's FirebaseMessagingService as on a device.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // The token is a random UUID made on the device, unlike Firebase, whose tokens are
            // issued by its servers and work for sending messages.
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
