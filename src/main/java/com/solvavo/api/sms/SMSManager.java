package com.solvavo.api.sms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SMS Manager for the SMS APIs.
 *
 * Note: All the requests (listener registrations) are kept in cached lists,
 * each guarded by synchronizing on the list itself.
 */
public final class SMSManager {

    /**
     * Singleton instance
     */
    private static SMSManager mInstance;

    /**
     *  System Level status for SMS APIs
     */
    final static int STATUS_SMS_RETRIEVED_SUCCESSFULLY = 0x00;
    /**
     * These codes are sent to the callback as status.code and are mapped to text by
     * getSMSStatusMessage.
     */
    final static int STATUS_SMS_LISTENER_REGISTER_SUCCESS = 0x01;
    final static int STATUS_SMS_LISTENER_REGISTER_FAILURE = 0x02;
    final static int STATUS_SMS_TIMEOUT = 0x03;
    final static int STATUS_SMS_DEVELOPER_ERROR = 0x04;
    final static int STATUS_SMS_ERROR = 0x05;
    final static int STATUS_SMS_USER_CANCELLED = 0x06;
    final static int STATUS_SMS_ACTIVITY_NOT_FOUND = 0x07;
    final static int STATUS_SMS_UNKNOWN_ERROR = 0x08;

    /**
     *  SMS Listener types
     */
    final static int LISTENER_ALL = 0x19;
    /**
     * These listener type values are the same numbers a caller passes as SMSListenerType or to
     * clearSMSListeners.
     */
    final static int LISTENER_SMS_RETRIEVER_API = 0x17;
    final static int LISTENER_SMS_USER_CONSENT_API = 0x16;

    /**
     * The user consent requests by their activity request code
     */
    private static Hashtable<Integer, SmsRequest> consentRequestsByCode;

    static private AppHashHelper appHashHelper = null;

    /**
     *  The requests for the Retriever listener
     */
    final static List<SmsRequest> retrieverRequests = new ArrayList<SmsRequest>();

    /**
     *  The requests for the Consent listener
     */
    final static List<SmsRequest> consentRequests = new ArrayList<SmsRequest>();

    /**
     *  The requests for the UserConsent listener in background
     */
    private final static List<SmsRequest> pendingConsentRequests = new ArrayList<SmsRequest>();
    final static List<SmsRequest> registeredRequests = new ArrayList<SmsRequest>();

    private static String appHashKey;

    static {
        // Maps each activity request code given to startActivityForResult back to its request
        // until onUserConsentResult takes it out.
        consentRequestsByCode = new Hashtable<Integer, SmsRequest>();
    }

    /**
     *  @Instantiates and returns the singleton instance
     */
    public static SMSManager getInstance() {
        // This lazy creation is not synchronized, so the first calls to it must not race.
        if(mInstance == null) {
            mInstance = new SMSManager();
        }
        return mInstance;
    }

    /**
     * @Internal class representing the request by kony.phone.retrieveSMS()
     */
    final class SmsRequest {
        Function callback = null; // the kony callback

        /**
         * Without a custom regex, a match longer than this is rejected as no OTP.
         */
        int otpSizeLimit = 6; // the OTP or message size
        String otpRegex = null; // to retrieve the OTP with regex
        /**
         * 20 means numeric and 21 means alphanumeric; any other value falls back to the numeric
         * pattern.
         */
        int otpType = 20; // numeric OTP by default
        int listenerType = LISTENER_SMS_RETRIEVER_API;
        String senderDetails = null; // for consent listener
        String otp; // the otp value to be set in response
        boolean customRegex = false; // to consider custom regex length
        String message; // message set for the sms (for retriever flow)
        int statusCode = STATUS_SMS_LISTENER_REGISTER_SUCCESS;
        String statusMessage;
        Intent consentIntent = null;
    }

    /**
     * Consume the kony.phone.retrieveSMS() API
     *
     * Function<Function, LuaTable> ==>Function callback(result) || error
     * The result looks like:
     * {
     * status:
     *         {
     *             message: “SMS_RETRIEVED_SUCCESSFULLY”,
     *             code:0
     *         },
     * “SMS”:        // Optional
     *         {
     *             message: “Dear Customers. Your OTP is 29867”,
     *             OTP: “29867”
     *         }
     * }
     */
    public final synchronized void startSMSListener(Object[] param) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.startSMSListener() called");

        SmsRequest req = null;

        Task<Void> task = null;

        LuaTable cfg;

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.getSMSConfigFromParams() called");
        //  Input data validation
        if (param == null || param.length == 0 || param[0] == LuaNil.nil) {
            throw new LuaError(100, "Error", "Invalid number of arguments to API kony.phone.retrieveSMS()");
        }

        if (param[0] == null) {
            throw new LuaError(100, "Error", "Invalid number of arguments to API kony.phone.retrieveSMS()");
        }

        if ((param[0] instanceof Function)) {
            req = new SmsRequest();
        } else {
            // Invalid data type
            throw new LuaError(101, "Error", "Invalid type of arguments to API kony.phone.retrieveSMS()");
        }

        req.callback = (Function)param[0];

        if (param.length > 1) {
            if ((param[1] instanceof LuaTable)) {
                cfg = (LuaTable)param[1];
            } else {
                // Invalid data type
                throw new LuaError(101, "Error", "Invalid type of arguments to API kony.phone.retrieveSMS()");
            }
        } else {
            cfg = null;
        }

        // Read chosen configuration values
        if (cfg != null) {

            // Set custom OTP size with default: 6
            if (cfg.getTable("OTPSizeLimit") != LuaNil.nil) {
                // Only numbers are read here; the default of 6 is passed to the converter.
                req.otpSizeLimit = ((Double)CommonUtil.convertToType(cfg
                        .getTable("OTPSizeLimit"), 1, 6)).intValue();
            }

            // SMS with OTP type, default: Numeric
            if (cfg.getTable("OTPType") != LuaNil.nil) {
                req.otpType = ((Double)CommonUtil.convertToType(cfg
                        .getTable("OTPType"), 1, 20)).intValue();
            }

            // Set custom regular expression
            if (cfg.getTable("OTPRegex") != LuaNil.nil) {
                req.otpRegex = CommonUtil.convertToType(cfg
                        .getTable("OTPRegex"), 2, " [\\d]+\\b").toString();
                // A custom regex turns off the length check in extractOTPFromSMS.
                req.customRegex = true;
            }

            // Select the listener type, default: SmsRetriever
            if (cfg.getTable("SMSListenerType") != LuaNil.nil) {
                req.listenerType = ((Double)CommonUtil.convertToType(cfg
                        .getTable("SMSListenerType"), 1, 23)).intValue();
            }

            // Consent API mode will have extra sender details
            if (req.listenerType == LISTENER_SMS_USER_CONSENT_API) {
                // Sender details are read only in consent mode, because only startSmsUserConsent
                // uses them.
                if (cfg.getTable("SMSSenderDetails") != LuaNil.nil) {
                    req.senderDetails = (String)CommonUtil.convertToType(
                            cfg.getTable("SMSSenderDetails"), 2, null);
                }
            }

        }

        // Retrieve OTP of given type by default if custom regex not set
        if (req.otpRegex == null || req.otpRegex.isEmpty()) {
            if (req.otpType == 20) {
                // The space before the digits is part of the pattern and the digits must end at a
                // word boundary, so "is 29867." and "is 29867" match; the match is trimmed later.
                req.otpRegex = " [\\d]+\\b";
            } else if(req.otpType == 21) {
                req.otpRegex = "[a-zA-Z0-9]*\\d[a-zA-Z0-9]*";
            } else {
                KonyApplication.getLogger().log(2, "SMSManager", "Invalid OTP Type !");
                req.otpRegex = " [\\d]+\\b";
            }
        }

        // A listener type other than 22 or 23 leaves task null, and the listener calls below then
        // throw.
        if (req.listenerType == LISTENER_SMS_RETRIEVER_API) {

            // Start the SMS APIs
            task = SmsRetriever.getClient(KonyMain.getAppContext()).startSmsRetriever();

        } else if (req.listenerType == LISTENER_SMS_USER_CONSENT_API) {

            task = SmsRetriever.getClient(KonyMain.getAppContext()).startSmsUserConsent(
                    req.senderDetails);

        }

        // The request joins the cached lists only when registration succeeds; a failure just
        // reports status 2.
        task.addOnSuccessListener(new RegistrationSuccessListener(this, req));
        task.addOnFailureListener(new RegistrationFailureListener(this, req));

    }

    /**
     * Utility method to help create callback result table and Invoke Kony callback
     * @param message
     * @param statusCode
     * @param listenerType
     * @param req
     */
    final synchronized void invokeSMSCallbackByType(final String message, final int statusCode,
            final int listenerType, SmsRequest req) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.invokeSMSCallbackByType() called");

        // The request list captured by requested listener type
        List<SmsRequest> reqList = null;
        // Any other type, such as 0, selects no list and uses the given req as it is.
        if(listenerType == LISTENER_SMS_USER_CONSENT_API) {
            reqList = consentRequests;
        } else if(listenerType == LISTENER_SMS_RETRIEVER_API) {
            reqList = retrieverRequests;
        } else if(listenerType == LISTENER_ALL || listenerType == 24) {
            reqList = registeredRequests;
        }

        if (reqList != null && !reqList.isEmpty()) {
            synchronized (reqList) {
                // Only LISTENER_ALL takes the newest request; every other type takes the oldest.
                if(listenerType == LISTENER_ALL) {
                    // Last element for the all-listeners case
                    req = reqList.remove(reqList.size() - 1);
                } else {
                    // First element otherwise
                    req = reqList.remove(0);
                }
            }
            // remove this request from all of the lists
            synchronized (registeredRequests) {
                registeredRequests.remove(req);
            }

            synchronized (retrieverRequests) {
                retrieverRequests.remove(req);
            }
            synchronized (consentRequests) {
                consentRequests.remove(req);
            }
        }

        if (req == null) {
            // all the listener are already invoked
            return;
        }

        req.statusCode = statusCode;
        req.message = message;

        // Invoke the kony call back with formed result of obtained message
        invokeSMSCallback(req);

    }

    final synchronized void invokeSMSCallback(SmsRequest req) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.invokeSMSCallback() called");

        if (req == null) {
            // invalid parameter
            return;
        }

        LuaTable tab = new LuaTable();

        LuaTable statusTab = new LuaTable();
        statusTab.setTable("code", req.statusCode);
        req.statusMessage = getSMSStatusMessage(req.statusCode);
        statusTab.setTable("message", req.statusMessage);

        // The SMS table is added only on success, so error results carry the status alone.
        if(req.statusCode == STATUS_SMS_RETRIEVED_SUCCESSFULLY){

            LuaTable smsTab = new LuaTable();
            smsTab.setTable("message", req.message);

            // Format the result
            req.otp = extractOTPFromSMS(req.message, req.otpRegex, req.customRegex, req.otpSizeLimit);
            smsTab.setTable("OTP", req.otp);

            tab.setTable("SMS", smsTab);

        }

        KonyApplication.getLogger().log(0, "SMSManager", "SMS_STATUS:: "+"message:"+req.statusMessage+", code:"+req.statusCode);
        tab.setTable("status", statusTab);

        // invoking the callback in kony UI thread
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = req.callback;
        Bundle bundle = new Bundle();
        // The result table goes under "key0", and msg.what 1 with the callback as obj lets the UI
        // thread handler call it.
        bundle.putSerializable("key0", tab);
        msg.setData(bundle);
        KonyMain.getMainHandler().sendMessage(msg);

    }

    /**
     * The utility to read the OTP from SMS message, by given regex
     * @return the OTP
     */
    private final String extractOTPFromSMS(String message, String regexToCheckOTP, boolean customRegex, int size) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.extractOTPFromSMS() called");

        final Pattern pattern = Pattern.compile(regexToCheckOTP);
        // A null message throws here, so every caller must pass a message when the status is
        // success.
        final Matcher matcher = pattern.matcher(message);

        // result variable
        String matchedString = null;

        if (matcher.find()) {
            matchedString = matcher.group(0).trim();
            // The length is an upper limit only; with size 6, "1234567" gives null and "1234" is
            // kept.
            if(!customRegex && matchedString.length() > size) {
                KonyApplication.getLogger().log(0, "SMSManager", "OTP retrieved doesn't meet desired length!");
                matchedString = null;
            }
        }

        return matchedString;

    }

    /**
     * Format the status message from status code
     * @param statusCode the status code in Int
     * @return human readable message as String
     */
    private final String getSMSStatusMessage(int statusCode) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.getSMSStatusMessage() called");

        String message;

        switch(statusCode) {

        case STATUS_SMS_ERROR:

            message = "SMS_ERROR";
            break;

        case STATUS_SMS_TIMEOUT:

            message = "SMS_TIMEOUT";
            break;

        case STATUS_SMS_LISTENER_REGISTER_FAILURE:

            message = "SMS_LISTENER_REGISTRATION_FAILURE";
            break;

        case STATUS_SMS_LISTENER_REGISTER_SUCCESS:

            message = "SMS_LISTENER_REGISTRATION_SUCCESS";
            break;

        case STATUS_SMS_RETRIEVED_SUCCESSFULLY:

            message = "SMS_RETRIEVED_SUCCESSFULLY";
            break;
        case STATUS_SMS_DEVELOPER_ERROR:

            message = "SMS_DEVELOPER_ERROR";
            break;

        case STATUS_SMS_USER_CANCELLED:

            message = "SMS_USER_CANCELLED";
            break;

        case STATUS_SMS_ACTIVITY_NOT_FOUND:

            message = "ACTIVITY_NOT_FOUND";
            break;

        default:
            message = "UNKNOWN_ERROR";
            break;
        }

        return message;

    }

    static void showUserConsentDialog(final SmsRequest req) {
        // Unless activityState is 1, the dialog is queued and is shown later by
        // triggerPendingConsentDialogs.
        if(KonyMain.appState != 1) {
            KonyApplication.getLogger().log(0, "SMSManager", "Background case: Added pending UserConsent Dialog");
            // save this requests for later trigger to android resume()
            synchronized (pendingConsentRequests) {
                pendingConsentRequests.add(req);
            }
        } else {
            try {
                final KonyMain ctx = KonyMain.getActivityContext();
                if(ctx == null) {
                KonyApplication.getLogger().log(0, "SMSManager", "Error case: Added pending UserConsent Dialog");
                    // save this requests for later trigger to android resume()
                    synchronized (pendingConsentRequests) {
                        pendingConsentRequests.add(req);
                    }
                } else {
                    KonyApplication.getLogger().log(0, "SMSManager", "showing UserConsent Dialog");
                    // The code is the lowest one from the base that is not held by an open dialog.
                    int publicCode = KonyMain.userConsentRequestCodeBase;
                    while (consentRequestsByCode.containsKey(publicCode)) {
                        publicCode++;
                    }
                    ctx.startActivityForResult(
                            req.consentIntent,
                            publicCode);
                    synchronized (consentRequestsByCode) {
                        consentRequestsByCode.put(publicCode, req);
                    }
                }
            } catch(ActivityNotFoundException e) {
                KonyApplication.getLogger().log(0, "SMSManager", "" + e.getMessage());
                // Type 0 selects no list, so only this req is reported and it stays in the lists
                // it is already in.
                getInstance().invokeSMSCallbackByType(null, STATUS_SMS_ACTIVITY_NOT_FOUND, 0, req);
            }
        }
    }

    /**
     * Shows the user consent dialogs that were queued while the activity
     * was not in the foreground.
     */
    public final synchronized void triggerPendingConsentDialogs() {

        List<SmsRequest> clone;

        synchronized (pendingConsentRequests) {
            if(pendingConsentRequests.isEmpty()) {
                return ;
            }
            // A copy is made and the queue cleared under the lock, because showUserConsentDialog
            // may add the request back to pendingConsentRequests while the loop runs.
            clone = new ArrayList<SMSManager.SmsRequest>(pendingConsentRequests);
            pendingConsentRequests.clear();
        }

        KonyApplication.getLogger().log(0, "SMSManager", "Triggering Pending UserConsent Dialogs");
        for (SMSManager.SmsRequest req : clone) {
            showUserConsentDialog(req);
        }

    }

    /**
     * Handles the result of the user consent dialog.
     * @param publicCode
     * @param resultCode
     * @param data
     */
    public final synchronized void onUserConsentResult(int publicCode, int resultCode, Intent data) {

        // Removing the entry means a repeated result with the same code is ignored.
        final SmsRequest req = consentRequestsByCode.remove(publicCode);

        if(req == null) {
            // Unknown request or handled one
            return;
        }

        String message = null;

        int statusCode;
        if (resultCode == Activity.RESULT_OK) {
            // Get SMS message content
            message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
            statusCode = STATUS_SMS_RETRIEVED_SUCCESSFULLY;

        } else {
            statusCode = STATUS_SMS_USER_CANCELLED;

        }

        // Type 0 reports only this request and touches none of the cached lists.
        invokeSMSCallbackByType(message, statusCode, 0, req);
    }

    /**
     * Returns the app hash key, computed on the first call.
     *
     * @return  AppHash Key
     */

    public final synchronized String generateAppHashKey() {
        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.generateAppHashKey() called");

        // The key is computed once and then cached; an empty list of signatures would throw here.
        if(appHashHelper == null) {
            appHashHelper = new AppHashHelper(KonyMain.getAppContext());
            final ArrayList<String> appSignatures = AppHashHelper.getAppSignatures();

            appHashKey = appSignatures.get(0);
        }

        return appHashKey;
    }

    /**
     * Clears the SMS listeners of the given type, or all of them.
     */

    public final synchronized void clearSMSListeners(Object[] params) {
        KonyApplication.getLogger().log(0, "SMSManager", "SMSManager.clearSMSListeners() called");

        // validating and set the listener type to be removed
        int chosenListenerType = -1;
        // Any argument count other than exactly one clears both lists.
        if(params != null && params.length == 1) {
            Object listenerTypeParam = null;

            listenerTypeParam = params[0];
            if (!(listenerTypeParam instanceof Double)) {
                // Invalid data type
                throw new LuaError(101, "Error", "Invalid type of arguments to API kony.phone.retrieveSMS()");
            } else {
                chosenListenerType = ((Double)CommonUtil.convertToType(listenerTypeParam,
                        1, 0)).intValue();
            }

        }

        // clear the listener type if chosen
        if(chosenListenerType == LISTENER_SMS_USER_CONSENT_API) {
            synchronized (consentRequests) {
                consentRequests.clear();
            }
        } else if(chosenListenerType == LISTENER_SMS_RETRIEVER_API) {
            synchronized (retrieverRequests) {
                retrieverRequests.clear();
            }
        } else {
            // clear them all anyways
            synchronized (consentRequests) {
                consentRequests.clear();
            }
            synchronized (retrieverRequests) {
                retrieverRequests.clear();
            }
        }

    }

}
