/*
 * Checks the Cordova web widget through Robolectric's WebView shadow: the URL it loads, the
 * settings it applies, and how the Browser's script calls reach the WebView. Each test builds the
 * widget into the flx container of BrowserTest's form, then reads what the shadow recorded. No
 * page really loads, so callbacks are driven by hand through the WebViewClient and the evaluate
 * callback. Results on the script side are read back through AppDriver.eval.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.CordovaWebWidgetLib;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.FutureTask;

/**
 * The Cordova web widget on a shown form: its page comes from the app's www folder through the
 * Cordova engine (the stand-in in stubs/java over Robolectric's WebView), and it takes the
 * Browser's navigation and script calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CordovaBrowserTest {
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    /**
     * Builds the widget with the given extra properties, adds it to flx and shows the form. The
     * extra 50 ms idle on the main looper lets work posted after the view appears run before the
     * caller reads the shadow.
     */
    private KonyCordovaWeb show(String properties) throws Exception {
        assertTrue(AppDriver.run(BrowserTest.FORM + "var cdv = new voltmx.ui.CordovaBrowser({id: 'cdv', left: '0dp',"
                + " top: '0dp', width: '100%', height: '300dp', " + properties + "}, {}, {});\n"
                + "flx.add(cdv); frm.show();"));
        AppDriver.idleUntil(() -> activity.getWindow().getDecorView().findViewWithTag("cdv") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity.getWindow().getDecorView().findViewWithTag("cdv");
    }

    @Test
    public void thePageComesFromTheAppsWwwFolder() throws Exception {
        // A relative URL resolves under the app's www asset folder.
        KonyCordovaWeb web = show("requestURLConfig: {URL: 'index.html'}");
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue("the engine turns JavaScript on", web.getSettings().getJavaScriptEnabled());

        assertTrue(AppDriver.run("cdv.requestURLConfig = {URL: 'https://example.com/remote.html'};"));
        // Setting the property later starts a new load. The wait watches for the https prefix
        // because the earlier asset URL stays the last loaded until then.
        AppDriver.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("https"));
        assertEquals("https://example.com/remote.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aWrapperAppsPageComesFromItsCordovaWwwFolder() throws Exception {
        // The app mode is set before the widget is built. The page root then becomes the
        // cordova/www folder under the app's files directory instead of the assets.
        KonyMain.setAppMode(3);
        KonyCordovaWeb web = show("requestURLConfig: {URL: 'index.html'}");
        assertEquals("file:///" + activity.getFilesDir().getAbsolutePath() + "/cordova/www/index.html",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void navigationAndScriptsGoToTheWebView() throws Exception {
        KonyCordovaWeb web = show("requestURLConfig: {URL: 'index.html'}, onSuccess: function (w) { log.push('loaded ' + w.id); }");
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // Two history entries and a finished page give the widget one step back and none forward.
        // onPageFinished also runs onSuccess, which makes the first entry in log.
        shadow.pushEntryToHistory("file:///android_asset/www/index.html");
        shadow.pushEntryToHistory("file:///android_asset/www/next.html");
        client.onPageFinished(web, "file:///android_asset/www/next.html");
        assertEquals("true false", AppDriver.eval("cdv.canGoBack() + ' ' + cdv.canGoForward()"));

        assertTrue(AppDriver.run("cdv.goBack(); cdv.reload();"));
        // Navigation calls reach the WebView later, so the test waits on the shadow's counters.
        AppDriver.idleUntil(() -> shadow.getGoBackInvocations() == 1 && shadow.getReloadInvocations() == 1);
        // The script reads both answers in the same run, right after clearHistory. The WebView's
        // own clearHistory call is only awaited afterwards.
        assertTrue(AppDriver.run("cdv.clearHistory(); var after = cdv.canGoBack() + ' ' + cdv.canGoForward();"));
        assertEquals("false false", AppDriver.eval("after"));
        AppDriver.idleUntil(shadow::wasClearHistoryCalled);

        // evaluateJavaScript returns its value only once the WebView's callback answers. So the
        // script runs as a FutureTask on the VM thread while this thread waits for the shadow to
        // record the script, then delivers 42 and waits for the task to finish.
        FutureTask<Boolean> sync = new FutureTask<>(() -> KonyMain.getJsVm().runScript("test.js",
                "var answer = cdv.evaluateJavaScript('6 * 7');", (n, s, e) -> { }));
        assertTrue(KonyMain.getVmHandler().postRunnable(sync));
        AppDriver.idleUntil(() -> "6 * 7".equals(shadow.getLastEvaluatedJavascript()));
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        AppDriver.idleUntil(sync::isDone);
        assertEquals("42", AppDriver.eval("answer"));

        assertTrue(AppDriver.run("cdv.evaluateJavaScriptAsync('location.href', function (value) { log.push(value); });"));
        AppDriver.idleUntil(() -> "location.href".equals(shadow.getLastEvaluatedJavascript()));
        // The value arrives JSON-encoded, as a WebView reports it, and reaches log unchanged,
        // quotes included.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"next\"");
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")));
        // onSuccess's entry comes first, then the async value, joined by '|'.
        assertEquals("loaded cdv|\"next\"", AppDriver.eval("log.join('|')"));
    }

    @Test
    public void aWrongArgumentThrowsTheErrorItsCodeGives() throws Exception {
        show("htmlString: '<p>x</p>'");
        // The three calls are loadData with no argument, with a number, and with a string where
        // options belong. codes records 'none' for any call that does not throw.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "function code(f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.code); } }\n"
                + "code(function () { cdv.loadData(); });\n"
                + "code(function () { cdv.loadData(5); });\n"
                + "code(function () { cdv.loadData('<p/>', 'options'); });"));
        assertEquals("101,100,100", AppDriver.eval("codes.join()"));
    }
}
