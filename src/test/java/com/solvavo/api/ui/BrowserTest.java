/*
 * Each test runs a script through AppDriver that builds the form below and adds a browser to it,
 * waits for the KonyWeb tagged 'brw' to appear, then drives it from both ends: script statements
 * set properties or call methods, while the test calls the web view client's or chrome client's
 * callbacks on the shadow and records how the handlers it passes are answered. Script callbacks
 * push into the global log array, which the test reads back with AppDriver.eval. Work the widget
 * posts to the UI thread shows on the shadow only after settle or idleUntil, so every check of the
 * shadow follows one of them.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewFactoryProvider;
import android.webkit.WebViewClient;
import android.webkit.WebChromeClient;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.api.net.LocalServer;
import com.solvavo.js.api.BrowserSettingsLib;
import com.solvavo.js.api.BrowserWidgetLibrary;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.HttpRequestLib;
import com.solvavo.js.api.HybridLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * The Browser widget as a script builds it on a shown form, over the WebView that the device
 * supplies: Robolectric's takes the URL, the data and the scripts it is given and runs no page,
 * so the tests play the page's side (the web view client's callbacks, a script's result, a call
 * through the page's bridge).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BrowserTest {
    /**
     * Declares the global log that browser callbacks push to, plus form frm holding a full-size
     * flex container; show appends the browser and frm.show(), so each shown form starts with an
     * empty log.
     */
    static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%',"
            + " height: '100%', layoutType: 1}, {}, {});\n"
            + "frm.add(flx);\n";

    /**
     * Set once per test by startApp; its window is searched for views by tag, and its shadow
     * reports the activities the widget starts.
     */
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    /** Shows a form with a browser of these properties (and platform properties) on it. */
    private KonyWeb show(String properties, String platform) throws Exception {
        // The properties are spliced into the browser's first table after its fixed frame, and the
        // platform string becomes its third argument, so both must be JavaScript object syntax,
        // for example "htmlString: 'x'" and "{shellType: 3}".
        assertTrue(AppDriver.run(FORM + "var brw = new voltmx.ui.Browser({id: 'brw', left: '0dp', top: '0dp',"
                + " width: '100%', height: '300dp', " + properties + "}, {}, " + platform + ");\n"
                + "flx.add(brw); frm.show();"));
        // The form is shown asynchronously; until the view is attached web() returns null.
        AppDriver.idleUntil(() -> web() != null);
        // Lets loads the widget posts with a short delay reach the shadow before a test reads its
        // last loaded URL.
        settle();
        return web();
    }

    private KonyWeb web() {
        // The generic return of findViewWithTag is inferred as KonyWeb; the tag is the widget id
        // given in show.
        return activity.getWindow().getDecorView().findViewWithTag("brw");
    }

    /** Runs the UI thread's work, the web view's short delays included. */
    private static void settle() {
        // idleFor moves the paused main looper's clock 50 ms ahead and runs every task due by
        // then, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the script on the VM thread without waiting for it (it may wait for the web view). */
    private static FutureTask<Boolean> start(String script) {
        // The error callback is ignored; the task's value is runScript's own result, read later
        // with get.
        FutureTask<Boolean> task = new FutureTask<>(() -> KonyMain.getJsVm().runScript("test.js", script, (n, s, e) -> { }));
        // The test thread returns at once, so it can answer a web view callback that the script's
        // call is blocked on; assertTrue checks that the handler accepted the task.
        assertTrue(KonyMain.getVmHandler().postRunnable(task));
        return task;
    }

    @Test
    public void requestUrlConfigLoadsItsUrlAndHtmlStringItsHtml() throws Exception {
        KonyWeb web = show("requestURLConfig: {URL: 'https://example.com/start.html', requestMethod: 'get'}", "{}");
        assertEquals("https://example.com/start.html", shadowOf(web).getLastLoadedUrl());

        assertTrue(AppDriver.run("brw.requestURLConfig = {URL: 'https://example.com/next.html'};"));
        // Setting the property after the form is shown reloads through the UI thread, so the test
        // waits for the new URL rather than reading it at once.
        AppDriver.idleUntil(() -> shadowOf(web).getLastLoadedUrl().endsWith("next.html"));
        assertEquals("https://example.com/next.html", shadowOf(web).getLastLoadedUrl());

        assertTrue(AppDriver.run("brw.htmlString = '<p>Hello</p>';"));
        // An HTML string arrives through loadDataWithBaseURL, which the shadow records apart from
        // loadUrl; settle runs inside the poll because that load may be posted with a delay.
        AppDriver.idleUntil(() -> { settle(); return shadowOf(web).getLastLoadDataWithBaseURL() != null; });
        assertEquals("<p>Hello</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * Swapping in PostingWebView keeps the bytes handed to postUrl where the test can read them.
     */
    @Test
    @Config(shadows = PostingWebView.class)
    public void aRelativeUrlIsTheAppsLocalFileAndRequestDataGoesIntoTheQuery() throws Exception {
        KonyWeb web = show("requestURLConfig: {URL: 'help.html'}", "{}");
        // A URL without a scheme is taken as a file under the app's web/localfiles assets.
        assertEquals("file:///android_asset/web/localfiles/help.html", shadowOf(web).getLastLoadedUrl());

        assertTrue(AppDriver.run("brw.requestURLConfig = {URL: 'https://example.com/find', requestData: [['q', 'web']]};"));
        AppDriver.idleUntil(() -> shadowOf(web).getLastLoadedUrl().contains("find"));
        // With a get, each [name, value] pair of requestData is appended as a query parameter:
        // [['q', 'web']] gives ?q=web.
        assertEquals("https://example.com/find?q=web", shadowOf(web).getLastLoadedUrl());

        // Posted, the request data is the form's body.
        assertTrue(AppDriver.run("brw.requestURLConfig = {URL: 'https://example.com/send', requestMethod: 'post',"
                + " requestData: [['q', 'web']]};"));
        // The post reaches postUrl on the shadow, which fills the static body.
        AppDriver.idleUntil(() -> PostingWebView.body != null);
        assertEquals("q=web", new String(PostingWebView.body));
    }

    /** Robolectric's web view, which also keeps what a page is posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so the test reads it without holding the shadow instance Robolectric creates for
         * the web view.
         */
        static byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            body = postData;
        }
    }

    @Test
    public void handleRequestDecidesWhetherTheWebViewLoadsAUrl() throws Exception {
        // handleRequest returning true means the app takes the URL, so only id 1 is left to the
        // web view; each call first logs the original URL and its id parameter.
        KonyWeb web = show("htmlString: 'x', handleRequest: function (w, request) {\n"
                + "  log.push(request.originalURL + ' ' + request.queryParams.id); return request.queryParams.id != '1'; }", "{}");
        // The client is read once and reused after handleRequest changes, so it consults the
        // widget's current callback on each call.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("the page loads it", false, client.shouldOverrideUrlLoading(web, "https://example.com/p?id=1"));
        assertEquals("the app takes it", true, client.shouldOverrideUrlLoading(web, "https://example.com/p?id=2"));
        // about:blank is overridden without reaching the script, as the two-entry log at the next
        // line shows.
        assertEquals(true, client.shouldOverrideUrlLoading(web, "about:blank"));
        assertEquals("https://example.com/p?id=1 1|https://example.com/p?id=2 2", AppDriver.eval("log.join('|')"));

        // Without a callback the web view loads web pages itself and hands other schemes to apps.
        assertTrue(AppDriver.run("brw.handleRequest = null;"));
        // Lets the property change reach the widget on the UI thread before the client is asked
        // again.
        settle();
        assertEquals(false, client.shouldOverrideUrlLoading(web, "https://example.com/p?id=2"));
        // A market: URL is overridden and started as an activity whose data is that URL.
        assertEquals(true, client.shouldOverrideUrlLoading(web, "market://details?id=app"));
        assertEquals("market://details?id=app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("no call reaches the script", 2.0, AppDriver.eval("log.length"));
    }

    @Test
    public void navigationFollowsTheHistoryTheWebViewReports() throws Exception {
        KonyWeb web = show("requestURLConfig: {URL: 'https://example.com/1'}", "{}");
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // Before the web view reports any history both flags are false.
        assertEquals(false, AppDriver.eval("brw.canGoBack()"));

        // The shadow's history gets two entries with the second current; onPageFinished makes the
        // widget read it again, giving back true and forward false.
        shadow.pushEntryToHistory("https://example.com/1");
        shadow.pushEntryToHistory("https://example.com/2");
        client.onPageFinished(web, "https://example.com/2");
        assertEquals("back and not forward", "true false", AppDriver.eval("brw.canGoBack() + ' ' + brw.canGoForward()"));

        assertTrue(AppDriver.run("brw.goBack();"));
        // goBack is posted to the UI thread, so the test waits until the shadow counts the call.
        AppDriver.idleUntil(() -> shadow.getGoBackInvocations() == 1);
        // After goBack the shadow's current entry is the first one; reporting the visit makes the
        // widget refresh its flags to back false, forward true.
        client.doUpdateVisitedHistory(web, "https://example.com/1", false);
        assertEquals("false true", AppDriver.eval("brw.canGoBack() + ' ' + brw.canGoForward()"));

        assertTrue(AppDriver.run("brw.goForward(); brw.reload();"));
        AppDriver.idleUntil(() -> shadow.getGoForwardInvocations() == 1 && shadow.getReloadInvocations() == 1);

        // Flags read in the same script as clearHistory are already false, while the web view's
        // own clearHistory runs later on the UI thread, which the last wait covers.
        assertTrue(AppDriver.run("brw.clearHistory(); var after = brw.canGoBack() + ' ' + brw.canGoForward();"));
        assertEquals("false false", AppDriver.eval("after"));
        AppDriver.idleUntil(shadow::wasClearHistoryCalled);
    }

    @Test
    public void evaluateJavaScriptHandsTheScriptOverAndTheResultBack() throws Exception {
        KonyWeb web = show("htmlString: '<p>x</p>'", "{}");
        ShadowWebView shadow = shadowOf(web);

        // evaluateJavaScript gives its result to the script, so the VM thread waits for the web
        // view's answer; start leaves the test free to give it.
        FutureTask<Boolean> sync = start("var sum = brw.evaluateJavaScript('1 + 1');");
        AppDriver.idleUntil(() -> shadow.getLastEvaluatedJavascriptCallback() != null);
        assertEquals("1 + 1", shadow.getLastEvaluatedJavascript());
        // Answering the callback releases the waiting script; the value reaches sum as the string
        // "2", not a number.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        AppDriver.idleUntil(sync::isDone);
        assertTrue(sync.get());
        assertEquals("2", AppDriver.eval("sum"));

        // The async form returns at once, and its callback later gets the raw value the web view
        // reported, quotes included.
        assertTrue(AppDriver.run("brw.evaluateJavaScriptAsync('document.title', function (value) { log.push(value); });"));
        AppDriver.idleUntil(() -> "document.title".equals(shadow.getLastEvaluatedJavascript()));
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Title\"");
        // Waits on the VM side, where the script callback runs.
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("\"Title\"", AppDriver.eval("log[0]"));
    }

    @Test
    public void theLoadedAndErrorCallbacksRunWhenTheWebViewReportsThem() throws Exception {
        // onSuccess logs the widget's id; onFailure logs the error code, its details and the HTTP
        // status, which this network error reports as -1.
        KonyWeb web = show("requestURLConfig: {URL: 'https://example.com/a'},"
                + " onSuccess: function (w) { log.push('loaded ' + w.id); },"
                + " onFailure: function (w, e) { log.push(e.errorCode + ' ' + e.errorDetails + ' ' + e.httpStatusCode); }", "{}");
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://example.com/a", null);
        client.onPageFinished(web, "https://example.com/a");
        // A URL is reported loaded once, and not after it failed.
        client.onPageFinished(web, "https://example.com/a");
        client.onPageStarted(web, "https://example.com/b", null);
        // The error for b comes before its onPageFinished, so that finish logs no load;
        // ERROR_HOST_LOOKUP arrives as code 1001 with the constant's name as details.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/b");
        client.onPageFinished(web, "https://example.com/b");
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")));
        // Runs anything still posted, so a late extra report would break the exact two-entry log
        // checked next.
        settle();
        assertEquals("loaded brw|1001 ERROR_HOST_LOOKUP -1", AppDriver.eval("log.join('|')"));
        // A page whose certificate fails is not loaded, and the failure is reported.
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }

            @Override
            public void proceed() {
                answers.add("proceed");
            }
        };
        // An expired certificate is reported for a third URL; the handler records which answer the
        // widget gives.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED,
                new SslCertificate("example.com", "CA", "2020-01-01", "2021-01-01"), "https://example.com/c"));
        // The failure adds a third entry through onFailure; its text is not checked.
        AppDriver.idleUntil(() -> Double.valueOf(3).equals(AppDriver.eval("log.length")));
        assertEquals("[cancel]", answers.toString());
    }

    @Test
    public void aPagesCallThroughTheHybridBridgeReachesTheAppScriptsHandler() throws Exception {
        // Set before the browser is created; with mode 2 and shellType 3 the web view carries the
        // androidhybrid interface.
        KonyMain.setAppMode(2);
        KonyWeb web = show("htmlString: '<p>x</p>'", "{shellType: 3}");
        // A handler name that is not a string makes registerHandler throw, and the error's code is
        // kept for the last check.
        assertTrue(AppDriver.run("voltmx.hybrid.registerHandler('greet', function (data, shell) { log.push(data + ' ' + shell); });\n"
                + "var code; try { voltmx.hybrid.registerHandler(1, 'no'); } catch (e) { code = e.code; }"));
        KonyHybridJSInterface bridge = (KonyHybridJSInterface) shadowOf(web).getJavascriptInterface("androidhybrid");
        // invoke passes the page's handler name and data string; the handler gets the data
        // unchanged and the browser's shell type, 3.
        bridge.invoke("greet", "{\"name\":\"page\"}");
        // No handler has this name; the wait and checks below rely on only the greet call adding
        // to the log.
        bridge.invoke("unknown", "dropped");
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("{\"name\":\"page\"} 3", AppDriver.eval("log[0]"));
        assertEquals(100.0, AppDriver.eval("code"));
    }

    @Test
    public void onlyAShellWebViewOfAMixedAppCarriesTheHybridBridge() throws Exception {
        // Before setAppMode(2), even a browser with shellType 3 gets no androidhybrid interface.
        assertNull("a native app", shadowOf(show("htmlString: 'x'", "{shellType: 3}")).getJavascriptInterface("androidhybrid"));
        KonyMain.setAppMode(2);
        // The second browser joins the flex container of the form show built, and has no platform
        // properties.
        assertTrue(AppDriver.run("var plain = new voltmx.ui.Browser({id: 'plain', left: '0dp', top: '0dp', width: '100%',"
                + " height: '100dp', htmlString: 'x'}, {}, {}); flx.add(plain);"));
        AppDriver.idleUntil(() -> activity.getWindow().getDecorView().findViewWithTag("plain") != null);
        WebView plain = activity.getWindow().getDecorView().findViewWithTag("plain");
        assertNull("no shell type", shadowOf(plain).getJavascriptInterface("androidhybrid"));
    }

    @Test
    public void aSafeBrowsingHitReachesTheScriptWhoseAnswerReachesTheWebView() throws Exception {
        // The script answers with the URL it was given, 1 and true, which the expected answer
        // shows reaching proceed(true).
        KonyWeb web = show("htmlString: 'x',"
                + " onSafeBrowsingHit: function (w, url, threat) { log.push(threat); w.setSafeBrowsingResponse(url, 1, true); }", "{}");
        // WebResourceRequest is an interface, so a dynamic proxy implements it; only getUrl
        // returns a value, every other method null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getUrl") ? Uri.parse("https://bad.example/") : null);
        List<String> answers = new ArrayList<>();
        SafeBrowsingResponse response = new SafeBrowsingResponse() {
            @Override
            public void showInterstitial(boolean allowReporting) {
                answers.add("interstitial");
            }

            @Override
            public void proceed(boolean report) {
                answers.add("proceed " + report);
            }

            @Override
            public void backToSafety(boolean report) {
                answers.add("back");
            }
        };
        // The threat constant reaches the script as a number; JavaScript numbers come back as
        // doubles, hence the cast in the last check.
        shadowOf(web).getWebViewClient().onSafeBrowsingHit(web, request, WebViewClient.SAFE_BROWSING_THREAT_PHISHING, response);
        // The response is answered only after the script runs, so the test waits for the first
        // recorded answer.
        AppDriver.idleUntil(() -> !answers.isEmpty());
        assertEquals("[proceed true]", answers.toString());
        assertEquals((double) WebViewClient.SAFE_BROWSING_THREAT_PHISHING, AppDriver.eval("log[0]"));
    }

    @Test
    public void anAuthRequestReachesTheScriptWhoseAnswerReachesTheWebView() throws Exception {
        // log.push returns the new length, so the first request answers 1 with the credentials and
        // the second answers 0.
        KonyWeb web = show("htmlString: 'x', onHttpAuthRequest: function (w) {\n"
                + "  if (log.push('asked') == 1) { w.setResponse(1, {username: 'ann', password: 'pw'}); } else { w.setResponse(0); } }", "{}");
        List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add(username + " " + password);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedHttpAuthRequest(web, handler, "example.com", "staff");
        AppDriver.idleUntil(() -> answers.size() == 1);
        // A script that cancels leaves no request waiting.
        client.onReceivedHttpAuthRequest(web, handler, "example.com", "staff");
        AppDriver.idleUntil(() -> answers.size() == 2);
        // Answer 1 reached proceed with the script's credentials and answer 0 reached cancel.
        assertEquals("[ann pw, cancel]", answers.toString());
    }

    @Test
    public void aFileInputOpensAChooserForTheTypesItAccepts() throws Exception {
        KonyWeb web = show("htmlString: 'x'", "{}");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/png", "application/pdf"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // Returning true means the widget took the request; the value callback given here is never
        // called by the test.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, params));
        // The started intent is a chooser that wraps the pick intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The pick intent's own type is the wildcard, and the accepted types travel separately in
        // EXTRA_MIME_TYPES.
        assertEquals("*/*", pick.getType());
        assertArrayEquals(new String[] {"image/png", "application/pdf"}, pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void loadDataLoadsTheHtmlWithItsBaseUrlOrWithout() throws Exception {
        KonyWeb web = show("htmlString: '<p>x</p>'", "{}");
        // With options holding a baseURL, loadData goes to loadDataWithBaseURL.
        assertTrue(AppDriver.run("brw.loadData('<i>based</i>', {baseURL: 'https://example.com/', mimeType: 'text/html'});"));
        AppDriver.idleUntil(() -> "<i>based</i>".equals(shadowOf(web).getLastLoadDataWithBaseURL().data));
        assertEquals("https://example.com/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // With no options it goes to plain loadData, whose encoding is UTF-8.
        assertTrue(AppDriver.run("brw.loadData('<b>plain</b>');"));
        AppDriver.idleUntil(() -> shadowOf(web).getLastLoadData() != null);
        assertEquals("<b>plain</b>", shadowOf(web).getLastLoadData().data);
        assertEquals("UTF-8", shadowOf(web).getLastLoadData().encoding);
    }

    @Test
    public void aWrongArgumentThrowsTheErrorItsCodeGives() throws Exception {
        show("htmlString: '<p>x</p>'", "{}");
        // code records e.code for each call that throws, or 'none' when it returns, so each entry
        // lines up with one call below.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "function code(f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.code); } }\n"
                + "code(function () { voltmx.ui.WebWidget.reload('brw'); });\n"
                + "code(function () { brw.loadData(); });\n"
                + "code(function () { brw.loadData(5); });\n"
                + "code(function () { brw.loadData('<p/>', 'options'); });\n"
                + "code(function () { brw.evaluateJavaScript(); });\n"
                + "code(function () { brw.evaluateJavaScriptAsync('1'); });\n"
                + "code(function () { brw.setSafeBrowsingResponse('https://example.com', 1); });\n"
                + "code(function () { brw.setSafeBrowsingResponse(1, 1, true); });\n"
                + "code(function () { voltmx.hybrid.registerHandler('h'); });\n"
                + "code(function () { voltmx.ui.BrowserSettings.setSafeBrowsingWhitelist('example.com', function () {}); });\n"
                + "code(function () { voltmx.ui.BrowserSettings.setOnSafeBrowsingInitializedCallback(); });"));
        // In order: reload with an id string 11001; loadData with nothing 101, with a number 100,
        // with a string as options 100; evaluateJavaScript with nothing 101; the async form
        // without a callback 101; setSafeBrowsingResponse with two arguments and with a number URL
        // 11001; registerHandler without a function 101; an allowlist given as a string 11001; no
        // initialised callback 11001.
        assertEquals("11001,101,100,100,101,101,11001,11001,101,11001,11001", AppDriver.eval("codes.join()"));
    }

    /** What the BrowserSettings calls hand to WebView's Safe Browsing, recorded. */
    private static final class SafeBrowsing {
        /**
         * The first argument of each setSafeBrowsingWhitelist call, one entry per call that
         * reached the platform.
         */
        final List<Object> hosts = new ArrayList<>();
        /**
         * Callbacks from both calls in arrival order, so in the test index 0 belongs to the
         * allowlist and index 1 to initialisation.
         */
        final List<ValueCallback<Boolean>> answers = new ArrayList<>();

        /** Puts this in the place of the platform's WebView statics. */
        void install() {
            // The proxy implements the Statics interface: it records the two calls that carry
            // callbacks, answers the privacy policy URL, and returns null for everything else.
            Object statics = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebViewFactoryProvider.Statics.class}, (proxy, method, args) -> {
                        if (method.getName().equals("setSafeBrowsingWhitelist")) {
                            hosts.add(args[0]);
                            // args[1] is the callback the widget passed; the test answers it later
                            // with onReceiveValue.
                            answers.add((ValueCallback<Boolean>) args[1]);
                        } else if (method.getName().equals("initSafeBrowsing")) {
                            answers.add((ValueCallback<Boolean>) args[1]);
                        } else if (method.getName().equals("getSafeBrowsingPrivacyPolicyUrl")) {
                            return Uri.parse("https://policy.example/safe-browsing");
                        }
                        return null;
                    });
            // The factory provider proxy answers only getStatics; all its other methods return
            // null.
            Object provider = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebViewFactoryProvider.class},
                    (proxy, method, args) -> method.getName().equals("getStatics") ? statics : null);
            // Replacing ShadowWebView's static webViewFactoryProvider field is how the statics
            // proxy is put in place for the rest of the test.
            ReflectionHelpers.setStaticField(ShadowWebView.class, "webViewFactoryProvider", provider);
        }
    }

    @Test
    public void browserSettingsHandTheAllowlistAndTheStartToWebViewAndItsAnswersBack() throws Exception {
        SafeBrowsing safeBrowsing = new SafeBrowsing();
        safeBrowsing.install();
        // Starts its own log, since no form script ran in this test.
        assertTrue(AppDriver.run("var log = [];\n"
                + "voltmx.ui.BrowserSettings.setSafeBrowsingWhitelist([], function (ok) { log.push('empty ' + ok); });\n"
                + "voltmx.ui.BrowserSettings.setSafeBrowsingWhitelist(['example.com', '*.example.org'], function (ok) { log.push('list ' + ok); });\n"
                + "voltmx.ui.BrowserSettings.setOnSafeBrowsingInitializedCallback(function (ok) { log.push('started ' + ok); });\n"
                + "var policy = voltmx.ui.BrowserSettings.getSafeBrowsingPrivacyPolicyUrl();"));
        // The empty allowlist never reaches the platform and its callback never runs: no 'empty'
        // entry appears in the final log.
        assertEquals("an empty list is not handed over", 1, safeBrowsing.hosts.size());
        assertEquals("[example.com, *.example.org]", safeBrowsing.hosts.get(0).toString());
        assertEquals("https://policy.example/safe-browsing", AppDriver.eval("policy"));
        // answers[0] is the allowlist's callback and answers[1] the initialisation's; each value
        // is passed on to the matching script callback.
        safeBrowsing.answers.get(0).onReceiveValue(Boolean.TRUE);
        safeBrowsing.answers.get(1).onReceiveValue(Boolean.FALSE);
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")));
        assertEquals("list true|started false", AppDriver.eval("log.join('|')"));
    }

    @Test
    public void aCookieAServiceSetGoesToTheWebViewThatLoadsItsHost() throws Exception {
        // try-with-resources closes the server when the test ends.
        try (LocalServer server = new LocalServer()) {
            server.on("/login", (exchange, request) -> LocalServer.reply(exchange, 200, "in", "Set-Cookie", "session=abc; Path=/"));
            // The request goes through the script's HttpRequest, not the web view, so the cookie
            // can only reach the web view through the app.
            assertTrue(AppDriver.run("var xhr = new voltmx.HttpRequest(); xhr.open('GET', '" + server.url("/login") + "'); xhr.send();"));
            // readyState 4 is the finished state of an XMLHttpRequest-style object, so the
            // response with its Set-Cookie has arrived.
            AppDriver.idleUntil(() -> Double.valueOf(4).equals(AppDriver.eval("xhr.readyState")));
            // Same host and port as the login URL, so the cookie's Path=/ covers it.
            String page = server.url("/account");
            show("requestURLConfig: {URL: '" + page + "'}", "{}");
            assertEquals("session=abc", android.webkit.CookieManager.getInstance().getCookie(page));
        }
    }
}
