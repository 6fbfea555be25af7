/*
 * Wraps GoogleApiAvailability so script code can check Play services, show resolution dialogs or
 * notifications and request installs or updates, with outcomes posted as LuaTables holding a
 * numeric statusCode. The constructor probes once for the library; if it is absent, the API
 * methods log and return 1007, false or a fixed message, or post statusCode 1007. Asynchronous
 * methods store the caller's Function first; listeners read it back through getCallback when they
 * fire, so a newer call redirects results still pending from an older one. Activity-result
 * handlers are keyed by requestCode and cleared by registering null once a result or cancel
 * arrives.
 */
package app.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

class GooglePlayServiceManager {
    companion object{
        /**
         * Handles the activity result registered by showResolutionDialog: posts statusCode 2001
         * with the returned resultCode, then registers null for the same requestCode; the data
         * intent is not read.
         */
        private fun onResolutionResult(manager: GooglePlayServiceManager, requestCode:Int,resultCode:Int, data: Intent?) {
            val resultTable = LuaTable()
            resultTable.map.put("requestCode", requestCode)
            resultTable.map.put("statusCode", 2001)
            resultTable.map.put("resultCode", resultCode)
            CommonUtil.postTableCallback(resultTable, manager.callback)
            KonyMain.getActContext().registerActivityResultListener(requestCode, null)
        }

        /**
         * Counterpart for raiseErrorResolutionIntent with the same steps, but statusCode 2006
         * marks the result as coming from the resolution intent rather than the dialog.
         */
        private fun onErrorResolutionResult(manager: GooglePlayServiceManager, requestCode:Int,resultCode:Int, data: Intent?) {
            val resultTable = LuaTable ()
            resultTable.map.put("requestCode", requestCode)
            resultTable.map.put("statusCode", 2006)
            resultTable.map.put("resultCode", resultCode)
            CommonUtil.postTableCallback(resultTable, manager.callback)
            KonyMain.getActContext().registerActivityResultListener(requestCode, null)
        }

        /**
         * Passes the task result to the handler; for makeGooglePlayServicesAvailable the result
         * type is Void?, so p1 carries nothing and PlayServicesSuccessListener ignores it.
         */
        private fun notifySuccess(function: Function1<Any?, Unit>, p1: Any?) {
            function.invoke(p1)
        }

        /**
         * Reports a failed makeGooglePlayServicesAvailable task as statusCode 2005; statusMessage
         * is the exception message and may be null.
         */
        private fun onMakeAvailableFailure(manager: GooglePlayServiceManager, exception: Exception) {
            val table = LuaTable()
            table.map.put("statusCode", 2005)
            table.map.put("statusMessage", exception.message)
            CommonUtil.postTableCallback(table, manager.callback)
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call failure")
        }
    }

    /**
     * Callers check available first, because availability is lateinit and stays unset when the
     * constructor caught NoClassDefFoundError.
     */
    private fun getAvailability(): GoogleApiAvailability {
        return availability
    }

    /**
     * Set only by the three asynchronous methods on their library-present path; getCallback on an
     * instance where none of them ran throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: Function

    private lateinit var availability: GoogleApiAvailability

    private var available = false

    init {
        // getInstance throws NoClassDefFoundError when the Play services base classes are not on
        // the classpath; the catch turns that into available = false instead of failing
        // construction.
        available = try{
            availability = GoogleApiAvailability.getInstance()
            true
        }catch (e:NoClassDefFoundError){
            false
        }

    }

    private fun setCallback(function: Function) {
        callback = function
    }

    fun getCallback():Function{
        return callback
    }

    fun isAvailable(): Boolean {
        return available
    }

    /**
     * Only a Double minApkVersion is passed on, truncated by toInt (12451000.0 becomes 12451000,
     * 3.9 becomes 3). Any other value, including null, falls back to the check without a minimum
     * version. The result is the library's ConnectionResult code, or 1007 without the library.
     */
    fun getPlayServicesStatus(minApkVersion: Any?): Int {
        if (available) {
            return if (minApkVersion is Double) {
                getAvailability().isGooglePlayServicesAvailable(KonyMain.getAppContext(), minApkVersion.toInt())
            } else {
                getAvailability().isGooglePlayServicesAvailable(KonyMain.getAppContext())
            }
        }
        KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        return 1007
    }

    /**
     * Delegates to the library's check of whether the code has a user resolution; without the
     * library the answer is false.
     */
    fun isUserResolvableError2(statusCode: Int): Boolean {
        if (available) {
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.isUserResolvableError() api called with statusCode $statusCode")
            return getAvailability().isUserResolvableError(statusCode)
        }
        KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        return false
    }

    /**
     * Stores the callback before the activity check so isActivityMissing can post 2000 to it. A
     * cancelled dialog posts 2002 through ResolutionCancelListener, and a completed resolution
     * posts 2001 through onResolutionResult.
     */
    fun showResolutionDialog(statusCode: Int, requestCode: Int, callback: Function) {
        if (available) {
            setCallback(callback)
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api called with statusCode $statusCode")
            if (isActivityMissing()) {
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog api call not allowed in the background")
                return
            }
            val dialog = getAvailability().getErrorDialog(KonyMain.getActContext(), statusCode, requestCode, ResolutionCancelListener(requestCode, this))
            // getErrorDialog gives null when statusCode has no resolution dialog, such as SUCCESS
            // (0); that case posts 2003 below.
            if (dialog != null) {
                KonyMain.getActContext().registerActivityResultListener(requestCode,ActivityResultListener { requestCode, result_code, data ->
                    onResolutionResult(this, requestCode, result_code, data)
                })
                dialog.show()
                return
            }
            val resultTable = LuaTable()
            resultTable.map.put("requestCode", requestCode)
            resultTable.map.put("statusCode", 2003)
            resultTable.map.put("statusMessage", "Invalid status code")
            CommonUtil.postTableCallback(resultTable, getCallback())
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showResolutionDialog() api failed with invalid status code $statusCode")
            return
        }
        val resultTable = LuaTable()
        resultTable.map.put("requestCode", requestCode)
        resultTable.map.put("statusCode", 1007)
        // Uses the parameter directly: setCallback is skipped on this path, so the stored field
        // may be unset.
        CommonUtil.postTableCallback(resultTable, callback)
        KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        return
    }

    /**
     * Like showResolutionDialog, stores the callback before the activity check. The returned task
     * reports success as 2004 through PlayServicesSuccessListener and failure as 2005 through
     * onMakeAvailableFailure; both read the callback only when the task completes.
     */
    fun makeGooglePlayServicesAvailable2(callback: Function) {
        if (available) {
            setCallback(callback)
            if (isActivityMissing()) {
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call not allowed in the background")
                return
            }
            val task = getAvailability().makeGooglePlayServicesAvailable(KonyMain.getActContext())
            val function = PlayServicesSuccessListener(this)
            val onSuccessListener: OnSuccessListener<Void?> = OnSuccessListener<Void?> {
                notifySuccess(function, it)
            }
            task.addOnSuccessListener(onSuccessListener)
            val onFailureListener: OnFailureListener = OnFailureListener{
                onMakeAvailableFailure(this, it)
            }
            task.addOnFailureListener(onFailureListener)
            return
        }
        val resultTable = LuaTable()
        resultTable.map.put("statusCode", 1007)
        // As in showResolutionDialog, the parameter is used because the field is not set on this
        // path.
        CommonUtil.postTableCallback(resultTable, callback)
        KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        return
    }

    /**
     * Returns true once the library call is made; it does not report whether a notification was
     * actually posted.
     */
    fun showErrorNotification2(statusCode: Int): Boolean {
        if (available) {
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showErrorNotification() api called with statusCode $statusCode")
            getAvailability().showErrorNotification(KonyMain.getAppContext(), statusCode)
            return true
        }
        KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        return false
    }

    /**
     * Returns the library's text for statusCode, or a fixed message when the library is absent;
     * both are plain strings, so callers cannot tell them apart by type.
     */
    fun getStatusString(statusCode:Int): String {
        if (available) {
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.getStatusString() api called with statusCode $statusCode")
            val statusString = getAvailability().getErrorString(statusCode)
            return statusString
        }
        KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        return "GMS base client library is not linked with application"
    }

    /**
     * Builds its own notification in place of the library's default one: statusCode is wrapped in
     * a ConnectionResult to obtain the resolution PendingIntent, which becomes the content intent.
     * Returns true only after notify is called; a null PendingIntent or any exception yields
     * false.
     */
    fun showCustomErrorNotification(statusCode:Int, channelId:String,notificationId:Int,channelImportance:Int,title:String,text:String): Boolean {
        if (available) {
            val context: Context = KonyMain.getAppContext()
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification() api called with statusCode $statusCode")
            try {
                val pendingIntent = getAvailability().getErrorResolutionPendingIntent(context, ConnectionResult(statusCode))
                if (pendingIntent != null) {
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // The channel is created on each call with the fixed name "PlayServicesError";
                    // Android keeps the importance of a channel id that already exists, so
                    // channelImportance only takes effect the first time an id is used.
                    notificationManager.createNotificationChannel(NotificationChannel(channelId,"PlayServicesError",channelImportance))
                    val builder = NotificationCompat.Builder(
                        context, channelId)
                    builder.setContentTitle(title)
                    // If no drawable has the name given by KonyMain.getAppIconName(), getIdentifier
                    // returns 0. An exception raised from that is caught below and false is
                    // returned.
                    builder.setSmallIcon(context.resources.getIdentifier(KonyMain.getAppIconName(), "drawable",context.packageName))
                    builder.setContentText(text)
                    builder.setContentIntent(pendingIntent)
                    notificationManager.notify(notificationId,builder.build())
                    return true
                }
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed due to null PendingIntent")
            }catch (e:Exception){
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.showCustomErrorNotification api call failed with an exception ${e.message}")
            }
            return false
        }
        KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        return false
    }

    /**
     * Starts the library's resolution activity directly instead of showing a dialog, storing the
     * callback before the activity check as the other asynchronous methods do. The outcome arrives
     * as 2006 through onErrorResolutionResult; a null PendingIntent, or an exception from getting
     * or starting it, posts 2007 with a message.
     */
    fun raiseErrorResolutionIntent(statusCode: Int,requestCode: Int,callback:Function){
        if (available) {
            setCallback(callback)
            KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api called with statusCode $statusCode")
            if (isActivityMissing()) {
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent api call not allowed in the background")
                return
            }
            try {
                val pendingIntent:PendingIntent? = getAvailability().getErrorResolutionPendingIntent(KonyMain.getActContext(), statusCode, requestCode)
                if(pendingIntent != null) {
                    KonyMain.getActContext().startIntentSenderForResult(pendingIntent.intentSender,requestCode,null,0,0,0)
                    KonyMain.getActContext().registerActivityResultListener(requestCode,ActivityResultListener { requestCode, result_code, data ->
                        onErrorResolutionResult(this, requestCode, result_code, data)
                    })
                }else{
                    val resultTable = LuaTable()
                    resultTable.map.put("requestCode", requestCode)
                    resultTable.map.put("statusCode", 2007)
                    resultTable.map.put("statusMessage", "PendingIntent is null")
                    CommonUtil.postTableCallback(resultTable, getCallback())
                    KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed due to null PendingIntent")
                }
            }catch (e:Exception){
                val resultTable = LuaTable()
                resultTable.map.put("requestCode", requestCode)
                resultTable.map.put("statusCode", 2007)
                resultTable.map.put("statusMessage", e.message)
                CommonUtil.postTableCallback(resultTable, getCallback())
                KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "kony.gms.raiseGooglePlayErrorResolutionIntent() api call failed with an exception ${e.message}")
            }
        }else {
            val resultTable = LuaTable()
            resultTable.map.put("requestCode", requestCode)
            resultTable.map.put("statusCode", 1007)
            CommonUtil.postTableCallback(resultTable, callback)
            KonyApplication.getInstance().log(2, "KonyGPlayServiceManager", "GMS base client library is not linked with application")
        }
    }

    // Reports status 2000 to the callback when no activity is in the foreground.
    private fun isActivityMissing(): Boolean {
        // getCallback needs setCallback to have run already; each of the three callers invokes
        // this only after setCallback.
        if (KonyMain.getActContext() == null) {
            val ifAppNotValidTbl = LuaTable()
            ifAppNotValidTbl.map.put("statusCode", 2000)
            CommonUtil.postTableCallback(ifAppNotValidTbl, getCallback())
            return true
        }
        return false
    }
}
