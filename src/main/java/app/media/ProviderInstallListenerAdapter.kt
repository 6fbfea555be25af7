/*
 * Adapts the Play services provider-install listener to static handlers on
 * SecurityProviderInstaller. Each callback carries the installer this adapter was built with, so
 * every result reaches the installer that asked.
 */
package app.media

import android.content.Intent
import com.google.android.gms.security.ProviderInstaller

/**
 * Passes the outcome of an asynchronous security provider install on to the installer that
 * started it.
 */
class ProviderInstallListenerAdapter(private val reference: SecurityProviderInstaller) :
    ProviderInstaller.ProviderInstallListener {

    override fun onProviderInstalled() {
        SecurityProviderInstaller.onProviderInstalled(reference)
    }

    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
        // The intent may be null; it is passed on unchanged.
        SecurityProviderInstaller.onProviderInstallFailed(reference, errorCode, intent)
    }
}
