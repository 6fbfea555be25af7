/*
 * Drives the Play services and in-app update calls from script and checks the status objects that
 * their callbacks receive. Each test starts the app, closes whatever the shared fake update
 * manager still has open, and defines script helpers: report pushes each callback's object as JSON
 * into results, and code turns a thrown error into its code. Tests then change
 * Device.PlayServices.status, the fake manager's state or the network, and wait through
 * results(count) until enough callbacks have arrived, because the callbacks come in after the
 * script call returns.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.Device;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ApiHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gms namespace (voltmx.gms) and the application namespace's in-app update, as a script uses
 * them, on a device whose Play services is in the state each test gives it; the Play Store's
 * update service is the library's own fake manager.
 */
@RunWith(RobolectricTestRunner.class)
public class GmsLibraryTest {
    /**
     * The started activity, used to reach the update manager, the connectivity service and the
     * Robolectric shadow that hands back activity results.
     */
    private bocmyagentmobile activity;
    /**
     * Tests drive the whole update flow through this fake: availability, the user's answers,
     * download progress and install.
     */
    private FakeAppUpdateManager playStore;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // The Play Store outlives the app's runs: what an earlier test left open is closed.
        playStore = (FakeAppUpdateManager) AppUpdateManagerFactory.create(activity);
        playStore.userRejectsUpdate();
        playStore.userCancelsDownload();
        // Ending on no update available means each test begins with no update, which the first
        // check in the app-update test relies on.
        playStore.setUpdateNotAvailable();
        // JSON.stringify keeps the key order in which the library builds each object, which is why
        // the expected strings below fix that order; code gives 'none' when nothing throws.
        assertTrue(AppDriver.run("var results = [];\n"
                + "function report(r) { results.push(JSON.stringify(r)); }\n"
                + "function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
    }

    /** The reports so far, once there are count of them, joined by " | ". */
    private static Object results(int count) throws Exception {
        // Script numbers come back as Double, hence the cast; results(2), for example, returns
        // once at least two reports have been pushed.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= count);
        return AppDriver.eval("results.join(' | ')");
    }

    @Test
    public void playServicesStatusIsWhatTheDeviceReports() throws Exception {
        // With the status the app starts with, availability is 0.0, and status 0 is named SUCCESS.
        assertEquals(0.0, AppDriver.eval("kony.gms.isGooglePlayServicesAvailable()"));
        assertEquals("SUCCESS", AppDriver.eval("kony.gms.getStatusString(0)"));
        assertEquals(true, AppDriver.eval("kony.gms.isBaseLibraryAvailable()"));

        // The checks below read this static status; from here on they see code 2.
        Device.PlayServices.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        // The version argument does not change the answer: the status just set comes back.
        assertEquals(2.0, AppDriver.eval("kony.gms.isGooglePlayServicesAvailable(12451000)"));
        assertEquals("SERVICE_VERSION_UPDATE_REQUIRED", AppDriver.eval("kony.gms.getStatusString(2)"));
        // Of the codes 2 and 8, only 2 counts as user resolvable.
        assertEquals("true false", AppDriver.eval("kony.gms.isUserResolvableError(2) + ' ' + kony.gms.isUserResolvableError(8)"));
    }

    @Test
    public void securityProviderInstallReportsToItsCallbacks() throws Exception {
        // Play services is up to date, but its provider cannot be loaded on this device.
        assertTrue(AppDriver.run("kony.gms.installSecurityProvider({statusCallback: report});\n"
                + "kony.gms.installSecurityProviderAsync({statusCallback: report});"));
        assertEquals("{\"showUpdateDialog\":false,\"GMSErrorCode\":8,\"statusCode\":1004}"
                + " | {\"showUpdateDialog\":false,\"GMSErrorCode\":8,\"statusCode\":1004}", results(2));

        // An out-of-date Play services offers its update; cancelling the dialog tells the listener.
        Device.PlayServices.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        assertTrue(AppDriver.run("results = [];\n"
                + "kony.gms.installSecurityProvider({statusCallback: report, showUpdateDialog: true, updateDialogListener: report});"));
        // With showUpdateDialog set, the status callback reports 1003 and the dialog stays open,
        // waiting for the user.
        assertEquals("{\"showUpdateDialog\":true,\"GMSErrorCode\":2,\"statusCode\":1003}", results(1));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Cancelling is what makes the listener report; its object puts statusCode before
        // GMSErrorCode, unlike the status callback's.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("{\"showUpdateDialog\":true,\"GMSErrorCode\":2,\"statusCode\":1003}"
                + " | {\"statusCode\":1002,\"GMSErrorCode\":2}", results(2));
    }

    @Test
    public void appUpdateChecksAndRequestsAnswerWithThePlayStoresState() throws Exception {
        // The first callback builds its own string from statusCode and updateAvailabilityStatus;
        // the request reports its whole object.
        assertTrue(AppDriver.run("kony.application.checkForAppUpdate({statusCallback: function (r) {"
                + " results.push(r.statusCode + ':' + r.updateAvailabilityStatus); }});\n"
                + "kony.application.requestForAppUpdate({statusCallback: report});"));
        // With no update available, the check answers 5033 with availability 5028, and the request
        // answers 5028 alone.
        assertEquals("5033:5028 | {\"statusCode\":5028}", results(2));

        playStore.setUpdateAvailable(199);
        // This time the check goes through the gms namespace and reads every field;
        // updateTypesAllowed is a list, joined here with '+'.
        assertTrue(AppDriver.run("results = [];\n"
                + "kony.gms.checkForAppUpdate({statusCallback: function (r) {"
                + " results.push([r.statusCode, r.updateAvailabilityStatus, r.updateVersionCode, r.updateTypesAllowed.join('+'), r.installStatus].join(':')); }});\n"
                + "kony.application.requestForAppUpdate({statusCallback: report, updateType: 5026});"));
        // Trace: status 5033, availability 5027, version 199, allowed types 5025 and 5026, install
        // status 5018; asking for type 5026 answers 5021 and opens the fake's immediate flow.
        assertEquals("5033:5027:199:5025+5026:5018 | {\"statusCode\":5021}", results(2));
        assertTrue(playStore.isImmediateFlowVisible());
    }

    @Test
    public void installStatesReachTheUpdateListener() throws Exception {
        playStore.setUpdateAvailable(199);
        // The listener pushes the statusCode, plus '/' and totalBytes when the report has
        // downloadingInfo.
        assertTrue(AppDriver.run("kony.application.registerAppUpdateListener({statusCallback: function (r) {"
                + " results.push(r.statusCode + (r.downloadingInfo ? '/' + r.downloadingInfo.totalBytes : '')); }});\n"
                + "kony.application.requestForAppUpdate({statusCallback: function (r) { results.push(r.statusCode); }});"));
        assertEquals("5021", results(1));
        // Without an updateType, the request shows the fake's confirmation dialog rather than its
        // immediate flow.
        assertTrue(playStore.isConfirmationDialogVisible());

        // From here each fake step yields one listener report, so results(n) grows by one per
        // step: accepting gives 5017, the download starting 5016 with 0 bytes, the byte count
        // 5016/4096, the download completing 5011, and installing 5014.
        playStore.userAcceptsUpdate();
        assertEquals("5021 | 5017", results(2));
        playStore.downloadStarts();
        assertEquals("5021 | 5017 | 5016/0", results(3));
        playStore.setTotalBytesToDownload(4096);
        assertEquals("5021 | 5017 | 5016/0 | 5016/4096", results(4));
        playStore.downloadCompletes();
        assertEquals("5021 | 5017 | 5016/0 | 5016/4096 | 5011/4096", results(5));
        // The sixth entry has the listener's format, status and byte count, so it is the listener
        // that reports 5015 after completeAppUpdate.
        assertTrue(AppDriver.run("kony.application.completeAppUpdate({statusCallback: report});"));
        assertEquals("5021 | 5017 | 5016/0 | 5016/4096 | 5011/4096 | 5015/4096", results(6));
        playStore.installCompletes();
        assertEquals("5021 | 5017 | 5016/0 | 5016/4096 | 5011/4096 | 5015/4096 | 5014/4096", results(7));

        // Once unregistered, the listener hears no more.
        assertTrue(AppDriver.run("kony.gms.unRegisterAppUpdateListener();"));
        playStore.setUpdateAvailable(200);
        assertTrue(AppDriver.run("kony.application.requestForAppUpdate({statusCallback: function (r) { results.push(r.statusCode); }});"));
        // The request's own 5021 is the eighth entry; waiting for it keeps the slice below from
        // starting too early.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= 8);
        playStore.userAcceptsUpdate();
        AppDriver.idleUntil(() -> true);
        // Only the request's own answer follows index 7: accepting the second update reached no
        // listener.
        assertEquals("5021", AppDriver.eval("results.slice(7).join(' | ')"));
    }

    @Test
    public void refusedUpdatesAndUnavailablePlayServicesGiveTheirCodes() throws Exception {
        // Only a flexible update is allowed, and the script asks for an immediate one.
        playStore.setUpdateAvailable(199, AppUpdateType.FLEXIBLE);
        assertTrue(AppDriver.run("kony.application.requestForAppUpdate({statusCallback: report, updateType: 5026});"));
        // Immediate type 5026 against an update that allows only the flexible type answers 5024.
        assertEquals("{\"statusCode\":5024}", results(1));

        Device.PlayServices.status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        // With Play services out of date, the update check and the hint request both fail with
        // 1008 and GMSErrorCode 2, the status just set.
        assertTrue(AppDriver.run("kony.application.checkForAppUpdate({statusCallback: report});\n"
                + "kony.gms.requestHint({hintTypes: [7014], callback: report});"));
        assertEquals("{\"statusCode\":5024} | {\"statusCode\":1008,\"GMSErrorCode\":2}"
                + " | {\"statusCode\":1008,\"GMSErrorCode\":2}", results(3));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from here on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(AppDriver.run("results = []; kony.application.checkForAppUpdate({statusCallback: report});"));
        // With no network, and Play services still out of date, the check answers 5019 rather than
        // 1008.
        assertEquals("{\"statusCode\":5019}", results(1));
    }

    @Test
    public void hintPickerAnswerReachesTheCallback() throws Exception {
        assertTrue(AppDriver.run("kony.gms.requestHint({hintTypes: [7015], callback: report});"));
        ShadowActivity shadow = shadowOf(activity);
        // The picker starts only after the script call returns, so the test waits until there is
        // one to take.
        AppDriver.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", picker.intent.getAction());
        Credential phone = new Credential.Builder("+35799123456").setName("Maria Georgiou").build();
        // The result carries a Credential in its extras; the callback reports its id and name as
        // selectedHint, under 7011.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, phone));
        assertEquals("{\"statusCode\":7011,\"selectedHint\":{\"userFullName\":\"Maria Georgiou\",\"id\":\"+35799123456\"}}", results(1));

        // Dismissed without a pick (RESULT_CANCELED), and no hints to offer (ACTIVITY_RESULT_NO_HINTS_AVAILABLE).
        assertTrue(AppDriver.run("results = []; kony.gms.requestHint({hintTypes: [7014, 7015], callback: report, showCancelButton: true});"));
        AppDriver.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        // A cancelled picker reports 7013.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"statusCode\":7013}", results(1));
        assertTrue(AppDriver.run("kony.gms.requestHint({hintTypes: [7014], callback: report});"));
        AppDriver.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        // The result code 1002 reports 7012.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1002, null);
        assertEquals("{\"statusCode\":7013} | {\"statusCode\":7012}", results(2));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        // Calls with no arguments give 100, as does showCustomErrorNotification with two; each of
        // the others, with a wrong type, an empty hintTypes or the type 7016, gives 101.
        assertEquals("100 101 101 100 101 101 100 101 101 101 100", AppDriver.eval("["
                + "code(function () { kony.gms.installSecurityProvider(); }),"
                + " code(function () { kony.gms.installSecurityProviderAsync(5); }),"
                + " code(function () { kony.gms.installSecurityProvider({}); }),"
                + " code(function () { kony.gms.isUserResolvableError(); }),"
                + " code(function () { kony.gms.isUserResolvableError('one'); }),"
                + " code(function () { kony.gms.getStatusString({}); }),"
                + " code(function () { kony.gms.requestHint(); }),"
                + " code(function () { kony.gms.requestHint({hintTypes: [], callback: report}); }),"
                + " code(function () { kony.gms.requestHint({hintTypes: [7016], callback: report}); }),"
                + " code(function () { kony.gms.showResolutionDialog(2, 'code', report); }),"
                + " code(function () { kony.gms.showCustomErrorNotification(2, 'title'); })].join(' ')"));
        // The update calls throw without a code of their own.
        assertEquals("0 0 0 0", AppDriver.eval("[code(function () { kony.application.checkForAppUpdate(); }),"
                + " code(function () { kony.application.requestForAppUpdate({}); }),"
                + " code(function () { kony.application.completeAppUpdate('x'); }),"
                + " code(function () { kony.application.registerAppUpdateListener({statusCallback: 1}); })].join(' ')"));
    }
}
