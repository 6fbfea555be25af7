/*
 * Bridges script calls to the AndroidX biometric prompt, so scripts can query the authentication
 * status, check which biometric hardware exists, and start or cancel an authentication. A single
 * shared BiometricPrompt, rebuilt each time an activity is created, reports its outcomes through
 * AuthCallback. AuthCallback passes every success, failure and error to deliverResult.
 * deliverResult posts the status code and message to KonyMain's message handler, together with the
 * callback stored by the last accepted authenticate2 call. The authInProgress flag is set when a
 * prompt starts and cleared by deliverResult or cancelAuthentication, so a second authenticate2
 * during a running prompt gets 5004 at once instead of another prompt.
 */
package app.media

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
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
import java.util.concurrent.Executor

/**
 * As a Kotlin object, its init block runs on first access, so the activity context must already be
 * a FragmentActivity by then, or the casts throw.
 */
object FingerprintManager: KonyActivityLifeCycleListener() {

    private val keyguardManager: KeyguardManager = KonyMain.getAppContext().getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    private val biometricManager: BiometricManager = BiometricManager.from(KonyMain.getAppContext())
    /**
     * Declared var because onCreate replaces both the executor and the prompt for each new
     * activity, while AuthCallback stays the same.
     */
    private var executor: Executor
    private var biometricPrompt: BiometricPrompt
    /**
     * Listed platform codes map to values in the 5000 range, for example 10 becomes 5002. Any
     * other code, 5005 included, comes back unchanged.
     */
    private val errorMapper: (Int) -> Int
    /**
     * authenticate2 sets this just before the prompt starts, and every AuthCallback event reads
     * it. deliverResult does not clear it, so it stays the target until the next accepted
     * authenticate2.
     */
    private var pendingCallback: Function? = null
    private var authInProgress: Boolean = false

    init {
        executor = ContextCompat.getMainExecutor(KonyMain.getActContext() as Context)
        biometricPrompt = BiometricPrompt(KonyMain.getActContext() as FragmentActivity, executor, AuthCallback)
        // Registering lets onCreate run for later activities, so the prompt stays tied to the
        // current activity.
        com.solvavo.android.ActivityLifeCycleDispatcher.addActivityLifeCycleListener(this)
        errorMapper = FingerprintErrorMapper
    }

    /**
     * A BiometricPrompt is bound to the FragmentActivity it was built with, so a new activity
     * needs a new prompt and executor. Otherwise authenticate would still use the old activity.
     */
    override fun onCreate(savedInstance: Bundle?) {
        executor = ContextCompat.getMainExecutor(KonyMain.getActContext() as Context)
        biometricPrompt = BiometricPrompt(KonyMain.getActContext() as FragmentActivity, executor, AuthCallback)
    }

    private fun isDeviceSecure(): Boolean {
        return keyguardManager.isDeviceSecure
    }

    /**
     * Returns a one-element array holding a mapped status code. Mode 0 asks
     * BiometricManager.canAuthenticate(), and mode 1 only checks whether the keyguard is secured.
     * Example: mode 1 on an unsecured device gives 5005, which the mapper returns unchanged; mode
     * 0 with a canAuthenticate result of 0 gives 5000.
     */
    fun getStatusForAuthenticationMode2(inputs: Array<Any?>?): Array<Any> {
        val success = arrayOf<Any>(0)
        var code: Int
        if (inputs == null || inputs.isEmpty()) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for getStatusForAuthenticationMode()")
        }
        // The mode arrives as a script number (Double) and is truncated, so 0.9 selects mode 0. A
        // null or non-Double first element throws a Kotlin exception, not LuaError.
        when ((inputs[0]!! as Double).toInt()) {
            0 -> {
                code = biometricManager.canAuthenticate()
            }
            1 -> {
                code = if(isDeviceSecure()) 5000 else 5005
            }
            else -> {
                throw LuaError(0, "KonyFingerPrintManager", "Invalid param for getStatusForAuthenticationMode()")
            }
        }
        code = errorMapper.invoke(code)
        success[0] = code
        return success
    }


    /**
     * Checks the mode, callback and option table, builds PromptInfo from the table and shows the
     * prompt. The result arrives later through AuthCallback, not as a return value. Because the
     * method is synchronized on the object, its authInProgress check and set cannot interleave
     * with deliverResult or cancelAuthentication.
     */
    @Synchronized
    fun authenticate2(params: Array<Any?>?) {
        // Arguments verification
        var desCredentialsAllowed = false
        var data: Any?
        if (params == null || params.size < 3) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for authenticate()")
        }
        if (params[0] !is Double || params[1] !is Function || params[2] !is LuaTable) {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for authenticate()")
        }

        // Only mode 0 is accepted: 1.5 truncates to 1 and is rejected.
        when ((params[0]!! as Double).toInt()) {
            0 -> {
            }
            else -> {
                throw LuaError(0, "KonyFingerPrintManager", "Invalid authenticationMode")
            }
        }

        // While a prompt is running, the new callback gets 5004 at once. pendingCallback is left
        // alone, so the running prompt still reports to the earlier callback.
        if(authInProgress){
            deliverResult(5004,"",params[1] as Function)
            authInProgress = true
            return
        }

        val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()

        val promptParams = params[2] as LuaTable
        // The title is required: a missing, nil or non-String value throws before any state
        // changes.
        val promptMessage = promptParams.getTable("promptMessage")
        if (promptMessage is String) {
            promptInfoBuilder.setTitle(promptMessage)
        } else {
            throw LuaError(0, "KonyFingerPrintManager", "Invalid prompt Message")
        }

        // subTitle and description are optional, and LuaNil or non-String values are ignored.
        var subTitle = promptParams.getTable("subTitle")
        if (subTitle != null) {
            if (subTitle == LuaNil.nil) subTitle = null
            if (subTitle != null && subTitle is String) {
                promptInfoBuilder.setSubtitle(subTitle)
            }
        }

        var description = promptParams.getTable("description")
        if (description != null) {
            if (description == LuaNil.nil) description = null
            if (description != null && description is String) {
                promptInfoBuilder.setDescription(description)
            }
        }

        // Device credential is enabled only when the value converts to Boolean true and the
        // keyguard is secured. In every other case the prompt stays biometric-only, and a negative
        // button is set below.
        var deviceCredentialAllowed = promptParams.getTable("deviceCredentialAllowed")
        if (deviceCredentialAllowed != null) {
            if (deviceCredentialAllowed == LuaNil.nil) deviceCredentialAllowed = null
            if (deviceCredentialAllowed != null) {
                deviceCredentialAllowed = CommonUtil.toBoolean(deviceCredentialAllowed)
                if (deviceCredentialAllowed != null) {
                    if (deviceCredentialAllowed is Boolean) {
                        if (deviceCredentialAllowed && isDeviceSecure()) {
                            promptInfoBuilder.setDeviceCredentialAllowed(deviceCredentialAllowed)
                            desCredentialsAllowed = true
                        }
                    }
                }
            }
        }

        // PromptInfo.Builder.build() rejects a prompt that has neither a negative button nor
        // device credential allowed. So a button is always set here, labelled "Negative Button"
        // unless the table supplies a String.
        if (!desCredentialsAllowed) {
            data = "Negative Button"
            var negativeButtonText = promptParams.getTable("negativeButtonText")
            if (negativeButtonText != null) {
                if (negativeButtonText == LuaNil.nil) negativeButtonText = null
                if (negativeButtonText != null && negativeButtonText is String) {
                    data = negativeButtonText
                }
            }
            promptInfoBuilder.setNegativeButtonText(data as CharSequence)
        }

        // Optional: applied only when the value converts to a Boolean. nil and values that do not
        // convert leave the builder's default.
        var confirmationRequired = promptParams.getTable("confirmationRequired")
        if (confirmationRequired != null) {
            data = null
            if (confirmationRequired != LuaNil.nil) data = confirmationRequired
            if (data != null) {
                confirmationRequired = CommonUtil.toBoolean(data)
                if (confirmationRequired != null) {
                    if (confirmationRequired is Boolean) {
                        promptInfoBuilder.setConfirmationRequired(confirmationRequired)
                    }
                }
            }
        }
        // This is stored before the prompt starts, so that every AuthCallback event finds the
        // callback.
        pendingCallback = params[1] as Function

        val promptInfo = promptInfoBuilder.build()
        // startPrompt only posts the call to the main thread, so authInProgress becomes true here,
        // before the prompt actually appears.
        startPrompt(promptInfo)
        authInProgress = true
    }

    /**
     * Dismisses the prompt and clears the flag, so the next authenticate2 is accepted.
     * pendingCallback is kept.
     */
    @Synchronized
    fun cancelAuthentication() {
        biometricPrompt.cancelAuthentication()
        authInProgress = false
    }

    @Synchronized
    private fun startPrompt(promptInfo: BiometricPrompt.PromptInfo) {
        // runOnMainThread moves biometricPrompt.authenticate onto the main thread.
        KonyMain.runOnMainThread {
            authenticateOnMain(promptInfo)
        }

    }

    private fun authenticateOnMain(promptInfo: BiometricPrompt.PromptInfo) {
        biometricPrompt.authenticate(promptInfo)

    }


    /**
     * Clears authInProgress and, when a callback is given, posts a Message to KonyMain's handler,
     * leaving the callback's invocation to that handler. The Message has what = 1 and obj =
     * callback, and its Bundle carries the status under key0 and the message under key1. A null
     * callback still clears the flag.
     */
    @Synchronized
    private fun deliverResult(statusCode:Int,message:String,callback:Function?) {
        authInProgress = false;
        if (callback != null) {
            val args = Bundle(2)
            args.putSerializable("key0",statusCode as Serializable)
            args.putSerializable("key1",message as Serializable)
            val msg = Message.obtain()
            msg.what = 1
            msg.obj = callback
            msg.data = args
            (KonyMain.getMessageHandler()).sendMessage(msg)
        }
    }


    /**
     * Returns a table that maps each requested feature name to 1.0 when the system feature is
     * present and 2.0 when it is absent. For face and iris at API level P or lower, it returns 3.0
     * without checking the hardware. Names other than face, iris and fingerprint are skipped.
     * Example: ["face", "nfc"] on API 29 with face hardware gives {face = 1.0}.
     */
    fun checkFeatureAvailability2(params: Array<Any?>?): LuaTable {
        if (params?.get(0) !is LuaTable)
            throw LuaError(0, "KonyFingerPrintManager", "Invalid arguments for checkFeatureAvailability()")

        val tb = LuaTable()
        for (feature in (params[0] as LuaTable).list) {
            val value = when (feature) {
                "face" -> {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        if (KonyMain.getAppContext().packageManager.hasSystemFeature("android.hardware.biometrics.face"))
                            1.0
                        else
                            2.0
                    } else 3.0
                }
                "iris" -> {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        if (KonyMain.getAppContext().packageManager.hasSystemFeature("android.hardware.biometrics.iris"))
                            1.0
                        else
                            2.0
                    } else 3.0
                }
                "fingerprint" -> if (KonyMain.getAppContext().packageManager.hasSystemFeature("android.hardware.fingerprint")) 1.0 else 2.0
                else -> continue
            }
            tb.setTable(feature, value)
        }

        return tb
    }


    /**
     * The prompt's executor runs these events on the main thread. Each event reports through
     * deliverResult to the stored pendingCallback.
     */
    object AuthCallback: BiometricPrompt.AuthenticationCallback() {

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            KonyApplication.getInstance().log(0, "KonyFingerPrintManager", " onAuthenticationSucceeded() ")
            deliverResult(5000,"Authentication Success",pendingCallback)
        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            var errorCode = errorCode
            KonyApplication.getInstance().log(0, "KonyFingerPrintManager", " onAuthenticationError() $errorCode -- $errString")
            // For example, 7 becomes 5009, and unlisted codes keep their value.
            errorCode = errorMapper(errorCode)
            deliverResult(errorCode,errString.toString(),pendingCallback)
        }

        /**
         * Called when an attempt is rejected while the prompt can stay open. Delivering 5001 here
         * also clears authInProgress.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            deliverResult(5001,"Authentication Failed",pendingCallback)

        }

    }

}
