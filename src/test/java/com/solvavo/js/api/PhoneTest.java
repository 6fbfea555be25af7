/*
 * Tests the phone script API by feeding it the broadcasts the SMS Retriever sends and the results
 * an activity gets back. Every test starts the app, grants the permission the SMS receiver
 * requires of its sender, and defines report, which records each answer's status code and OTP in
 * results. sms builds and sends a retriever broadcast, and results waits for a given number of
 * answers. The tests cover OTP extraction by size, regex and type, which request gets each SMS,
 * failures, a consent dialog held until the activity resumes, and a gallery pick delivered as
 * RawBytes.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone namespace as a script uses it: SMS codes arrive as the SMS Retriever's broadcast, and
 * the gallery's answer as the activity's result.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // Play services holds the permission that the SMS receiver asks of its sender.
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // report writes code:OTP, with '-' when the answer has no SMS; each request is first
        // answered 1:-, before any SMS arrives.
        assertTrue(AppDriver.run("var results = [];\n"
                + "function report(r) { results.push(r.status.code + ':' + (r.SMS ? r.SMS.OTP : '-')); }"));
    }

    private void sms(int status, String message) throws Exception {
        // Status goes in as a Play services Status and the text under EXTRA_SMS_MESSAGE; message
        // may be null, as in the timeout case.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        // Sent from the activity, so delivery depends on the send permission, which the tests
        // grant or deny on the application.
        activity.sendBroadcast(intent);
    }

    private Object results(int count) throws Exception {
        // Waits for at least count entries, then joins them with spaces; entries are never
        // removed, so each expected string repeats the earlier answers.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= count);
        return AppDriver.eval("results.join(' ')");
    }

    @Test
    public void retrievedSmsHandsItsCodeToTheCallback() throws Exception {
        // Before any SMS the request is answered once with 1 and no SMS, and exactly one receiver
        // listens for the retriever action.
        assertTrue(AppDriver.run("kony.phone.retrieveSMS(report);"));
        assertEquals("1:-", results(1));
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)).size());

        // Only a sender holding the SMS Retriever's permission reaches the receiver.
        shadowOf(activity.getApplication()).denyPermissions(SmsRetriever.SEND_PERMISSION);
        sms(CommonStatusCodes.SUCCESS, "Your code is 11111 for the login.");
        // The always-true condition only lets queued work run, so a broadcast that got through
        // without the permission would show up in results before the next SMS is sent.
        AppDriver.idleUntil(() -> true);
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        sms(CommonStatusCodes.SUCCESS, "Your code is 29867 for the login. FA+9qCX9VSu");
        // Only the second SMS is reported, as 0 with its five-digit code; the text after the code
        // does not stop it being found.
        assertEquals("1:- 0:29867", results(2));
    }

    @Test
    public void pickedMediaReachesTheCallbackAsRawBytes() throws Exception {
        assertTrue(AppDriver.run("var picked;\n"
                + "kony.phone.openMediaGallery(function (raw, code, msg) { picked = [raw, code, msg]; });"));
        ShadowActivity shadow = shadowOf(activity);
        // The gallery starts asynchronously, so the test waits for it, then checks that it is an
        // ACTION_PICK on the external images URI.
        AppDriver.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());

        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked image comes back as the data of a RESULT_OK intent; the callback gets a
        // RawBytes whose path is that URI's text, and code 0.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
        AppDriver.idleUntil(() -> (Boolean) AppDriver.eval("picked !== undefined"));
        Object raw = AppDriver.eval("picked[0]");
        assertTrue(raw instanceof RawBytes);
        assertEquals(image.toString(), ((RawBytes) raw).getPath());
        assertEquals(0.0, AppDriver.eval("picked[1]"));
    }

    @Test
    public void wrongCallsThrowTheirCodes() throws Exception {
        assertTrue(AppDriver.run("function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
        // In order: retrieveSMS with no callback 100, with a string callback 101 and with a string
        // config 101; openMediaGallery with no callback 100 and with a number 101.
        assertEquals("100 101 101 100 101", AppDriver.eval("[code(function () { kony.phone.retrieveSMS(); }),"
                + " code(function () { kony.phone.retrieveSMS('report'); }),"
                + " code(function () { kony.phone.retrieveSMS(report, 'config'); }),"
                + " code(function () { kony.phone.openMediaGallery(); }),"
                + " code(function () { kony.phone.openMediaGallery(5); })].join(' ')"));
    }

    @Test
    public void otpIsTakenByLengthRegexAndType() throws Exception {
        // Each SMS goes to the oldest waiting request.
        assertTrue(AppDriver.run("kony.phone.retrieveSMS(report, {OTPSizeLimit: 4});\n"
                + "kony.phone.retrieveSMS(report, {OTPRegex: '[A-Z]{2}-\\\\d+'});\n"
                + "kony.phone.retrieveSMS(report, {OTPType: 21});\n"
                + "kony.phone.retrieveSMS(report);"));
        // All four requests are answered 1:- at once; the SMS sent next are taken by the requests
        // in that order.
        assertEquals("1:- 1:- 1:- 1:-", results(4));
        // With OTPSizeLimit 4, the five-digit code does not fit and the answer is 0 with no OTP.
        sms(CommonStatusCodes.SUCCESS, "Your code 12345 is here");
        // The regex is matched against the text, so the whole AB-1234567 is the OTP, letters and
        // dash included; the Java literal's four backslashes become one before d once Java and the
        // script string are both unescaped.
        sms(CommonStatusCodes.SUCCESS, "Use AB-1234567 to sign in");
        // Under OTPType 21 the mixed letters and digits of x7Kp2Q come back whole.
        sms(CommonStatusCodes.SUCCESS, "Your code: x7Kp2Q");
        // By default the digits may end the SMS.
        sms(CommonStatusCodes.SUCCESS, "Dear Customers. Your OTP is 29867");
        // The last request has no config and still takes 29867 from the very end of the text.
        assertEquals("1:- 1:- 1:- 1:- 0:undefined 0:AB-1234567 0:x7Kp2Q 0:29867", results(8));
    }

    @Test
    public void failuresReachTheCallbacks() throws Exception {
        assertTrue(AppDriver.run("kony.phone.retrieveSMS(report);\n"
                + "var picked; kony.phone.openMediaGallery(function (raw, code, msg) { picked = [raw, code, msg]; });"));
        assertEquals("1:-", results(1));
        // A TIMEOUT broadcast with no message reaches report as 3 with no SMS.
        sms(CommonStatusCodes.TIMEOUT, null);
        assertEquals("1:- 3:-", results(2));

        ShadowActivity shadow = shadowOf(activity);
        AppDriver.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        // A cancelled pick with no result intent gives the callback no raw value, code 1 and the
        // message "Media selection cancelled".
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppDriver.idleUntil(() -> (Boolean) AppDriver.eval("picked !== undefined"));
        assertEquals("true 1 Media selection cancelled", AppDriver.eval("[picked[0] === undefined, picked[1], picked[2]].join(' ')"));
    }

    @Test
    public void consentDialogWaitsForTheAppAndItsAnswerBringsTheCode() throws Exception {
        // With SMSListenerType 22 this request takes the consent path: the broadcast below carries
        // a consent intent and no message.
        assertTrue(AppDriver.run("kony.phone.retrieveSMS(report, {SMSListenerType: 22});"));
        assertEquals("1:-", results(1));
        ShadowActivity shadow = shadowOf(activity);
        // Paused first, so a consent intent arriving now is held; that nothing was started is
        // checked through peekNextStartedActivityForResult.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        Intent consent = new Intent("consent.dialog");
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent));
        AppDriver.idleUntil(() -> true);
        assertNull(shadow.peekNextStartedActivityForResult());

        // Resuming starts the held consent intent for a result, with its action unchanged.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        ShadowActivity.IntentForResult dialog = shadow.getNextStartedActivityForResult();
        assertEquals("consent.dialog", dialog.intent.getAction());
        // The dialog's OK result carries the message text, from which 4711 is taken and reported
        // with status 0.
        shadow.receiveResult(dialog.intent, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is 4711 for today"));
        assertEquals("1:- 0:4711", results(2));
    }
}
