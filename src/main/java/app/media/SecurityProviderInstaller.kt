/*
 * Installs or updates the platform security provider through the Play services ProviderInstaller
 * and reports the outcome to script callbacks as status tables. installSecurityProvider installs
 * on the calling thread and posts one status right away. installSecurityProviderAsync stores the
 * status callback, starts the asynchronous installer on the main thread and later reports through
 * onProviderInstalled or onProviderInstallFailed, using the instance given to the listener
 * adapter. For a user-resolvable error, the Play services error dialog can be shown; its result
 * arrives through onActivityResult as 1001 and a cancel arrives as 1002, both for
 * updateDialogListener. The instance fields set by the install calls are read by these later
 * callbacks.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

class SecurityProviderInstaller :
    ActivityResultListener {

    /**
     * Set only by the async entry point. The async outcome methods post to it, so they report
     * nothing if installSecurityProviderAsync was never called on this instance.
     */
    private var statusCallback: Function? = null
    private var updateDialogCallback: Function? = null
    /**
     * Overwritten only when the config converts to a non-null Boolean, so a value from an earlier
     * call on this instance carries over; it starts out false.
     */
    private var showUpdateDialog: Boolean = false

    fun installSecurityProviderAsync(config: LuaTable) {// statusCallback, showUpdateDialog, updateDialogListener
        val callback = config.getTable("statusCallback")
        if (callback !is Function) {
            throw LuaError(
                101,
                "Error",
                "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProviderAsync"
            )
        }
        statusCallback = callback
        val showUpdateDialog = config.getTable("showUpdateDialog")
        val upDaeBool = CommonUtil.toBoolean(showUpdateDialog)
        if (upDaeBool != null) {
            this.showUpdateDialog = upDaeBool as Boolean
        }
        val updateCallback = config.getTable("updateDialogListener")
        // When this config has no listener, updateDialogCallback keeps any listener set by an
        // earlier call on this instance.
        if (updateCallback is Function) {
            this.updateDialogCallback = updateCallback
        } else {
            KonyApplication.getLogger().log(
                3,
                LOG_TAG,
                " dialogRequestCallback not provided "
            )
        }
        // The installer call is posted to the main thread instead of running on the caller's
        // thread. The callback local is passed along so that start-up failures reach the same
        // Function.
        KonyMain.runOnMainThread(Runnable {
            runAsyncInstall(
                this@SecurityProviderInstaller,
                callback
            )
        })
    }

    fun installSecurityProvider(config: LuaTable) {// statusCallback, showUpdateDialog, updateDialogListener
        val callback = config.getTable("statusCallback")
        if (callback !is Function) {
            throw LuaError(
                101,
                "Error",
                "Invalid API KEY parameter 'statuscallback' for kony.gms.installSecurityProvider"
            )
        }

        val showUpdateDialog = config.getTable("showUpdateDialog")
        val upDaeBool = CommonUtil.toBoolean(showUpdateDialog)
        if (upDaeBool != null) {
            this.showUpdateDialog = upDaeBool as Boolean
        }
        val updateCallback = config.getTable("updateDialogListener")
        if (updateCallback is Function) {
            this.updateDialogCallback = updateCallback
        } else {
            KonyApplication.getLogger().log(
                3,
                LOG_TAG,
                " dialogRequestCallback not provided "
            )
        }

        // These defaults stay in place when the GMS classes are missing or any other exception
        // occurs, so those cases report status 1007 with GMSErrorCode 1.
        var statusCode = 1007
        var gmsErrorCode = 1
        try {
            ProviderInstaller.installIfNeeded(KonyApplication.getAppContext())
            providerInstalled = true
            statusCode = 1006
            gmsErrorCode = 0
        } catch (e: GooglePlayServicesNotAvailableException) {
            gmsErrorCode = e.errorCode
            statusCode = 1004
        } catch (e: GooglePlayServicesRepairableException) {
            // A repairable error is first checked for an update in progress, which gives 1005 with
            // SERVICE_UPDATING. Otherwise the result is 1003, and any dialog is shown before the
            // status callback is posted.
            gmsErrorCode = e.connectionStatusCode
            // checking the very special scenario when play services is updating
            if (isPlayServicesUpdating()) {
                gmsErrorCode = ConnectionResult.SERVICE_UPDATING
                statusCode = 1005
            } else {
                // show the update dialog if flag is set
                if (this.showUpdateDialog) {
                    showErrorDialog(gmsErrorCode)
                }
                statusCode = 1003
            }
        } catch (e: NoClassDefFoundError) {
            KonyApplication.getLogger().log(
                2,
                LOG_TAG," GMS library is not available :" + e.message
            )
        } catch (e : Exception){

        }
        sendCallback(callback, gmsErrorCode, statusCode)
    }


    private fun showErrorDialog(gmsErrorCode: Int) {
        val context = KonyMain.getActContext() as Context?
        if (context != null) {
            val googleApiAvailability =
                GoogleApiAvailability.getInstance()
            val requestCode: Int
            // The count and the code come from one locked step shared by all instances: the first
            // open dialog uses 1700 and a concurrent second one uses 1701.
            synchronized(SecurityProviderInstaller) {
                pendingRequests++
                requestCode = 1699 + pendingRequests
            }

            (context as KonyMain).registerActivityResultListener(requestCode, this)

            // The dialog's action returns through onActivityResult under the code registered
            // above, while a cancel calls onErrorDialogDismissed; when getErrorDialog returns
            // null, nothing is shown.
            val errorDialog = googleApiAvailability.getErrorDialog(
                context as Activity,
                gmsErrorCode,
                requestCode,
                DialogInterface.OnCancelListener { di ->
                    onErrorDialogDismissed(
                        this@SecurityProviderInstaller,
                        gmsErrorCode,
                        di
                    )
                })

            if (errorDialog != null)
                errorDialog.show()
        } else {
            // Without an activity, the dialog listener gets status 1009, and sendCallback leaves
            // showUpdateDialog out of the table for that status.
            KonyApplication.getLogger().log(
                0,
                LOG_TAG,
                "context not available , unable to show security provider update request "
            )
            sendCallback(updateDialogCallback, gmsErrorCode, 1009)
        }
    }

    private fun sendInstallStatus(gmsErrorCode: Int, statusCode: Int) {
        // The code is taken from the current count before it drops: with one dialog open the count
        // is 1, so 1700 is cleared and the count becomes 0.
        val context = (KonyMain.getActContext() as Context?)
        if (context != null) {
            (context as KonyMain).registerActivityResultListener(1699 + pendingRequests, null)
        }
        synchronized(SecurityProviderInstaller) {
            pendingRequests--
        }
        updateDialogCallback?.let {
            // A dialog result (1001) posts only statusCode. A cancel (1002) goes through
            // sendCallback with GMSErrorCode and without showUpdateDialog.
            if (statusCode == 1001) {
                val statusTable = LuaTable()
                statusTable.setTable("statusCode", statusCode)
                CommonUtil.postTableCallback(statusTable, updateDialogCallback as Function)
            } else {
                sendCallback(it, gmsErrorCode, statusCode)
            }
        }
    }

     override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Status 1001 makes sendInstallStatus post statusCode alone, so resultCode does not reach
        // the script.
        sendInstallStatus(resultCode, 1001)
    }

    /**
     * A null callback is ignored; statuses 1002 and 1009 leave showUpdateDialog out of the table.
     */
    private fun sendCallback(callback: Any?, gmsErrorCode: Int, statusCode: Int) {
        if (callback != null) {
            val statusTable = LuaTable()
            statusTable.setTable("statusCode", statusCode)
            statusTable.setTable("GMSErrorCode", gmsErrorCode)
            if (statusCode != 1002 && statusCode != 1009)
                statusTable.setTable("showUpdateDialog", showUpdateDialog)
            CommonUtil.postTableCallback(statusTable, callback as Function)
        }
    }

    companion object {

        private const val LOG_TAG = "ProviderInstaller"
        /**
         * Number of open error dialogs across all instances, changed under the companion lock; it
         * offsets dialog request codes from 1699.
         */
        private var pendingRequests = 0
        /**
         * Set by a successful sync or async install and never cleared here, so isProviderInstalled
         * stays true afterwards.
         */
        private var providerInstalled = false

        @JvmStatic
        fun isProviderInstalled() : Boolean{
            return providerInstalled
        }

        /**
         * Only failures to start the install are handled here, each reported as 1007 with
         * GMSErrorCode 1; the real outcome arrives through the listener adapter.
         */
        private fun runAsyncInstall(reference: SecurityProviderInstaller, callback: Any?) {
            var gmsErrorCode: Int
            try {
                ProviderInstaller.installIfNeededAsync(
                    KonyApplication.getAppContext(),
                    ProviderInstallListenerAdapter(reference))
            } catch (e: NoClassDefFoundError) {
                gmsErrorCode = 1
                KonyApplication.getLogger().log(
                    2,
                    LOG_TAG," GMS library is not available :" + e.message)
                reference.sendCallback(callback, gmsErrorCode, 1007)
            } catch (e: Exception) {
                gmsErrorCode = 1
                reference.sendCallback(callback, gmsErrorCode, 1007)
            }
        }

        private fun onErrorDialogDismissed(
            reference: SecurityProviderInstaller,
            gmsErrorCode: Int,
            dialog: DialogInterface
        ) {
            reference.sendInstallStatus(gmsErrorCode, 1002)
        }

        /**
         * True when Play services reports SERVICE_UPDATING at the moment of the call; this tells
         * an update in progress apart from a resolvable error.
         */
        private fun isPlayServicesUpdating() =
            ConnectionResult.SERVICE_UPDATING == GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(KonyApplication.getAppContext())


        /**
         * Reports status 1006 with GMSErrorCode 0 to the stored statusCallback.
         */
        @JvmStatic
        fun onProviderInstalled(reference: SecurityProviderInstaller){
           providerInstalled = true
            KonyApplication.getLogger().log(
                1, LOG_TAG," onProviderInstalled success callback ")
            reference.sendCallback(reference.statusCallback, 0, 1006)
        }

        @JvmStatic
        fun onProviderInstallFailed(reference: SecurityProviderInstaller,errorCode: Int, intent: Intent?) {

            // An update in progress gives 1005, a user-resolvable code gives 1003 followed by the
            // dialog if enabled, and anything else gives 1004. Here the status is posted before
            // the dialog, the reverse of the synchronous path.
            KonyApplication.getLogger().log(
                1, LOG_TAG," onProviderInstallFailed eroor code :: "+ errorCode)
            // when play services is in mid of updation
            if (isPlayServicesUpdating()) {
                reference.sendCallback(
                    reference.statusCallback,
                    ConnectionResult.SERVICE_UPDATING,
                    1005
                )
            } else if (GoogleApiAvailability.getInstance()
                    .isUserResolvableError(errorCode)
            ) {
                reference.sendCallback(
                    reference.statusCallback,
                    errorCode,
                    1003
                )
                if(reference.showUpdateDialog) {
                    reference.showErrorDialog(errorCode)
                }
            } else {
                reference.sendCallback(reference.statusCallback,errorCode, 1004)
            }

        }
    }
}
