/*
 * Exposes Google Play services, security-provider, hint and in-app-update operations to scripts
 * under one library namespace. execute takes the API name and the raw script arguments, checks the
 * argument count and types, and converts numbers with CommonUtil.convertToType. For each call it
 * creates a fresh GooglePlayServiceManager, SecurityProviderInstaller, HintManager or
 * KonyAppUpdateManager to do the work. Results come back as a one-element array, or as null for
 * APIs that report through callbacks or return nothing. Bad arguments raise LuaError with code 100
 * for a wrong count and 101 for a wrong type, except requestHint, which uses 100 for both.
 */
package app.media

import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.libintf.JSLibrary
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable
import java.security.Security

class GmsLibrary: JSLibrary() {

    /**
     * TAG labels the ENTER and EXIT log lines of every execute call.
     */
    companion object AccessTag {
        const val TAG = "JSGMSLib"
    }
    override fun getNameSpace(): String {
        return "voltmx.gms"
    }

    /**
     * Dispatches on the API name. An unknown name matches no branch and returns null after
     * logging. A thrown LuaError leaves without the EXIT log.
     */
    override fun execute(api: String, params: Array<Any?>): Array<Any?>? {
        var api = api
        var retval: Array<Any?>? = null
        // The JVM interns string literals, so interning the name lets the === reference
        // comparisons below match them. Without it, an equal but separate String would fall
        // through every branch.
        api = api.intern()
        KonyApplication.getInstance().log(1, AccessTag.TAG, " Enter kony.gms.$api")
        // Only the first parameter is used and it must be a LuaTable. Extra parameters are
        // ignored.
        if (api === "installSecurityProvider") {
            if (params.isNotEmpty()) {
                if (params[0] !is LuaTable) throw LuaError(101, "Error", "Invalid API KEY parameter for kony.gms.$api")
                SecurityProviderInstaller().installSecurityProvider(params[0] as LuaTable)
            } else throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$api")
        } else if (api === "installSecurityProviderAsync") {
            if (params.isNotEmpty()) {
                if (params[0] !is LuaTable) throw LuaError(101, "Error", "Invalid API KEY parameter for kony.gms.$api")
                SecurityProviderInstaller().installSecurityProviderAsync(params[0] as LuaTable)
            } else throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$api")
        } else if (api === "getSecurityProvidersList") {
            // Security.getProviders returns the installed providers in preference order, and that
            // order is kept in the table.
            val providers = Security.getProviders()

            val providerTable= LuaTable()
            for (provider in providers){
                providerTable.add(provider.name!!)
            }
            KonyApplication.getInstance().log(0, AccessTag.TAG , "providers List ::"+ providerTable.list)
            retval = arrayOf(providerTable)
        }else if(api === "requestHint"){
            // The first argument must be a LuaTable, and the whole argument array is handed on to
            // HintManager.
            if ( params.isEmpty() || params[0] is LuaTable == false ) {
                throw LuaError(100, "Error", "Invalid arguments for kony.gms.$api")
            } else {
                HintManager().requestHint(params)
            }
        }
        else if(api === "isBaseLibraryAvailable"){
            retval = arrayOf(GooglePlayServiceManager().isAvailable())
        }
        else if (api === "isGooglePlayServicesAvailable") {
            // minAppVersion stays null when no argument is given. Otherwise whatever convertToType
            // returns is passed on without a type check.
            var minAppVersion: Any? = null
            if (params.isNotEmpty()) {
                minAppVersion = CommonUtil.convertToType(params[0], 1)
            }
            retval = arrayOf(GooglePlayServiceManager().getPlayServicesStatus(minAppVersion))
        } else if (api === "isUserResolvableError") {
            if (params.isEmpty()) throw LuaError(100, "Error", "Missing mandatory parameter for kony.gms.$api")
            // The code must convert to a Double, and it is truncated, so 42.7 becomes 42.
            val errorCode = CommonUtil.convertToType(params[0], 1)
            if (errorCode !is Double) throw LuaError(
                101,
                "Error",
                "Invalid type of parameter for kony.gms.$api"
            )
            retval = arrayOf(GooglePlayServiceManager().isUserResolvableError2(errorCode.toInt()))
        } else if (api === "showResolutionDialog") {
            // errorCode and requestCode must convert to numbers, and the third argument must
            // already be a Function. Arguments beyond the third are ignored.
            if (params.size < 3) throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$api")
            val errorCode = CommonUtil.convertToType(params[0], 1)
            val requestCode = CommonUtil.convertToType(params[1], 1)
            val callback = params[2]
            if (errorCode !is Double || requestCode !is Double || callback !is Function) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$api"
            )
            GooglePlayServiceManager().showResolutionDialog(
                errorCode.toInt(),
                requestCode.toInt(),
                callback
            )
        } else if (api === "makeGooglePlayServicesAvailable") {
            if (params.isEmpty()) throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$api")
            val callback = params[0]
            if (callback !is Function) throw LuaError(101, "Error", "Invalid type of parameters for kony.gms.$api")
            // The callback is type-checked on the calling thread. The work itself runs in the
            // block passed to KonyMain.runOnMainThread.
            KonyMain.runOnMainThread { makeAvailableOnMain(callback) }
        } else if (api === "showErrorNotification") {
            if (params.isEmpty()) throw LuaError(
                100,
                "Error",
                "Missing mandatory parameter statusCode for kony.gms.$api"
            )
            val errorCode = CommonUtil.convertToType(params[0], 1)
            if (errorCode !is Double) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$api"
            )
            retval = arrayOf(GooglePlayServiceManager().showErrorNotification2(errorCode.toInt()))
        } else if (api === "getStatusString") {
            if (params.isEmpty()) throw LuaError(
                100,
                "Error",
                "Missing mandatory parameter statusCode for kony.gms.$api"
            )
            val errorCode = CommonUtil.convertToType(params[0], 1)
            if (errorCode !is Double) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$api"
            )
            retval = arrayOf(GooglePlayServiceManager().getStatusString(errorCode.toInt()))
        } else if (api === "showCustomErrorNotification") {
            // Six arguments: code, title, priority and flags go through convertToType, while
            // message and channel id must already be Strings.
            if (params.size < 6) throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$api")
            val errorCode = CommonUtil.convertToType(params[0], 1)
            val errorTitle = CommonUtil.convertToType(params[1], 2)
            val priority = CommonUtil.convertToType(params[2], 1)
            val flags = CommonUtil.convertToType(params[3], 1)
            val message = params[4]
            val channelID = params[5]
            if (errorCode !is Double || errorTitle !is String || priority !is Double || flags !is Double || message !is String || channelID !is String) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$api"
            )
            retval = arrayOf(
                GooglePlayServiceManager().showCustomErrorNotification(
                    errorCode.toInt(), errorTitle,
                    priority.toInt(), flags.toInt(), message, channelID
                )
            )
        } else if (api === "raiseGooglePlayErrorResolutionIntent") {
            // This has the same argument rules as showResolutionDialog, but the first number is
            // passed as a result code.
            if (params.size < 3) throw LuaError(100, "Error", "Invalid number of parameters for kony.gms.$api")
            val resultCode = CommonUtil.convertToType(params[0], 1)
            val requestCode = CommonUtil.convertToType(params[1], 1)
            val callback = params[2]
            if (resultCode !is Double || requestCode !is Double || callback !is Function) throw LuaError(
                101,
                "Error",
                "Invalid type of parameters for kony.gms.$api"
            )
            GooglePlayServiceManager().raiseErrorResolutionIntent(resultCode.toInt(), requestCode.toInt(), callback)
        } else if ( api === "checkForAppUpdate" ){
            // The raw argument array is passed on unchecked, so the update manager sees exactly
            // what the script passed.
            KonyAppUpdateManager().checkForAppUpdate(params)
        }
        else if ( api === "requestForAppUpdate" ){
            KonyAppUpdateManager().requestForAppUpdate(params)
        }
        else if ( api === "completeAppUpdate" ){
            KonyAppUpdateManager().completeAppUpdate(params)
        }
        else if ( api === "registerAppUpdateListener" ){
            KonyAppUpdateManager().registerAppUpdateListener(params)
        }
        else if ( api === "unRegisterAppUpdateListener" ){
            // Takes no arguments, and any that are given are ignored.
            KonyAppUpdateManager().unregisterAppUpdateListener()
        }
        else if(api === "requestHint"){
            if ( params.isEmpty() || params[0] is LuaTable == false ) {
                throw LuaError(100, "Error", "Invalid arguments for kony.gms.$api")
            } else {
                HintManager().requestHint(params)
            }
        }
        KonyApplication.getInstance().log(1, AccessTag.TAG, " EXIT kony.gms.$api")
        return retval
    }
    /**
     * Runs inside the block posted for makeGooglePlayServicesAvailable. The cast holds because the
     * only caller passes a value already checked to be a Function.
     */
    private fun makeAvailableOnMain(callback: Any) {
        GooglePlayServiceManager().makeGooglePlayServicesAvailable2(callback as Function)
    }

}
