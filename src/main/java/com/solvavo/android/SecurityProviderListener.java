/*
 * Receives the result of the asynchronous security provider update that init requests when
 * patchSecurityProvider has any value other than sync. Success sets securityPatched; failure only
 * logs the Google Play services code and leaves the flag false.
 */
package com.solvavo.android;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

final class SecurityProviderListener implements ProviderInstaller.ProviderInstallListener {
    private StartupInitializer startup;

    SecurityProviderListener(StartupInitializer startup) {
        this.startup = startup;
    }

    @Override
    public final void onProviderInstalled() {
        StartupInitializer.securityPatched = true;
        KonyApplication.getLogger().log(4, StartupInitializer.TAG, "Async Patching Security Provider  Success ");
    }

    @Override
    public final void onProviderInstallFailed(int gmsCode, Intent intent) {
        KonyApplication.getLogger().log(4, StartupInitializer.TAG, " Async Patching Security Provider failed with gmsCode::" + gmsCode);
    }
}
