/*
 * Stand-in for Firebase Installations, whose installation ids live on Google's servers, which are
 * not here: deleting the app's installation succeeds at once.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<Void> delete() {
        // Completes at once and contacts no server, unlike Firebase's delete, which removes the
        // installation on Firebase's servers.
        return Tasks.forResult(null);
    }
}
