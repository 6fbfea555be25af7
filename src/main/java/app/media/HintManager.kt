/*
 * Gets an email address or phone number hint from the Play services credential picker and hands it
 * to a script callback as a table. requestHint checks the script table, checks that the auth
 * library and Play services are present, and builds a HintRequest from the hint types. It then
 * reserves a request code, registers a result listener under that code and launches the picker.
 * Early failures and the picker result both reach the callback field through postTableCallback,
 * and a counter in the companion keeps request codes distinct across instances.
 */
package app.media

import android.app.Activity
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.GoogleApiAvailability
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.ActivityResultListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

class HintManager {

    /**
     * The result listener reads this field when the result arrives, not when it was registered, so
     * a second requestHint on the same instance before the picker returns sends the earlier result
     * to the newer callback.
     */
    private var callback: Any? = null

    fun requestHint(args: Array<Any?>) {
        val hintTypes = (args[0] as LuaTable).getTable("hintTypes")
        callback = (args[0] as LuaTable).getTable("callback")

        // A missing or empty hintTypes table, or a callback that is not a Function, throws with
        // code 101 before any library or Play services check runs.
        if (hintTypes !is LuaTable || hintTypes.size() == 0 || callback !is Function) {
            throw LuaError(
                101,
                ERROR,
                "Invalid mandatory arguments for kony.gms.requestHint()"
            )
        }
        //Checking the availability of GMS Auth library.
        if (!isHintLibraryAvailable()) {
            // Without the auth library, building HintRequest below cannot succeed, so status 7010
            // is posted instead of throwing.
            val statusTable = LuaTable()
            statusTable.setTable("statusCode", 7010)
            CommonUtil.postTableCallback(statusTable, callback as Function)
            return
        }
        //Checking the availability of Play services
        val gmsErrorCode =  checkPlayServices()
        // checkPlayServices returns 1007 only when the Play services classes cannot be loaded, and
        // that value is passed through as the status; any other non-SUCCESS result becomes status
        // 1008, with the raw code in GMSErrorCode.
        if (gmsErrorCode == 1007) {
            val statusTable = LuaTable()
            statusTable.setTable("statusCode", gmsErrorCode)
            CommonUtil.postTableCallback(statusTable, callback as Function)
            return
        } else if (gmsErrorCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            val statusTable = LuaTable()
            statusTable.setTable("statusCode", 1008)
            statusTable.setTable("GMSErrorCode", gmsErrorCode)
            CommonUtil.postTableCallback(statusTable, callback as Function)
            return
        }
        //creating hintRequest required for initiating the auth system
        val builder = HintRequest.Builder()
        var index = 0
        val hintTypesList = hintTypes.list
        // Each entry in the list part of the table turns on one identifier kind, and a repeated
        // type just sets the same flag again. An unknown value aborts the whole call with code 101
        // before anything is launched.
        while (index < hintTypesList.size) {
            val current = hintTypesList[index]
            val loggedType = CommonUtil.convertToType(current, 1)
            if (loggedType == null) {
                throw LuaError(
                    101,
                    ERROR,
                    "Invalid value : " + current + "  passed in mandatory field : hintTypes for kony.gms.requestHint()"
                )
            }
            // Numbers arrive as Double, so 7014.0 becomes 7014 and selects email addresses, while
            // 7015.0 selects phone numbers.
            when ((loggedType as Double).toInt()) {
                HINT_TYPE_EMAIL_ADDRESS -> builder.setEmailAddressIdentifierSupported(true)
                HINT_TYPE_PHONE_NUMBER -> builder.setPhoneNumberIdentifierSupported(true)
                else -> throw LuaError(
                    101,
                    ERROR,
                    "Invalid value : " + current + "  passed in mandatory field : hintTypes for kony.gms.requestHint()"
                )
            }
            ++index
        }

        val showCancelButtonLuaTable = (args[0] as LuaTable).getTable("showCancelButton")

        // When the conversion yields null, for example when showCancelButton is left out, the
        // cancel button is shown.
        val showCancelButton = (CommonUtil.toBoolean(showCancelButtonLuaTable) as Boolean?)?:true
        val pickerConfig = CredentialPickerConfig.Builder()
            .setShowCancelButton(showCancelButton).build()
        builder.setHintPickerConfig(pickerConfig)
        /** Generating a unique request code to identify the callback	 */
        val requestCode: Int
        synchronized(HintManager) {
            // Locking the companion makes the increment and the read one step shared by all
            // instances: with the counter at 0, the first call gets requestCodeBase + 1 and a
            // concurrent second call gets requestCodeBase + 2.
            requestCode = KonyMain.requestCodeBase + ++pendingRequests
        }
        /** Listener for identifying the result of hint requested	 */
        val listener = ActivityResultListener { requestCode, resultCode, data ->
            if (KonyMain.getActivityContext() != null)
                // Registering null under this code replaces the listener after its single use, and
                // the decrement lets later requests reuse the code.
                KonyMain.getActivityContext().registerActivityResultListener(requestCode, null)

            synchronized(HintManager) {
                pendingRequests--
            }

            var hint: LuaTable? = null
            // A hint table is built only for RESULT_OK with data. A cancel, result code 0, gives
            // status 7013 and a null selectedHint.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential =  data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                // Credential contains data related to hint
                hint = LuaTable()
                hint.setTable("id", credential?.id)
                hint.setTable("userFullName", credential?.name)
                hint.setTable("userFirstName", credential?.givenName)
                hint.setTable("userLastName ", credential?.familyName)
                hint.setTable("profilePictureURI", credential?.profilePictureUri)
            }
            val result = LuaTable()
            // Only result codes 0, -1 and 1002 are mapped; any other result code is reported
            // as no hint.
            result.setTable("statusCode", resultCodeMap[resultCode] ?: HINT_NONE)
            result.setTable("selectedHint", hint)
            KonyApplication.getLogger().log(
                1, LOG_TAG,
                "Hint retrieval resultCode : ${resultCodeMap[resultCode]}"
            )
            CommonUtil.postTableCallback(result, callback as Function)
        }
        // To make sure pending request are chached , Only cache when context in non null
        if (KonyMain.getActContext() != null)
            // Registration has to come before the picker starts below, since the result is routed
            // back only by matching requestCode.
            KonyMain.getActContext().registerActivityResultListener(requestCode, listener)

        // Identifying context for showing the Hint
        if (KonyMain.getActivityContext() == null) {
            val statusTable = LuaTable()
            statusTable.setTable("statusCode", 7012)
            CommonUtil.postTableCallback(statusTable, callback as Function)
            return
        }
        //Calling intent for hint UI
        val intent = Credentials.getClient(KonyMain.getActivityContext() as Activity).getHintPickerIntent(builder.build())
        KonyMain.getActivityContext().startIntentSenderForResult(intent.intentSender, requestCode, null, 0, 0, 0)
    }

    companion object {

        private const val LOG_TAG = "HintManager"

        private const val ERROR = "Error"

        private const val HINT_TYPE_EMAIL_ADDRESS = 7014
        private const val HINT_TYPE_PHONE_NUMBER = 7015


        /** Status codes for Hint request  */
        private const val HINT_NONE = 7012
        /**
         * Through resultCodeMap, RESULT_OK (-1) gives 7011 and RESULT_CANCELED (0) gives 7013,
         * while 1002 and every unmapped code give 7012.
         */
        private const val HINT_SELECTED = 7011
        private const val HINT_CANCELED = 7013


        /** Maps the activity result code to the status code of the hint request */
        private val resultCodeMap: Map<Int, Int> = mapOf(
            0 to HINT_CANCELED,
            -1 to HINT_SELECTED,
            1002 to HINT_NONE
        )
        /**
         * Number of open picker requests across all instances, changed only under the companion
         * lock; it offsets each new request code from requestCodeBase.
         */
        private var pendingRequests = 0


        /** Checking play services are available	 */
        private fun checkPlayServices(): Int {
            // Returns the ConnectionResult code from GoogleApiAvailability. It returns 1007 when
            // the Play services classes are absent at run time and -1, after logging, for any
            // other exception.
            var result: Int
            try {
                val googleAPI = GoogleApiAvailability.getInstance()
                result = googleAPI.isGooglePlayServicesAvailable(KonyMain.getAppContext())
            } catch (e: NoClassDefFoundError) {
                result = 1007
            } catch (e: Exception) {
                KonyApplication.getLogger().log(0, LOG_TAG, e.message)
                result = -1
            }

            return result
        }


        private fun isHintLibraryAvailable(): Boolean {
            try {
                // Loading the class by name turns a missing play-services-auth dependency into
                // false instead of a crash on first use.
                Class.forName("com.google.android.gms.auth.api.credentials.HintRequest")
            } catch (e: ClassNotFoundException) {
                KonyApplication.getLogger().log(0, LOG_TAG, "play-services-auth library is missing")
                return false
            }

            return true
        }

    }

}
