/*
 * Bridges script calls to the AndroidX biometric library: checking whether the device can
 * authenticate, sending the user to enrollment settings, running a BiometricPrompt and probing
 * which biometric features exist. Script arguments arrive as LuaTable or Double values and are
 * turned into Authenticators bit flags. Results go back asynchronously as a Message posted to the
 * app's message handler, with the script callback as msg.obj. Enrollment stores its callback in
 * enrollCallback, may open a settings screen with request code 7111, 7112 or 7113, and finishes in
 * onActivityResult, so enrollBiometrics2 must run before those results arrive. Authentication
 * stores authCallback and the authInProgress flag, which authenticationCallback reads and
 * sendResult clears.
 */
package app.media

import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import java.io.Serializable

/**
 * A singleton that registers for activity lifecycle events when first initialised, so one prompt,
 * one pair of callbacks and one busy flag are shared by every caller.
 */
object BiometricModule : KonyActivityLifeCycleListener() {

    /**
     * Resolved once from the application context when the object is first loaded, and used for the
     * device-credential checks in isDeviceSecure.
     */
    private val keyguardManager: KeyguardManager = KonyMain.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val biometricManager: BiometricManager = BiometricManager.from(KonyMain.getAppContext())
    /**
     * Set by enrollBiometrics2 and read by startEnrollment and onActivityResult; because it is
     * lateinit, reading it before any enrollment call throws.
     */
    private lateinit var  enrollCallback: Function
    /**
     * True from a successfully scheduled prompt until sendResult or cancelAuthentication clears
     * it; while it is set, authenticate3 rejects new requests with 5004.
     */
    private var authInProgress: Boolean = false

    // Lua authenticator values to BiometricManager.Authenticators flags
    private val authenticatorFlags: Map<Double,Int> = mapOf<Double,Int>(4.0 to BiometricManager.Authenticators.BIOMETRIC_STRONG,
                                                                        5.0 to BiometricManager.Authenticators.BIOMETRIC_WEAK,
                                                                        6.0 to BiometricManager.Authenticators.DEVICE_CREDENTIAL)
    // authentication result type to the reported authentication type
    private val authTypeMap: Map<Int,Int> = mapOf<Int,Int>(-1 to 5012,
                                                           2 to 5013,
                                                           1 to 5014)

    // prompt error codes and manager status codes to the reported status codes
    private val errorCodeMap: Map<Int,Int> = mapOf<Int,Int>(BiometricPrompt.ERROR_USER_CANCELED to 5002,
                                                            BiometricPrompt.ERROR_NEGATIVE_BUTTON to 5003,
                                                            BiometricPrompt.ERROR_CANCELED to 5004,
                                                            BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL to 5005,
                                                            BiometricPrompt.ERROR_HW_UNAVAILABLE to 5006,
                                                            BiometricPrompt.ERROR_NO_BIOMETRICS to 5007,
                                                            BiometricPrompt.ERROR_HW_NOT_PRESENT to 5008,
                                                            BiometricPrompt.ERROR_LOCKOUT to 5009,
                                                            BiometricPrompt.ERROR_TIMEOUT to 5010,
                                                            BiometricPrompt.ERROR_LOCKOUT_PERMANENT to 5011,
                                                            BiometricManager.BIOMETRIC_SUCCESS to 5000,
                                                            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED to 5015,
                                                            BiometricManager.BIOMETRIC_STATUS_UNKNOWN to 5016)

    /**
     * Holds only the latest authenticate3 callback; the shared authenticationCallback object
     * delivers every prompt result to whatever this holds.
     */
    private lateinit var authCallback: Function
    /**
     * Bound to one FragmentActivity; null until an activity context exists, then rebuilt in
     * onCreate or created lazily in startPrompt.
     */
    private var biometricPrompt: BiometricPrompt? = null

    init {

        // With no activity yet, creation is deferred to onCreate or startPrompt, since the
        // constructor needs a FragmentActivity.
        if (KonyMain.getActContext() != null) {
            biometricPrompt = BiometricPrompt(KonyMain.getActContext() as FragmentActivity, authenticationCallback)
        }

        // Registration is what makes onCreate and onActivityResult receive the host activity's
        // events.
        com.solvavo.android.ActivityLifeCycleDispatcher.addActivityLifeCycleListener(this)

    }

    /**
     * A new activity needs its own prompt, because the previous one stays tied to the earlier
     * FragmentActivity.
     */
    override fun onCreate(bundle: Bundle?) {
         biometricPrompt = BiometricPrompt(KonyMain.getActContext() as FragmentActivity, authenticationCallback)
    }

    /**
     * Reports whether the keyguard is secured with a PIN, pattern or password; every
     * device-credential decision in this object goes through this check.
     */
    private fun isDeviceSecure(): Boolean {
        return keyguardManager.isDeviceSecure()
    }

    /**
     * Expects a table with authenticators (a list of 4.0, 5.0, 6.0) and callback, and answers
     * through sendCallback either at once or later from onActivityResult when a settings screen is
     * opened. On API 30 and up it asks BiometricManager directly; lower levels fall back to
     * startEnrollment.
     */
    fun enrollBiometrics2(args: Array<Any?>?) {
        var argLua: LuaTable? = null

        if (args == null || args.isEmpty() || args[0] !is LuaTable) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid params for enrollBiometrics()")
        }
        argLua = args[0] as LuaTable
        // Both keys must be present; a missing key reads as LuaNil.nil and is rejected with error
        // 101.
        if (argLua.getTable("authenticators") === LuaNil.nil || argLua.getTable("callback") === LuaNil.nil) {
            throw LuaError(101, "Error", "Null or invalid object passed")
        }

        // Used when authenticators is not a non-empty table: device credential only.
        var authenticatorFlagNative: Int = BiometricManager.Authenticators.DEVICE_CREDENTIAL
        val authenticators = argLua.getTable("authenticators")
        if (authenticators is LuaTable && authenticators.size() > 0) {
            authenticatorFlagNative = computeAuthenticatorFlags(authenticators)
        }

        // Stored before the activity check, so both the 5022 reply and any later onActivityResult
        // reach this callback.
        enrollCallback = argLua.getTable("callback") as Function
        // Without an activity no settings screen can be started, so the caller gets 5022 at once.
        if (KonyMain.getActContext() == null) {
            sendCallback(enrollCallback, 5022)
            return
        }

        // Because BIOMETRIC_WEAK's bits include BIOMETRIC_STRONG's, a weak request also makes
        // isBioStrongEnrollmentType true, while strong alone leaves isWeakEnrollmentType false.
        val isWeakEnrollmentType: Boolean = (authenticatorFlagNative and BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.Authenticators.BIOMETRIC_WEAK
        val isDeviceCredentialEnrollmentType: Boolean = (authenticatorFlagNative and BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.Authenticators.DEVICE_CREDENTIAL
        val isBioStrongEnrollmentType: Boolean = (authenticatorFlagNative and BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.Authenticators.BIOMETRIC_STRONG
        // Android 11 (API 30) and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val canAuthenticate: Int
            // Any exception from canAuthenticate is logged and reported as 5015 instead of
            // reaching the script.
            try {
                canAuthenticate = biometricManager.canAuthenticate(authenticatorFlagNative)
            } catch (e: Exception) {
                sendCallback(enrollCallback, 5015)
                KonyApplication.getInstance().log(2,
                                   "KonyFingerPrintManager",
                                   e.message)
                return
            }
            // Example: authenticators {5.0} on a device with hardware but nothing enrolled returns
            // BIOMETRIC_ERROR_NONE_ENROLLED, so the system enroll screen opens with the weak flag
            // and the answer comes later from onActivityResult with request 7111.
            when(canAuthenticate) {
                BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED,
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> sendCallback(enrollCallback, 5019)
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    val enrollIntent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                    enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                                          authenticatorFlagNative)
                    KonyMain.getActContext()
                        .startActivityForResult(enrollIntent, 7111)
                }
                BiometricManager.BIOMETRIC_SUCCESS -> sendCallback(enrollCallback, 5018)
                else -> {
                    // Other statuses are looked up through the matching prompt constant, e.g.
                    // BIOMETRIC_ERROR_HW_UNAVAILABLE (1) becomes 5006; unmapped codes pass through
                    // unchanged.
                    val status = errorCodeMap[canAuthenticate] ?: canAuthenticate
                    sendCallback(enrollCallback, status)
                }
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28–29 only a strong-only request such as {4.0} reaches the 5019 branch; any
            // request with the weak or device-credential bit goes to startEnrollment.
            if (isDeviceCredentialEnrollmentType || isWeakEnrollmentType || !isBioStrongEnrollmentType) {
                startEnrollment(isDeviceCredentialEnrollmentType, isWeakEnrollmentType);
            }else{
                sendCallback(enrollCallback,5019)
            }
        } else {
            // Below API 28 only the device credential can be enrolled here, so any request without
            // that bit gets 5019.
            if (isDeviceCredentialEnrollmentType) {
                startEnrollment(true,false)
            } else {
                sendCallback(enrollCallback,5019)

            }
        }
    }

    /**
     * Handles the paths below API 30. With isWeakEnrollmentType set it checks BIOMETRIC_WEAK
     * status, or the keyguard first when both flags are set; otherwise it only checks whether the
     * device is secured and opens the new-password screen with request 7113 if not.
     */
    private fun startEnrollment(isDeviceCredentialEnrollmentType:Boolean,
                                isWeakEnrollmentType:Boolean) {
        if (isWeakEnrollmentType) { // SDK_INT = v28 and above
        // biotypes and device credentials
            var status = -1
            // True when both flags are set; then the keyguard is checked first, and biometric
            // status only through the recursive call.
            val isOnlyDeviceCredential = isDeviceCredentialEnrollmentType && isWeakEnrollmentType
            try {
                // An unsecured device recurses with (false, true), which then queries
                // canAuthenticate(BIOMETRIC_WEAK); a secured one reports 5018 straight away.
                if (isOnlyDeviceCredential) { // get device cred enrollment status
                    if (!isDeviceSecure()) {
                        startEnrollment(false, true)
                        return
                    } else {
                        sendCallback(enrollCallback,5018)
                        return
                    }
                } else {
                    status = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                }
            }catch (e :Exception) {
                // Outside the case where both flags are set, an exception here is logged and
                // reported as 5019.
                if (!isOnlyDeviceCredential) {
                    KonyApplication.getInstance().log(2, "KonyFingerPrintManager", e.message)
                    sendCallback(enrollCallback,5019)
                    return
                }
                // enrolling irrespective of bioHardware availability
                startEnrollment(true, false)
            }

            // status holds a BiometricManager code; BIOMETRIC_ERROR_NONE_ENROLLED shares the value
            // 11 with ERROR_NO_BIOMETRICS, so this branch opens the fingerprint enrollment screen
            // with request 7112.
            if (status == BiometricPrompt.ERROR_NO_BIOMETRICS) {
                // prompt the user to enroll biometric from the device settings
                val enrollIntentWeak: Intent =
                    Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                KonyMain.getActContext()
                    .startActivityForResult(enrollIntentWeak, 7112)
            } else if (status == BiometricManager.BIOMETRIC_SUCCESS) {
                sendCallback(enrollCallback,5018)
            } else if (status == BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED
                      || status == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE){
                sendCallback(enrollCallback,5019)
            } else {
                // Remaining codes go through errorCodeMap, e.g. BIOMETRIC_STATUS_UNKNOWN becomes
                // 5016.
                val callbackResult: Int = errorCodeMap[status] ?: status
                sendCallback(enrollCallback,callbackResult)
            }
        } else if (isDeviceSecure() == false) { // device not secured, opening
            // settings
            val securityIntent = Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD)
            // The answer for request 7113 arrives later in onActivityResult, which rechecks the
            // keyguard.
            KonyMain.getActContext()
                .startActivityForResult(securityIntent, 7113)
        } else {// device enrolled, sending enrolled
            sendCallback(enrollCallback,5018)
        }
    }

    /**
     * Completes enrollment for the three request codes raised in enrollBiometrics2 and
     * startEnrollment by reporting 5020 or 5021 to enrollCallback; other request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 7111 || requestCode == 7112
                || requestCode == 7113) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and up the result code alone decides: 1 or 3 gives 5020, 0 or 2 gives
                // 5021, and any other value sends nothing.
                when (resultCode) {
                    1, 3 -> sendCallback(enrollCallback,5020)
                    0, 2 -> sendCallback(enrollCallback,5021)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Below API 30 the result code is ignored and the state is read again: the
                // keyguard for 7113, and BIOMETRIC_WEAK status for the two biometric requests.
                if (requestCode == 7113) {
                    if (isDeviceSecure()) {
                        sendCallback(enrollCallback,5020)
                    } else {
                        sendCallback(enrollCallback,5021)

                    }
                } else {
                    val status: Int
                    try {
                        status = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                    } catch (e :Exception) {
                        sendCallback(enrollCallback,5019)
                        KonyApplication.getInstance().log(2, "KonyFingerPrintManager", e.message)
                        return
                    }
                    if (status == BiometricManager.BIOMETRIC_SUCCESS) {
                        sendCallback(enrollCallback,5020)
                    } else {
                        sendCallback(enrollCallback,5021)
                    }
                }
            } else {
                // Below API 28 only request 7113 can have been raised, so the keyguard alone
                // decides.
                if (isDeviceSecure()) {
                    sendCallback(enrollCallback,5020)
                } else {
                    sendCallback(enrollCallback,5021)
                }
            }
        }
    }

    /**
     * Wraps the status as {statusCode = status} under key0 and posts it with what = 1 and the
     * callback as msg.obj. Unlike sendResult, it leaves authInProgress untouched and sends one
     * table instead of separate status, message and detail keys.
     */
    private fun sendCallback(callback:Any?, status:Int) {
        val statusDtl: LuaTable = LuaTable()
        statusDtl.setTable("statusCode", status)
        val data: Bundle = Bundle(2)
        data.putSerializable("key0", statusDtl as Serializable)
        val msg = Message.obtain()
        msg.what = 1
        msg.setData(data)
        msg.obj = callback
        KonyMain.getMessageHandler().sendMessage(msg)
    }

    /**
     * Returns, synchronously, a one-element array holding the mapped status. Mode 0 asks
     * BiometricManager using the given authenticators table, or BIOMETRIC_WEAK when none is
     * passed; mode 1 checks only the keyguard; any other mode throws.
     */
    fun getStatusForAuthenticationMode3(args: Array<Any?>?): Array<Any?> {
        var argLua: LuaTable? = null
        var status :Int = -1

        if (args == null || args.isEmpty() || args[0] !is Double) {
            throw LuaError(0, "KonyFingerPrintManager",
                                   "Invalid params for getStatusForAuthenticationMode()")
        }
        // Fractional modes are truncated, so 0.5 is treated as mode 0.
        var authMode = (args[0] as Double).toInt()
        if (authMode == 0) {

            if (args.size >= 2 && args[1] is LuaTable) {
                argLua = args[1] as LuaTable
                val authenticators = argLua.getTable("authenticators")
                if(authenticators !is LuaTable || authenticators.size() <= 0) {
                    throw LuaError(0, "KonyFingerPrintManager",
                                              "Invalid values for authenticators")
                }
                var authenticatorFlagNative: Int = 0
                try {
                    authenticatorFlagNative = computeAuthenticatorFlags(authenticators)
                    status = biometricManager.canAuthenticate(authenticatorFlagNative)
                } catch (e : Exception) {
                    // 5015 is already a reported code with no key in errorCodeMap, so it is
                    // returned as is.
                    status = 5015
                    KonyApplication.getInstance().log(2, "KonyFingerPrintManager",
                                       e.message)
                }
            } else {
                KonyApplication.getInstance().log(0, "KonyFingerPrintManager",
                                    "getStatusForAuthenticationMode() invoked with default Weak Authenticator")
                try {
                    status = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                } catch (e : Exception) {
                    // Here the fallback is the raw BIOMETRIC_ERROR_UNSUPPORTED, which errorCodeMap
                    // also turns into 5015.
                    status = BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED
                    KonyApplication.getInstance().log(2, "KonyFingerPrintManager",
                                         e.message)
                }
            }


        } else if (1 == authMode) {
            // These values are already reported codes and pass through errorCodeMap unchanged.
            status = if (isDeviceSecure()) 5000 else 5005;
        } else {
            throw LuaError(0, "KonyFingerPrintManager",
                                   "Invalid param for getStatusForAuthenticationMode()")
        }

        // Example: canAuthenticate returning BIOMETRIC_SUCCESS (0) yields 5000, and
        // BIOMETRIC_ERROR_NONE_ENROLLED (11) yields 5007.
        val callbackResult: Int = errorCodeMap[status] ?: status
        val kValues: Array<Any?> = arrayOfNulls(1)
        kValues[0] = callbackResult
        return kValues
    }

    /**
     * ORs the flag for each list entry, e.g. {4.0, 6.0} gives BIOMETRIC_STRONG or
     * DEVICE_CREDENTIAL; duplicates change nothing, and an empty list gives 0. Entries must be the
     * Double values 4.0, 5.0 or 6.0.
     */
    private fun computeAuthenticatorFlags(authenticators:LuaTable):Int {
        val authenticatorList = authenticators.list
        var authenticatorFlagNative: Int = 0
        for (authenticator in authenticatorList) {
            try {

                // An entry with no mapping makes !! throw, and that is turned into a LuaError
                // naming the entry.
                authenticatorFlagNative = authenticatorFlagNative or authenticatorFlags.get(authenticator)!!
            } catch (e :Exception) {
                throw LuaError(0, "KonyFingerPrintManager", "Invalid value for authenticators : " + authenticator)
            }
        }

        return authenticatorFlagNative
    }

    /**
     * Synchronized with the other prompt methods, so the busy check, prompt setup and flag update
     * run as one step. Arguments are the mode (only 0 is accepted), the callback and an options
     * table; the result reaches the callback later through sendResult from authenticationCallback.
     */
    @Synchronized fun authenticate3(args: Array<out Any>?) {



        if (args == null || args.size < 3 || args[0] is Double != true || args[1] is Function != true || args[2] is LuaTable != true) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for authenticate()")
        }

        val authenticationMode = (args[0] as Double).toInt()
        if(authenticationMode != 0) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid authenticationMode")
        }

        // With no activity the script gets 5022 and no prompt is started.
        if (KonyMain.getActContext() == null) {
            sendCallback(args[1], 5022)
            return
        }

        // A busy state sends 5004 to the new callback, and the prompt already in progress is kept.
        if(authInProgress) {
            // sendResult clears authInProgress, so the next line restores it for the prompt that
            // is still running.
            sendResult(5004, "", args[1] as Function, null)
            authInProgress = true
            return
        }

        val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()
        val argTable = args[2] as LuaTable
        val promptMsg = argTable.getTable("promptMessage")

        // promptMessage becomes the prompt title and is the only required option.
        if (promptMsg !is String) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid prompt Message")
        }

        promptInfoBuilder.setTitle(promptMsg)

        // For each optional key, a LuaNil value counts as absent and non-string values are
        // ignored.
        var subTitle: Any? = argTable.getTable("subTitle")

        if (subTitle != null) {
            if (subTitle == LuaNil.nil) {
                subTitle = null
            }
            if (subTitle is String) {
                promptInfoBuilder.setSubtitle(subTitle)
            }
        }

        subTitle = argTable.getTable("description")
        if (subTitle != null) {
            if (subTitle == LuaNil.nil) {
                subTitle = null
            }
            if (subTitle is String) {
                promptInfoBuilder.setDescription(subTitle)
            }
        }

        var deviceCredentialAllowed: Boolean = false

        // subTitle is reused as a scratch variable for each option read from the table.
        subTitle = argTable.getTable("authenticators")

        // Without authenticators, the older deviceCredentialAllowed flag applies, and only on a
        // secured device; an insecure device falls back to biometrics with a negative button.
        if (subTitle == LuaNil.nil) {
            subTitle = argTable.getTable("deviceCredentialAllowed")
            val flag = CommonUtil.toBoolean(if (subTitle == LuaNil.nil) null else subTitle)
            if (flag != null) {
                deviceCredentialAllowed = (flag as Boolean) && isDeviceSecure()
                if (deviceCredentialAllowed) {
                    promptInfoBuilder.setDeviceCredentialAllowed(true)
                }
            }
        } else if (subTitle is LuaTable && subTitle.size() > 0) {
            // An invalid entry throws here, before authCallback is replaced, so the earlier
            // callback stays in place.
            val authenticatorFlagNative = computeAuthenticatorFlags(subTitle)
            promptInfoBuilder.setAllowedAuthenticators(authenticatorFlagNative)
            // Example: {5.0, 6.0} sets the credential bit, so no negative button is added, while
            // {4.0} needs one.
            deviceCredentialAllowed = (authenticatorFlagNative and BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0
        } else {
            throw LuaError(0, "KonyFingerPrintManager","Invalid values for authenticators")
        }

        // PromptInfo requires a negative button unless device credentials are allowed, so a
        // default label is used when negativeButtonText is missing.
        if (!deviceCredentialAllowed) {
            subTitle = argTable.getTable("negativeButtonText")
            var negativeText : CharSequence = "Negative Button"

            if (subTitle != null) {
                if (subTitle == LuaNil.nil) {
                    subTitle = null
                }
                if (subTitle is String) {
                   negativeText = subTitle as CharSequence
                }
            }

            promptInfoBuilder.setNegativeButtonText(negativeText)
        }

        subTitle = argTable.getTable("confirmationRequired")

        if (subTitle != null) {
            if (subTitle == LuaNil.nil) {
                subTitle = null
            }

            if (subTitle != null) {
                // If CommonUtil.toBoolean returns anything other than a Boolean, the library
                // default stays.
                val confirmReq = CommonUtil.toBoolean(subTitle)
                if (confirmReq is Boolean) {
                    promptInfoBuilder.setConfirmationRequired(confirmReq)
                }
            }
        }

        // Set before build so that the catch below can report to this callback.
        authCallback = args[1] as Function
        try {
            val promptInfo: BiometricPrompt.PromptInfo = promptInfoBuilder.build()
            startPrompt(promptInfo)
            // Set once the prompt has been queued for the main thread, so the flag already holds
            // while authenticate is still pending.
            authInProgress = true
        } catch (e : Exception) {
            KonyApplication.getInstance().log(2, "KonyFingerPrintManager", e.message)
            // A build or start failure reports 5015 with the exception message, and sendResult
            // leaves authInProgress false.
            sendResult(5015, e.message, authCallback, null)
        }

    }

    /**
     * Does nothing without an activity or a prompt; otherwise it clears the busy flag so a new
     * authenticate3 call can start.
     */
    @Synchronized fun cancelAuthentication() {
        if (KonyMain.getActContext() != null && biometricPrompt != null) {
            biometricPrompt!!.cancelAuthentication()
            authInProgress = false
        }
    }


    /**
     * Creates a prompt for the current activity if init and onCreate ran without one, then posts
     * authenticate to the main thread, where the library requires it to run.
     */
    @Synchronized private fun startPrompt(promptInfo: BiometricPrompt.PromptInfo) {
        if (biometricPrompt == null) {
            biometricPrompt = BiometricPrompt(KonyMain.getActContext() as FragmentActivity, authenticationCallback)
        }

        KonyMain.runOnMainThread(Runnable {
            kotlin.run {
                biometricPrompt?.authenticate(promptInfo)
            }
        })
    }

    /**
     * Shared by every prompt instance; each result goes to the callback most recently stored in
     * authCallback.
     */
    object authenticationCallback : BiometricPrompt.AuthenticationCallback() {

        /**
         * Error codes are mapped through errorCodeMap, e.g. ERROR_LOCKOUT becomes 5009; unmapped
         * codes pass through raw, together with the library's message.
         */
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            KonyApplication.getInstance().log(0, "KonyFingerPrintManager", " onAuthenticationError() " + errorCode + " -- " + errString)
            val authStatus: LuaTable = LuaTable()
            authStatus.setTable("authenticationType", null)
            BiometricModule.sendResult(BiometricModule.errorCodeMap[errorCode] ?: errorCode, errString.toString(), BiometricModule.authCallback, authStatus)

        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getInstance().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() ")
            val authStatus: LuaTable = LuaTable()
            // authenticationType becomes 5013 for biometric, 5014 for device credential and 5012
            // for unknown; any other value stores null.
            authStatus.setTable("authenticationType",
                BiometricModule.authTypeMap.get(result.authenticationType))
            BiometricModule.sendResult(5000, "Authentication Success", BiometricModule.authCallback, authStatus)
        }

        /**
         * Called for each rejected attempt; it sends 5001 and, through sendResult, clears
         * authInProgress.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            val authStatus: LuaTable = LuaTable()
            authStatus.setTable("authenticationType", null)
            BiometricModule.sendResult(5001, "Authentication Failed", BiometricModule.authCallback, authStatus)
        }
    }

    /**
     * Posts status, message and detail table under key0 to key2, with what = 1 and the callback as
     * msg.obj. It clears authInProgress first, so every reply path from a prompt also ends the
     * busy state.
     */
    @Synchronized private fun sendResult(status: Int, errorMsg: String?, authCallback: Function, dtlsTable:LuaTable?) {
        authInProgress = false
        val data: Bundle = Bundle(3)
        data.putSerializable("key0", status as Serializable)
        data.putSerializable("key1", errorMsg as Serializable?)
        data.putSerializable("key2", dtlsTable as Serializable?)
        val msg = Message.obtain()
        msg.what = 1
        msg.setData(data)
        msg.obj = authCallback
        KonyMain.getMessageHandler().sendMessage(msg)
    }



    /**
     * Returns a table mapping each requested name to 1.0 when the hardware feature is present, 2.0
     * when only software support applies, and 3.0 when neither applies; unknown names are skipped,
     * and a repeated name overwrites its own entry.
     */
    @JvmStatic
    fun checkFeatureAvailability3(args: Array<Any?>?): LuaTable {
        var outputResutlVal :Double  = 0.0

        // A null args array also fails this check, since a null result is not a LuaTable.
        if (args?.get(0) is LuaTable != true) {
            throw LuaError(0, "KonyFingerPrintManager",
                           "Invalid arguments for checkFeatureAvailability()")
        }

        var argTable: LuaTable = args!![0] as LuaTable
        var biometricSupportOutput: LuaTable = LuaTable()

        for (bioType in argTable.list) {
            var softwareSupport = true
            var hardwareSupport = true
            when (bioType) {
                "face" -> {
                    // Face and iris count as unsupported on API 28 and below, giving 3.0 without
                    // checking the feature.
                    if (Build.VERSION.SDK_INT <= (Build.VERSION_CODES.P)) {
                        hardwareSupport = false
                        softwareSupport = false
                    }

                    if (softwareSupport && !KonyMain.getAppContext().getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_FACE)
                    ) {
                        hardwareSupport = false
                    }

                }
                "iris" -> {
                    if (Build.VERSION.SDK_INT <= (Build.VERSION_CODES.P)) {
                        hardwareSupport = false
                        softwareSupport = false
                    }

                    if (softwareSupport && !KonyMain.getAppContext().getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_IRIS)
                    ) {
                        hardwareSupport = false
                    }
                }
                "fingerprint" -> {
                    // Fingerprint keeps software support on every API level, so it yields 1.0 or
                    // 2.0, never 3.0.
                    if (!KonyMain.getAppContext().getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                    ) {
                        hardwareSupport = false
                    }
                }
                else -> continue
            }
            if (hardwareSupport) {
                outputResutlVal = 1.0
            } else if (softwareSupport) {
                outputResutlVal = 2.0
            } else {
                outputResutlVal = 3.0
            }

            // Example: {"face", "fingerprint"} on API 28 with a fingerprint sensor gives face =
            // 3.0 and fingerprint = 1.0.
            biometricSupportOutput.setTable(bioType, outputResutlVal)
        }
        return biometricSupportOutput
    }
}
