package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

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
        KonyMain.getJsVm().registerLibrary("phone", new ResultSink());
        KonyMain.getJsVm().registerLibrary("RawBytes", new RawBytesLib());
        // Play services holds the permission that the SMS receiver asks of its sender.
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        assertTrue(AppDriver.run("var results = [];\n"
                + "function report(r) { results.push(r.status.code + ':' + (r.SMS ? r.SMS.OTP : '-')); }"));
    }

    private void sms(int status, String message) throws Exception {
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        activity.sendBroadcast(intent);
    }

    private Object results(int count) throws Exception {
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= count);
        return AppDriver.eval("results.join(' ')");
    }

    @Test
    public void retrievedSmsHandsItsCodeToTheCallback() throws Exception {
        assertTrue(AppDriver.run("kony.phone.retrieveSMS(report);"));
        assertEquals("1:-", results(1));
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)).size());

        sms(CommonStatusCodes.SUCCESS, "Your code is 29867 for the login. FA+9qCX9VSu");
        assertEquals("1:- 0:29867", results(2));
    }

    @Test
    public void pickedMediaReachesTheCallbackAsRawBytes() throws Exception {
        assertTrue(AppDriver.run("var picked;\n"
                + "kony.phone.openMediaGallery(function (raw, code, msg) { picked = [raw, code, msg]; });"));
        ShadowActivity shadow = shadowOf(activity);
        AppDriver.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());

        Uri image = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
        AppDriver.idleUntil(() -> (Boolean) AppDriver.eval("picked !== undefined"));
        Object raw = AppDriver.eval("picked[0]");
        assertTrue(raw instanceof RawBytes);
        assertEquals(image.toString(), ((RawBytes) raw).getPath());
        assertEquals(0.0, AppDriver.eval("picked[1]"));
    }
}
