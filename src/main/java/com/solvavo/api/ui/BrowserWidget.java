/*
 * Backs the Browser widget. Its properties are stored in the widget's table, the KonyWeb view is
 * built from them on the first getWidget call, and later changes reach the view through setTable
 * and updateWidgetProperty. The request is kept as url, method and data, with requestURLConfig
 * split into those three, and settings are kept as one merged table; a change to any request key
 * loads the page again. Scripts are evaluated either through evaluateJavascript or, below API 19,
 * through a JavaScript interface with a 3.5-second limit. Results and callbacks reach script code
 * as messages on the main handler.
 */
package com.solvavo.api.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Browser widget: the LuaWidget that owns a KonyWeb, as CordovaBrowserWidget owns its
 * KonyCordovaWeb. Properties set before the view is built stay in the table and are applied when
 * getWidget builds it; later ones reach the web view on the UI thread. The web view reports the
 * page's results, progress, URL requests and navigation state back through the Web... helpers.
 */
public class BrowserWidget extends LuaWidget {

    public static final String detectTelNumberKey = "detectTelNumber";
    public static final String enableCacheKey = "enableCache";
    public static final String enableZoomKey = "enableZoom";
    public static final String idKey = "id";
    public static final String javaScriptEnabledKey = "javaScriptEnabled";

    /** The navigation state the web view reports (KonyWeb and KonyCordovaWeb alike). */
    public static final String CAN_GO_BACK = "canGoBackward";
    public static final String CAN_GO_FORWARD = "canGoForward";

    /** Entries of the settings table. */
    public static final String JAVASCRIPT_ENABLED = "enableJavaScript";
    public static final String USER_AGENT = "userAgent";
    public static final String ALLOW_FILE_ACCESS = "allowFileAccess";
    public static final String MINIMUM_FONT_SIZE = "minimumFontSize";

    /** Callback properties. */
    public static final String PAGE_SUCCESS_CALLBACK = "onSuccess";
    public static final String PAGE_FAILURE_CALLBACK = "onFailure";
    public static final String PAGE_START_CALLBACK = "onPageStarted";
    public static final String PAGE_END_CALLBACK = "onPageFinished";
    public static final String SHOULD_OVERRIDE_CALLBACK = "handleRequest";
    public static final String HTTP_AUTH_CALLBACK = "onHttpAuthRequest";
    public static final String SAFE_BROWSING_CALLBACK = "onSafeBrowsingHit";
    private static final String PROGRESS_CALLBACK = "onProgressChanged";

    private static final String urlKey = "url";
    private static final String methodKey = "method";
    private static final String dataKey = "data";
    private static final String htmlStringKey = "htmlString";
    private static final String requestUrlConfigKey = "requestURLConfig";
    private static final String urlConfigKey = "URL";
    private static final String requestMethodKey = "requestMethod";
    private static final String requestDataKey = "requestData";
    private static final String settingsKey = "settings";
    private static final String showProgressIndicatorKey = "showProgressIndicator";
    private static final String enableSafeBrowsingKey = "enableSafeBrowsing";
    private static final String shellTypeKey = "shellType";
    private static final String postMethod = "post";
    private static final String mimeTypeKey = "mimeType";
    private static final String encodingKey = "encoding";
    private static final String baseUrlKey = "baseURL";

    /** The keys whose change loads the page again. */
    private static final String[] LOAD_KEYS = {urlKey, methodKey, dataKey, requestUrlConfigKey};

    /**
     * Null before getWidget and after cleanup; most calls check it before use.
     */
    KonyWeb webView;
    /** The onProgressChanged function, or nil. */
    Object progressCallback = LuaNil.nil;
    /**
     * Starts true; getWidget changes it only when showProgressIndicator converts to a Boolean.
     */
    boolean showLoadingIndicator = true;
    /** The shell type of a hybrid web view (0: none); such a view carries the "androidhybrid" bridge. */
    private int shellType;
    /**
     * True only when the view was built below API 19; it decides which path evaluateJavaScript and
     * evaluateJavaScriptAsync take.
     */
    private boolean jsInterfaceEnabled;

    /** A script run for its result: the caller waits on completion, signalled once result is set. */
    static final class ScriptRequest {
        final BrowserWidget widget;
        /**
         * Read by evaluateJavaScript once completion's wait returns; still null if nothing set it.
         */
        String result;
        Object callback;
        BlockingRunnable completion;

        ScriptRequest(BrowserWidget widget) {
            this.widget = widget;
        }
    }

    /**
     * A script run through the web view's JavaScript interface (before API 19); an asynchronous
     * one that has no result after 3.5 s gets its callback with none.
     */
    static final class SyncScriptRequest implements Runnable {
        final BrowserWidget widget;
        String result;
        Object callback;
        BlockingRunnable completion;

        SyncScriptRequest(BrowserWidget widget) {
            this.widget = widget;
        }

        @Override
        public void run() {
            // Runs as the 3.5-second timer set by evaluateJavaScriptAsync: a callback still set
            // then gets (null, null), and clearing it stops a second run from firing.
            if (callback != null) {
                deliverScriptResult(widget, null, null, callback);
            }
            callback = null;
        }
    }

    /** Receives the value a script run by evaluateJs returns (null for undefined). */
    public interface JsReturnCallback {
        void onResult(String result);
    }

    public BrowserWidget(LuaTable params, LuaTable layout, LuaTable psp) {
        super(params, WidgetFactory.getBrowserAttributes());
        init(params, layout, psp);
        // Settings start as {enableJavaScript = true} and the given settings are merged in, so the
        // table keeps enableJavaScript true unless they set it otherwise.
        LuaTable settings = new LuaTable();
        settings.setTable(JAVASCRIPT_ENABLED, Boolean.TRUE);
        // super.setTable bypasses this class's setTable, whose settings branch only merges into a
        // table that already exists.
        super.setTable(settingsKey, settings);
        Object given = params.getTable(settingsKey);
        if (given instanceof LuaTable) {
            loadSettings((LuaTable) given);
        }
        Object urlConfig = params.getTable(requestUrlConfigKey);
        if (urlConfig instanceof LuaTable) {
            // requestURLConfig is split into url, method and data here as well, just as setTable
            // does later.
            splitUrlConfig((LuaTable) urlConfig);
        }
        // Only a numeric shellType counts; anything else, or no psp, leaves 0.
        Object shell = psp != null ? psp.getTable(shellTypeKey) : LuaNil.nil;
        if (shell instanceof Double) {
            shellType = ((Double) shell).intValue();
        }
        // Read once here; setTable keeps it current after that.
        progressCallback = getTable(PROGRESS_CALLBACK);
    }

    /** requestURLConfig's URL, requestMethod and requestData become url, method and data. */
    private void splitUrlConfig(LuaTable urlConfig) {
        // A nil entry is skipped, so a config without requestData keeps the earlier data;
        // super.setTable stores each entry without going through this class's setTable, and the
        // requestURLConfig change that follows, being in LOAD_KEYS, causes a single reload.
        Object url = urlConfig.getTable(urlConfigKey);
        if (url != LuaNil.nil) {
            super.setTable(urlKey, url);
        }
        Object method = urlConfig.getTable(requestMethodKey);
        if (method != LuaNil.nil) {
            super.setTable(methodKey, method);
        }
        Object data = urlConfig.getTable(requestDataKey);
        if (data != LuaNil.nil) {
            super.setTable(dataKey, data);
        }
    }

    /** Only enableJavaScript, userAgent, allowFileAccess and minimumFontSize are kept. */
    private void loadSettings(LuaTable given) {
        LuaTable settings = (LuaTable) super.getTable(settingsKey);
        // Example: given {userAgent = "x", zoom = 1} changes userAgent only; a nil entry leaves
        // the current value in place.
        for (String key : new String[]{JAVASCRIPT_ENABLED, USER_AGENT, ALLOW_FILE_ACCESS, MINIMUM_FONT_SIZE}) {
            Object value = given.getTable(key);
            if (value != LuaNil.nil) {
                settings.setTable(key, value);
            }
        }
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        // BACKUP means the view has not been built; when this block ends the state is RESTORE, and
        // later calls only attach the view below.
        if (widgetState == KONY_WIDGET_BACKUP) {
            webView = new KonyWeb(KonyMain.getActContext(), shellType);
            webView.setDataSource(this);
            // The URL listener is set only when a callback needs it; updateWidgetProperty adds or
            // removes it as those callbacks change.
            if (hasUrlCallback()) {
                webView.setUrlListener(new WebUrlHandler(this));
            }
            webView.setErrorListener(new WebPageResultHandler(this));
            webView.setProgressListener(new WebLoadProgressHandler(this));
            webView.setHttpAuthListener(new WebHttpAuthHandler(this));
            if (getTable(SAFE_BROWSING_CALLBACK) instanceof Function) {
                webView.setSafeBrowsingListener(new WebCallbackListener(this));
            }
            Object js = getTable(javaScriptEnabledKey);
            if (js instanceof Boolean) {
                webView.getSettings().setJavaScriptEnabled((Boolean) js);
            }
            webView.applySettings((LuaTable) getTable(settingsKey));
            Object zoom = getTable(enableZoomKey);
            if (zoom instanceof Boolean) {
                webView.setZoomEnabled((Boolean) zoom);
            }
            Object tel = getTable(detectTelNumberKey);
            if (tel instanceof Boolean) {
                webView.setTelEnabled((Boolean) tel);
            }
            Object cache = getTable(enableCacheKey);
            if (cache instanceof Boolean) {
                webView.setCacheEnabled((Boolean) cache);
            }
            // toBoolean gives null for a value it cannot read as Boolean, which leaves the default
            // in place.
            Object indicator = CommonUtil.toBoolean(getTable(showProgressIndicatorKey));
            if (indicator != null) {
                showLoadingIndicator = (Boolean) indicator;
                webView.setLoadingIndicatorEnabled(showLoadingIndicator);
            }
            Object safeBrowsing = CommonUtil.toBoolean(getTable(enableSafeBrowsingKey));
            if (safeBrowsing != null) {
                webView.setSafeBrowsingEnabled((Boolean) safeBrowsing);
            }
            // Before API 19 a script's result comes back through the evalJsInterfaceCallback
            // interface; from 19 evaluateJavascript hands it over.
            if (KonyMain.sdkVersion < 19) {
                // This flag selects the interface path for every later evaluation on this widget.
                jsInterfaceEnabled = true;
                webView.addEvalJsInterface();
            }
            Object visible = getTable(ATTR_WIDGET_ISVISIBLE);
            if (visible instanceof Boolean) {
                webView.setWebVisibility(getViewVisibility((Boolean) visible));
            }
            // The URL is preferred over htmlString.
            Object url = getTable(urlKey);
            if (url != LuaNil.nil) {
                applyRequest();
            } else {
                Object html = getTable(htmlStringKey);
                if (html != LuaNil.nil) {
                    webView.loadContent(html.toString());
                }
            }
            // From here setTable forwards changes to the view; before this they were only stored.
            widgetState = KONY_WIDGET_RESTORE;
            setWidgetEvents();
        }
        // Inside a flex parent the web view itself is the widget's view; elsewhere it sits in a
        // wrapper view, and the wrapper is what is returned.
        if (isParentTypeFlex()) {
            webView.loadOnce();
            widgetView = webView;
        } else {
            webView.attachToWrapper();
            widgetView = webView.getWrapperView();
        }
        if (KonyMain.idForAutomationEnabled) {
            setWidgetID(widgetView);
        }
        return widgetView;
    }

    /**
     * Whether a URL callback is set (handleRequest, onPageStarted, onPageFinished); without one,
     * the web view decides on URLs alone.
     */
    private boolean hasUrlCallback() {
        // Any non-nil value counts, even one that is not a function.
        return getTable(SHOULD_OVERRIDE_CALLBACK) != LuaNil.nil || getTable(PAGE_START_CALLBACK) != LuaNil.nil
                || getTable(PAGE_END_CALLBACK) != LuaNil.nil;
    }

    /** Hands url, method and data to the web view; the page loads when the view is attached. */
    private void applyRequest() {
        Object url = getTable(urlKey);
        webView.setUrl(url == LuaNil.nil ? null : url.toString());
        Object method = getTable(methodKey);
        // Only the exact lowercase text "post" selects POST, and intern makes == compare the text;
        // "POST" or any other value gives the default mode.
        webView.setLoadMode(method instanceof String && ((String) method).intern() == postMethod
                ? KonyWeb.MODE_POST : KonyWeb.MODE_DEFAULT);
        Object data = getTable(dataKey);
        // A data value that is not a table, nil or text for instance, sends no parameters.
        webView.setQueryParams(data instanceof LuaTable ? toParams((LuaTable) data) : null);
    }

    /** The data table's entries, keyed ones and [key, value] pairs alike, as strings. */
    private static Hashtable<String, String> toParams(LuaTable data) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        // List entries with at least two elements are [key, value] pairs; shorter entries and
        // entries that are not tables are skipped.
        for (Object entry : data.list) {
            if (entry instanceof LuaTable && ((LuaTable) entry).list.size() >= 2) {
                Vector pair = ((LuaTable) entry).list;
                params.put(String.valueOf(pair.get(0)), String.valueOf(pair.get(1)));
            }
        }
        // Keyed entries are added after the pairs, so a key given both ways takes the keyed value.
        // Example: {{"q", "a"}, q = "b"} sends q=b, and String.valueOf turns a Double 2 into
        // "2.0".
        for (Object key : data.map.keySet()) {
            params.put(String.valueOf(key), String.valueOf(data.map.get(key)));
        }
        return params;
    }

    @Override
    public void setTable(Object key, Object value) {
        // Keys must be strings, since the cast throws otherwise; the name is interned so the ==
        // tests below match the constants, and the interned name is what onPropertyChanged
        // receives.
        String name = ((String) key).intern();
        if (name == settingsKey) {
            // Settings are merged, not replaced: the stored table keeps its identity, entries
            // missing from value stay, and a non-table value is ignored.
            if (value instanceof LuaTable) {
                loadSettings((LuaTable) value);
            }
        } else if (name == requestUrlConfigKey) {
            // The config is stored as well as split, so requestURLConfig itself can still be read
            // back.
            super.setTable(key, value);
            if (value instanceof LuaTable) {
                splitUrlConfig((LuaTable) value);
            }
        } else {
            super.setTable(key, value);
        }
        if (name == PROGRESS_CALLBACK) {
            progressCallback = value;
        }
        // Only a built view hears of changes; before that, getWidget reads the stored values.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(name, value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        if (widgetState != KONY_WIDGET_RESTORE || webView == null) {
            return;
        }
        // A change to url, method, data or requestURLConfig rebuilds the request from the table
        // and loads it again.
        for (String loadKey : LOAD_KEYS) {
            if (key == loadKey) {
                applyRequest();
                webView.loadCurrentUrl();
                return;
            }
        }
        if (key == htmlStringKey) {
            // A nil htmlString reaches loadContent as null, which is what reset relies on to hide
            // the view.
            webView.loadContent(value == LuaNil.nil ? null : value.toString());
        } else if (key == settingsKey) {
            // The whole merged settings table is applied again, not only the changed entry.
            webView.applySettings((LuaTable) getTable(settingsKey));
        } else if (key == enableZoomKey && value instanceof Boolean) {
            webView.setZoomEnabled((Boolean) value);
        } else if (key == detectTelNumberKey && value instanceof Boolean) {
            webView.setTelEnabled((Boolean) value);
        } else if (key == enableCacheKey && value instanceof Boolean) {
            webView.setCacheEnabled((Boolean) value);
        } else if (key == SHOULD_OVERRIDE_CALLBACK || key == PAGE_START_CALLBACK || key == PAGE_END_CALLBACK) {
            // The URL listener follows hasUrlCallback: the first such callback sets it and
            // removing the last one clears it.
            webView.setUrlListener(hasUrlCallback() ? new WebUrlHandler(this) : null);
        } else if (key == SAFE_BROWSING_CALLBACK) {
            webView.setSafeBrowsingListener(value instanceof Function ? new WebCallbackListener(this) : null);
        } else if (key == ATTR_WIDGET_ISVISIBLE && value instanceof Boolean) {
            webView.setWebVisibility(getViewVisibility((Boolean) value));
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public String getType() {
        return "Browser";
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        // A browser has no child widgets; both lookups return null rather than an empty list.
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // The navigation state is reset to false so that canGoBack and canGoForward answer false
        // once the view is gone.
        super.setTable(CAN_GO_BACK, Boolean.FALSE);
        super.setTable(CAN_GO_FORWARD, Boolean.FALSE);
        if (webView != null) {
            webView.resetState();
        }
        // webView is dropped after resetState, so the calls that check it do nothing afterwards.
        webView = null;
    }

    /** Shows the HTML in place of the page; none hides the view until a page loads (hybrid forms). */
    final void reset(String content) {
        // Goes through setTable, so a built view gets the new content through
        // updateWidgetProperty.
        setTable(htmlStringKey, content == null ? LuaNil.nil : content);
    }

    /** Loads the widget's request into its web view again, as the table has it (hybrid forms). */
    final void sync() {
        // Unlike a change to the request keys, this loads even when the table has not changed.
        if (webView != null) {
            applyRequest();
            webView.loadCurrentUrl();
        }
    }

    // ---- the calls of voltmx.ui.WebWidget (ApiCallHandler); they run on the UI thread unless said

    public final void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public final void goBack() {
        // Moves only when the web view reports history that way; otherwise nothing happens.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public final void goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /** The navigation state the web view last reported; any thread. */
    public final Object canGoBack() {
        // Only a stored true counts; nil or any other value gives false.
        return Boolean.valueOf(Boolean.TRUE.equals(getTable(CAN_GO_BACK)));
    }

    public final Object canGoForward() {
        return Boolean.valueOf(Boolean.TRUE.equals(getTable(CAN_GO_FORWARD)));
    }

    /** The state is cleared at once; the web view's history on the UI thread. Any thread. */
    public final void clearHistory() {
        updateState(CAN_GO_BACK, Boolean.FALSE);
        updateState(CAN_GO_FORWARD, Boolean.FALSE);
        // Before the view is built there is no history to clear, so only the table is reset.
        if (widgetState == KONY_WIDGET_RESTORE) {
            KonyMain.runOnMainThread(new WebHistoryClearer(this));
        }
    }

    /**
     * Loads the HTML with the options' mimeType (text/html), encoding (UTF-8) and baseURL (none);
     * any thread. Nothing happens before the view is built.
     */
    public final void loadData(String html, LuaTable options) {
        if (widgetState != KONY_WIDGET_RESTORE) {
            return;
        }
        String mimeType = "text/html";
        String encoding = "UTF-8";
        String baseUrl = null;
        if (options != null) {
            Object mime = options.getTable(mimeTypeKey);
            if (mime instanceof String) {
                mimeType = (String) mime;
            }
            Object enc = options.getTable(encodingKey);
            if (enc instanceof String) {
                encoding = (String) enc;
            }
            Object base = options.getTable(baseUrlKey);
            if (base instanceof String) {
                baseUrl = (String) base;
            }
        }
        // The web view is taken now, while the load itself runs later on the UI thread.
        KonyMain.runOnMainThread(new WebDataLoader(webView, baseUrl, html, mimeType, encoding));
    }

    /**
     * The value the script gives, as the web view hands it over (JSON text), or null; the calling
     * thread (never the UI thread) waits for it.
     */
    public final String evaluateJavaScript(String script) {
        if (widgetState != KONY_WIDGET_RESTORE) {
            return null;
        }
        // From API 19 the evaluator runs on the UI thread, and this thread waits for it to finish
        // with no time limit.
        if (!jsInterfaceEnabled) {
            ScriptRequest request = new ScriptRequest(this);
            // Synchronized on the widget, so concurrent callers evaluate one at a time; the lock
            // is held through the wait.
            synchronized (this) {
                request.completion = new BlockingRunnable(new WebScriptEvaluator(request, script), false);
                KonyMain.runOnMainThread(request.completion);
                // Must not be called on the UI thread: the work is posted there and this thread
                // blocks until it has run.
                request.completion.awaitFinished();
            }
            return request.result;
        }
        SyncScriptRequest request = new SyncScriptRequest(this);
        synchronized (this) {
            request.completion = new BlockingRunnable(new WebSyncScriptEvaluator(request, script), false);
            KonyMain.runOnMainThread(request.completion);
            // The interface path waits at most 3500 ms; if the value has not arrived by then,
            // result is still null and null is returned.
            request.completion.awaitFinishedOrTimeout(3500);
        }
        return request.result;
    }

    /** Runs the script; its value reaches the callback as (value, error). Any thread. */
    public final void evaluateJavaScriptAsync(String script, Object callback) {
        if (widgetState != KONY_WIDGET_RESTORE) {
            return;
        }
        if (!jsInterfaceEnabled) {
            ScriptRequest request = new ScriptRequest(this);
            request.callback = callback;
            // Returns at once; the callback stays in the request until the value is delivered.
            KonyMain.runOnMainThread(new WebScriptEvaluatorRunner(request, script));
        } else {
            SyncScriptRequest request = new SyncScriptRequest(this);
            request.callback = callback;
            KonyMain.runOnMainThread(new WebSyncScriptForwarder(request, script));
            // The same request is posted as a 3.5-second timer, and its run gives the callback
            // (null, null) if the callback is still set then.
            KonyMain.postDelayed(request, 3500L);
        }
    }

    /** The answer to onHttpAuthRequest: (widget, 1, {username, password}) goes on with them. */
    public final void setResponse(Object[] args) {
        if (webView != null) {
            // Cloned so the caller's array is left as it was; script numbers arrive as Double, so
            // an answer of 1.0 is passed on as Integer 1.
            Object[] params = args.clone();
            if (params.length > 1 && params[1] instanceof Double) {
                params[1] = Integer.valueOf(((Double) params[1]).intValue());
            }
            webView.handleHttpAuth(params);
        }
    }

    /**
     * Answers the onSafeBrowsingHit for the URL: 0 interstitial, 1 proceed, 2 back to safety; the
     * answer reaches the web view on the UI thread.
     */
    public final void setSafeBrowsingResponse(final String url, final int action, final Boolean option) {
        // The current web view is captured, so a later cleanup that sets webView to null does not
        // affect the posted answer.
        final KonyWeb web = webView;
        if (web != null) {
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    web.respondToSafeBrowsing(url, action, option.booleanValue());
                }
            });
        }
    }

    // ---- voltmx.ui.BrowserSettings

    /** Hands the hosts to WebView's Safe Browsing allowlist; the callback gets whether it took them. */
    public static void setSafeBrowsingWhitelist(Vector hosts, Function callback) {
        KonyWeb.whitelistSafeBrowsingDomains(hosts, new WebBoolCallbackSender(callback));
    }

    public static String getSafeBrowsingPrivacyPolicyUrl() {
        return KonyWeb.getSafeBrowsingPolicyUrl();
    }

    /** Starts WebView's Safe Browsing; the callback gets whether it started. */
    public static void setOnSafeBrowsingInitializedCallback(Function callback) {
        KonyWeb.initSafeBrowsing(new WebBooleanCallbackSender(callback));
    }

    /** Posts the script's value (and the error, if any) to the callback on the VM thread. */
    static void deliverScriptResult(BrowserWidget widget, String result, LuaError error, Object callback) {
        // With no callback, or a nil one, nothing is posted.
        if (callback == null || callback == LuaNil.nil) {
            return;
        }
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle data = new Bundle(2);
        // The callback gets result under key0 and error under key1; either may be null, as both
        // are when the timer of evaluateJavaScriptAsync fires.
        data.putSerializable("key0", result);
        data.putSerializable("key1", error);
        if (Build.VERSION.SDK_INT >= 29) {
            data.putSerializable("keepVKBOpen", Boolean.TRUE);
        }
        message.setData(data);
        KonyMain.getMainHandler().sendMessage(message);
    }
}
