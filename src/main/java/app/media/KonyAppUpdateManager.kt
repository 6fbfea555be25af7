/*
 * Connects script calls, each passing a Lua table with a statusCallback function, to the Google
 * Play In-App Update API and reports every outcome to that function as a table with a numeric
 * statusCode. Every entry point except unregisterAppUpdateListener first checks arguments[0], then
 * runs its precondition checks, each of which posts an error table and ends the call. The
 * companion object's single AppUpdateManager returns Play tasks whose listeners run after the
 * public method has returned. Those listeners turn Play constants into codes through the companion
 * maps and post results with CommonUtil.postTableCallback. Task failures go through
 * sendErrorResult.
 */
package app.media

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallException
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.js.api.PhoneInfoLib
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.util.Vector

class KonyAppUpdateManager : KonyActivityLifeCycleListener() {

    /**
     * @api reason : calls GooglePlay In-App Update library to retreive the information about
     *               update available for the installed application
     * @params
     * arguments[0] : InputParam table
     * input table is a lua key-value table.
     *         statusCallback      : function receiving the update information table
     */
    @Synchronized
    fun checkForAppUpdate(arguments: Array<Any?>) {
        // Only arguments[0] is read, and any further arguments are ignored. An empty array or a
        // non-table first argument throws the LuaError below, and a table without a Function under
        // statusCallback throws the "mandatory" LuaError.
        if (arguments.isNotEmpty() && arguments[0] is LuaTable) {
            val inputTable = arguments[0] as LuaTable
            (inputTable.getTable("statusCallback") as? Function)?.let { callbackfn ->
                if (reportNoNetwork(callbackfn) || reportPlayServicesError(callbackfn))
                    // This return leaves checkForAppUpdate itself, because let is inline. The ||
                    // short-circuits, so with no network the Play services check is skipped and
                    // the callback gets exactly one error table.
                    return

                // Reading appUpdateInfo only starts a task. The result table is built later in the
                // success listener, and a failure is reported as 5031 by sendErrorResult.
                val appUpdateInfoTask = appUpdateManager.appUpdateInfo
                appUpdateInfoTask.addOnSuccessListener { appInfo: AppUpdateInfo ->
                    val typeVector = Vector<Int>(2)
                    if (appInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        typeVector.add(5025)
                    }
                    if (appInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        typeVector.add(5026)
                    }

                    val resultTable = LuaTable().apply {
                        // 5033 marks a successful info query, whatever the availability turns out
                        // to be. The availability itself is reported separately under
                        // updateAvailabilityStatus.
                        setTable("statusCode", 5033)
                        // The map yields 5027, 5028, 5029 or 5030. An availability value missing
                        // from availabilityCodes makes the lookup return null, which is stored as
                        // is.
                        setTable("updateAvailabilityStatus",
                                availabilityCodes[appInfo.updateAvailability()])
                        setTable("updateTypesAllowed", typeVector)
                        setTable("updateVersionCode", appInfo.availableVersionCode())
                        setTable("stalenessDays", appInfo.clientVersionStalenessDays())
                        setTable("updatePriority", appInfo.updatePriority())
                        setTable("totalBytes", appInfo.totalBytesToDownload())
                        setTable("bytesDownloaded", appInfo.bytesDownloaded())
                        // The value is looked up in installStatusCodes, for example DOWNLOADING
                        // gives 5016. An install status absent from that map gives null.
                        setTable("installStatus",
                                installStatusCodes[appInfo.installStatus()])
                        setTable("packageName", appInfo.packageName())
                    }
                    CommonUtil.postTableCallback(resultTable, callbackfn)
                }.addOnFailureListener { exception ->
                    sendErrorResult(exception, callbackfn)
                }

            } ?: throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                    "Invalid mandatory arguments for kony.application.checkForAppUpdate()")
        } else {
            throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                    "Invalid arguments for kony.application.checkForAppUpdate()")
        }
    }

    /**
     * @api reason    : Updates the application to the latest available version
     * @params
     * arguments[0] : table
     *         statusCallback      : function receiving the update status
     *         updateType          : 5026 requests an immediate update, any other value a flexible one
     */
    @Synchronized
    fun requestForAppUpdate(arguments: Array<Any?>) {
        // The argument rules are the same as in checkForAppUpdate: a bad first argument or a
        // missing statusCallback function throws LuaError instead of calling back.
        if (arguments.isNotEmpty() && arguments[0] is LuaTable) {
            val inputTable = arguments[0] as LuaTable
            (inputTable.getTable("statusCallback") as? Function)?.let { callbackFunction ->
                if (reportNoNetwork(callbackFunction) || reportPlayServicesError(callbackFunction))
                    return

                // This check needs a foreground activity before any Play query is made. Without
                // one the caller gets statusCode 5023 and the call is logged as not allowed in the
                // background.
                if(KonyMain.getActContext() == null) {
                    val result = LuaTable().apply {
                        setTable("statusCode", 5023)
                    }
                    CommonUtil.postTableCallback(result, callbackFunction)
                    KonyApplication.getInstance().log(0, KonyAppUpdateManager::class.java.simpleName,
                            "requestForAppUpdate() not allowed in background")
                    return
                }

                val selectedType = CommonUtil.convertToType(inputTable.getTable("updateType"), 1)
                // updateType is read with CommonUtil.convertToType as a number (type 1), then cast
                // to Double; only a value whose integer part is 5026 selects IMMEDIATE, so a missing
                // key or any other number falls through to FLEXIBLE.
                val updateType = if ((selectedType as Double?)?.toInt() == 5026)
                    AppUpdateType.IMMEDIATE
                else AppUpdateType.FLEXIBLE


                // All branches below post exactly one result table, or hand the failure to
                // sendErrorResult. Which one depends on the reported availability and on whether
                // the chosen updateType is allowed.
                val appUpdateInfoTask = appUpdateManager.appUpdateInfo
                appUpdateInfoTask.addOnSuccessListener { appInfo: AppUpdateInfo ->
                    val updateStatus = appInfo.updateAvailability()
                    KonyApplication.getInstance().log(1, KonyAppUpdateManager::class.java.simpleName,
                            "updateAvailability : $updateStatus")
                    // Cases: UPDATE_AVAILABLE or DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS with an
                    // allowed type starts the flow. DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS with a
                    // disallowed type gives 5029, and UPDATE_AVAILABLE with a disallowed type
                    // gives 5024. UPDATE_NOT_AVAILABLE gives 5028 and UNKNOWN gives 5030. Any
                    // other value also gives 5030 and an error log.
                    when (updateStatus) {
                        // An update already in progress follows the same path as a new one, so it
                        // goes through startUpdateFlow again whenever the requested type is
                        // allowed.
                        UpdateAvailability.UPDATE_AVAILABLE, UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                            if (appInfo.isUpdateTypeAllowed(updateType)) {
                                // The activity is read again here because the info task completes
                                // later; without one at that point the caller gets 5023, as above.
                                val activity = KonyMain.getActContext() as? Activity
                                if (activity == null) {
                                    val result = LuaTable().apply {
                                        setTable("statusCode", 5023)
                                    }
                                    CommonUtil.postTableCallback(result, callbackFunction)
                                    return@addOnSuccessListener
                                }
                                // The flow's task yields an activity result code, which
                                // resultCodes maps: RESULT_OK to 5021, RESULT_CANCELED to 5020 and
                                // RESULT_IN_APP_UPDATE_FAILED to 5022. A code outside the map
                                // posts a null statusCode.
                                appUpdateManager.startUpdateFlow(appInfo,
                                        activity,
                                        AppUpdateOptions.defaultOptions(updateType))
                                        .addOnSuccessListener { resultCode: Int ->
                                            KonyApplication.getInstance().log(1,
                                                    KonyAppUpdateManager::class.java.simpleName,
                                                    "startUpdateFlow resultCode : $resultCodes[resultCode]")

                                            val resultTable = LuaTable().apply {
                                                setTable("statusCode", resultCodes[resultCode])
                                            }
                                            CommonUtil.postTableCallback(resultTable, callbackFunction)
                                        }.addOnFailureListener { exception ->
                                            sendErrorResult(exception, callbackFunction)
                                        }
                            } else if (updateStatus == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                KonyApplication.getInstance().log(1,
                                        KonyAppUpdateManager::class.java.simpleName,
                                        "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS")
                                val resultTable = LuaTable().apply {
                                    setTable("statusCode", 5029)
                                }
                                CommonUtil.postTableCallback(resultTable, callbackFunction)
                            } else {
                                KonyApplication.getInstance().log(1,
                                        KonyAppUpdateManager::class.java.simpleName,
                                        "$updateType : UPDATE_TYPE_NOT_ALLOWED")
                                val resultTable = LuaTable().apply {
                                    setTable("statusCode", 5024)
                                }
                                CommonUtil.postTableCallback(resultTable, callbackFunction)
                            }
                        }

                        // Both values are keys of availabilityCodes, so the posted statusCode is
                        // 5028 for UPDATE_NOT_AVAILABLE and 5030 for UNKNOWN.
                        UpdateAvailability.UPDATE_NOT_AVAILABLE,
                        UpdateAvailability.UNKNOWN -> {
                            val resultTable = LuaTable().apply {
                                setTable("statusCode", availabilityCodes[updateStatus])
                            }
                            CommonUtil.postTableCallback(resultTable, callbackFunction)
                        }

                        else -> {
                            // An availability value handled by none of the branches above is
                            // reported with the same 5030 code as UNKNOWN, and it is also logged
                            // at level 2.
                            val resultTable = LuaTable().apply {
                                setTable("statusCode", 5030)
                            }
                            CommonUtil.postTableCallback(resultTable, callbackFunction)
                            KonyApplication.getInstance().log(2, KonyAppUpdateManager::class.java.simpleName,
                                    "Error : New UpdateAvailability code encountered")
                        }
                    }

                }.addOnFailureListener { exception ->
                    sendErrorResult(exception, callbackFunction)
                }

            } ?: throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                    "Invalid mandatory arguments for kony.application.requestForAppUpdate()")
        } else {
            throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                    "Invalid arguments for kony.application.requestForAppUpdate()")
        }
    }

    /**
     * @api reason    : Completes the downloaded update
     * @params
     * arguments[0] : table
     *         statusCallback      : function
     *                  error      : In case of any error
     */
    @Synchronized
    fun completeAppUpdate(arguments: Array<Any?>) {
        // Unlike the other two update calls, completeAppUpdate skips the network check and runs
        // only the Play services and Play Core checks.
        if (arguments.isNotEmpty() && arguments[0] is LuaTable) {
            val inputTable = arguments[0] as LuaTable
            (inputTable.getTable("statusCallback") as? Function)?.let { callbackfn ->
                if (reportPlayServicesError(callbackfn))
                    return
                // Only a failure listener is attached, so the callback receives a table only when
                // completeUpdate fails. A successful completion posts nothing from here.
                appUpdateManager.completeUpdate().addOnFailureListener { exception: Exception ->
                    sendErrorResult(exception, callbackfn)
                }

            } ?: throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                    "Invalid mandatory arguments for kony.application.completeAppUpdate()")
        } else {
            throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                    "Invalid arguments for kony.application.completeAppUpdate()")
        }
    }

    /**
     * @api reason    : Registers the install state listener that reports the update
     *                  progress to the given callback.
     * @params
     * arguments[0] : table
     *         statusCallback     : function
     */
    @Synchronized
    fun registerAppUpdateListener(arguments: Array<Any?>) {
        if (arguments.isNotEmpty() && arguments[0] is LuaTable) {
            val inputTable = arguments[0] as LuaTable
            (inputTable.getTable("statusCallback") as? Function)?.let { callbackfn ->
                AppUpdateListener.setCallback(callbackfn)
                // let only passes AppUpdateListener through unchanged. The same object is later
                // passed to unregisterListener.
                AppUpdateListener.let { listener ->
                    appUpdateManager.registerListener(listener)
                }
            } ?: throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                            "Invalid mandatory arguments for kony.application.registerAppUpdateListener()")
        } else {
            throw LuaError(0, KonyAppUpdateManager::class.java.simpleName,
                    "Invalid arguments for kony.application.registerAppUpdateListener()")
        }
    }

    /**
     * @api reason    : Unregisters the InstallStateUpdatedListener
     */
    @Synchronized
    fun unregisterAppUpdateListener() {
        // This call takes no arguments and reports nothing to any callback. It removes the same
        // AppUpdateListener object that registerAppUpdateListener added.
        appUpdateManager.unregisterListener(AppUpdateListener)
    }

    /**
     * Returns true if error is reported
     */
    private fun reportPlayServicesError(function: Function): Boolean {
        // GMS LIB MISSING ERROR
        val playServiceStatusCode = getPlayServicesStatus()
        // 1007 is the default that getPlayServicesStatus keeps when the Play services classes
        // cannot be loaded (NoClassDefFoundError). It is posted as the statusCode itself.
        if (playServiceStatusCode == 1007) {
            val resultTable = LuaTable().apply {
                setTable("statusCode", playServiceStatusCode)
            }
            CommonUtil.postTableCallback(resultTable, function)
            return true
        }

        // GMS CONNECTION ERROR
        if (playServiceStatusCode != ConnectionResult.SUCCESS) {
            val resultTable = LuaTable().apply {
                setTable("statusCode", 1008)
                setTable("GMSErrorCode", playServiceStatusCode)
            }
            CommonUtil.postTableCallback(resultTable, function)
            return true
        }

        // GOOGLEPLAY Core LIB MISSING - NON GMS App
        if (!isPlayCoreAvailable()) {
            val resultTable = LuaTable().apply {
                setTable("statusCode", 5032)
            }
            CommonUtil.postTableCallback(resultTable, function)
            return true
        }
        // Returning false means no table was posted, and the caller goes on to query
        // AppUpdateManager.
        return false
    }

    companion object {
        /**
         * Unlike the other two maps, this one is not private. Within this class it is read only by
         * checkForAppUpdate to fill installStatus.
         */
        val installStatusCodes = mapOf(
                InstallStatus.DOWNLOADED to 5011,
                InstallStatus.PENDING to 5017,
                InstallStatus.DOWNLOADING to 5016,
                InstallStatus.INSTALLING to 5015,
                InstallStatus.FAILED to 5013,
                InstallStatus.CANCELED to 5012,
                InstallStatus.INSTALLED to 5014,
                InstallStatus.UNKNOWN to 5018)

        /**
         * Keys not listed here make lookups return null. requestForAppUpdate avoids this by
         * reading the map only for UPDATE_NOT_AVAILABLE and UNKNOWN.
         */
        private val availabilityCodes = mapOf(
                UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                        to 5029,
                UpdateAvailability.UPDATE_AVAILABLE
                        to 5027,
                UpdateAvailability.UPDATE_NOT_AVAILABLE
                        to 5028,
                UpdateAvailability.UNKNOWN
                        to 5030)

        /**
         * This map translates the Int result of startUpdateFlow into the script-side statusCode.
         * Codes outside the three keys map to null.
         */
        private val resultCodes = mapOf(
                Activity.RESULT_CANCELED
                        to 5020,
                Activity.RESULT_OK
                        to 5021,
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED
                        to 5022)


        /**
         * The manager is created once, from KonyMain.getAppContext(), when the companion is first
         * initialized. Every call and every listener registration therefore goes through this one
         * instance.
         */
        private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory
                .create(KonyMain.getAppContext())

        /**
         * Check network status
         * Returns true if a missing network is reported
         */
        private fun reportNoNetwork(function: Function): Boolean {
            // When no network is reported, the callback gets 5019, the event is logged, and the
            // method returns true so the caller stops.
            if (!PhoneInfoLib.isNetworkAvailable(3)) {
                val resultTable = LuaTable().apply {
                    setTable("statusCode", 5019)
                }
                CommonUtil.postTableCallback(resultTable, function)
                KonyApplication.getInstance().log(1, KonyAppUpdateManager::class.java.simpleName, "NO_ACTIVE_NETWORK")
                return true
            }
            return false
        }

        /**
         * Returns the GooglePlay Services availability status
         */
        private fun getPlayServicesStatus(): Int {
            // 1007 is kept when the NoClassDefFoundError branch runs. Any other exception is
            // logged and turned into -1, which reportPlayServicesError reports as 1008.
            var resultCode = 1007
            try {
                resultCode = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(KonyMain.getAppContext())

            } catch (noClassDef: NoClassDefFoundError) {
                // Google Play Services is not available.
                // Most likely to be a Non-Google app.
            } catch (e: Exception) {
                KonyApplication.getInstance().log(0, KonyAppUpdateManager::class.java.simpleName,
                        e.message)
                resultCode = -1
            }
            return resultCode
        }

        /**
         * Checks if Google Play Core Library is on the classpath
         */
        private fun isPlayCoreAvailable(): Boolean {
            return try {
                // The class is looked up by name, so a missing Play Core library shows up as
                // ClassNotFoundException instead of failing the call.
                Class.forName("com.google.android.play.core.appupdate.AppUpdateManager")
                true
            } catch (ce: ClassNotFoundException) {
                KonyApplication.getInstance().log(0, KonyAppUpdateManager::class.java.simpleName,
                        "GooglePlay Core Library is missing")
                false
            }
        }

        /**
         * Parses and reports the error occured in the update process
         */
        private fun sendErrorResult(exception: Exception, function: Function) {
            // Only InstallException carries a Play install error code. Any other exception is
            // reported with -2, and its message may be null.
            val errorCode = if (exception is InstallException) exception.errorCode else -2
            val errorMessage = exception.message
            KonyApplication.getInstance().log(1, KonyAppUpdateManager::class.java.simpleName,
                    "Error : $errorCode - $errorMessage")

            val resultTable = LuaTable().apply {
                // 5031 is the common status for every task failure, whichever call started the
                // task. updateErrorCode and updateErrorMessage carry the details.
                setTable("statusCode", 5031)
                setTable("updateErrorCode", errorCode)
                setTable("updateErrorMessage", errorMessage)
            }
            CommonUtil.postTableCallback(resultTable, function)
        }

    }
}
