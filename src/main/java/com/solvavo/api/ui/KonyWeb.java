/*
 * A WebView that shows a browser widget. It loads a configured URL as a GET with a query string,
 * as a POST form body, or as a relative path under a local files directory, and it can also load
 * inline content. Setters store the URL, parameters, headers and mode; attachToWrapper, loadOnce
 * or loadCurrentUrl then start the load. ViewClient and ChromeClient turn page start and finish,
 * errors, HTTP auth, safe browsing hits, geolocation, fullscreen video and file chooser events
 * into listener calls. The fields errorUrl, lastFinishedUrl and sslErrorUrl link the error
 * callbacks to onPageFinished so that a failed page does not also report success.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.media.AppSettings;
import app.media.DataGridHost;
import app.media.RuntimePermissions;

import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyCookieSyncManager;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ConfigUtil;
import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Parents never hold this view directly; it sits inside its own LinearLayout wrapper, which
 * callers obtain from getWrapperView. Margins, width, weight and fixed height go to the wrapper's
 * params, while padding goes to the WebView itself.
 */
public class KonyWeb extends WebView implements KonyWebHost, BackgroundAware,
        DataGridHost {

    /**
     * These are public, non-final ints; setLoadMode treats any value other than MODE_POST as
     * MODE_DEFAULT.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_POST = 2;

    /**
     * This is the URL as the caller gave it; loadUrlWithQuery resolves a value without a scheme
     * and host against a local files directory.
     */
    private String url;
    // URL query parameters; sent as form data in POST mode, appended to the
    // URL otherwise
    private Hashtable<String, String> queryParams;

    /**
     * These extra request headers are sent only on the GET path, and only when the table is
     * non-empty; postParams ignores them.
     */
    private Hashtable<String, String> headers;

    /**
     * The wrapper holds nothing until attachToWrapper adds this view with matchParams.
     */
    private LinearLayout wrapper;

    /**
     * wrapParams places the wrapper in its parent and is changed in place by setWeight,
     * setWrapperWidth, setFixedHeight and resetLayoutParams.
     */
    private LinearLayout.LayoutParams wrapParams;
    /**
     * This view fills the wrapper's width, and its height starts as -2 (WRAP_CONTENT) until
     * resetLayoutParams switches it to MATCH_PARENT.
     */
    private LinearLayout.LayoutParams matchParams;

    /**
     * onPageFinished calls this with (true, null); the error callbacks call it with false and a
     * table holding errorCode, errorMessage, errorDetails and httpStatusCode.
     */
    interface ErrorListener {
        void onPageResult(boolean success, LuaTable errorObject);
    }

    /**
     * Receives the raw progress value that WebChromeClient reports for the current page, which
     * runs from 0 to 100.
     */
    interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Only whitelistSafeBrowsingDomains uses this, wrapping it in a ReorderHandler before handing
     * it to the platform.
     */
    interface SettingListener {
        void onSettingChanged(boolean enabled);
    }

    /**
     * Only initSafeBrowsing uses this, wrapping it in a CollectionLayoutManager.
     */
    interface FlagListener {
        void onFlagChanged(Boolean state);
    }

    /**
     * onShowFileChooser passes this to KonyMain.launchForResult; createResultListener fills it
     * with a ResultForwarder bound to this view.
     */
    public interface ActivityResultListener {
        void onResult(Intent intent, int requestCode);
    }

    /**
     * addEvalJsInterface exposes this object to page JavaScript as window.evalJsInterfaceCallback.
     * The script that evalJs builds calls setReturnValue with its callback id and the eval result.
     */
    class EvalJsInterfaceCallback {

        private KonyWeb owner;

        EvalJsInterfaceCallback() {
            owner = KonyWeb.this;
        }

        /**
         * The result string "undefined", in any case, becomes null. The callback is found by its
         * id in the owner's map and removed after it runs, so each id fires at most once. The
         * WebView calls this off the UI thread, and map is a Hashtable, whose methods are
         * synchronized.
         */
        @JavascriptInterface
        public void setReturnValue(String callbackId, String retVal) {
            if (retVal != null && retVal.equalsIgnoreCase("undefined")) {
                retVal = null;
            }
            owner.map.get(callbackId).onResult(retVal);
            owner.map.remove(callbackId);
        }
    }

    private ErrorListener errorListener;
    private ProgressListener progressListener;
    /**
     * onShowFileChooser stores the page's chooser callback here; nothing in this class invokes it,
     * and it is package-visible so other code can complete it.
     */
    ValueCallback<Uri[]> filePathCallback;
    ValueCallback<Uri> fileCallback;
    ActivityResultListener activityResultListener;

    /**
     * These are added element by element to the arrays passed to applyMargins and applyPadding, in
     * left, top, right, bottom order. They start at zero and this class has no setter for them, so
     * here the caller's values pass through unchanged.
     */
    private int[] marginOffsets = new int[] { 0, 0, 0, 0 };
    private int[] paddingOffsets = new int[] { 0, 0, 0, 0 };
    private int loadMode = MODE_DEFAULT;
    /**
     * A non-zero id installs the androidhybrid JavaScript bridge in the constructor, unless
     * KonyMain.getAppType() returns 1.
     */
    private int hybridId = 0;
    private boolean telEnabled = true;
    /**
     * resetState sets this to true just before posting a ResetTask.
     */
    boolean resetPending = false;
    /**
     * touchSlop holds the platform's scaled touch slop once enableTouchSlop runs. touchSlopReady,
     * or a fixed height of zero or more, turns on the custom interception in
     * onInterceptTouchEvent.
     */
    private int touchSlop;
    private boolean touchSlopReady = false;
    /**
     * The last touch position, shared by onTouchEvent and onInterceptTouchEvent, so each move is
     * measured against whichever of them saw the previous event.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Receives CAN_GO_BACK and CAN_GO_FORWARD updates on registration, after each page finishes
     * and after each history change.
     */
    DataSource navigationState = null;
    /**
     * Maps a decimal callback id ("1", "2", ...) to the callback waiting for that evalJs result;
     * setReturnValue removes the entry.
     */
    Hashtable<String, BrowserWidget.JsReturnCallback> map = new Hashtable<String, BrowserWidget.JsReturnCallback>();
    /**
     * It is incremented before use, so the first evalJs call uses id 1.
     */
    private int callbackCounter;
    /**
     * When false, onPageStarted skips showing the activity's loading screen; onPageFinished
     * dismisses it either way.
     */
    private boolean showLoadingIndicator = true;
    /**
     * customViewCallback and customViewContainer are non-null only while a fullscreen custom view
     * is shown, and customViewEnabled decides whether this class shows it at all.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean customViewEnabled = false;
    private FrameLayout customViewContainer;
    private String customViewScreenName = "CustomViewScreen";
    /**
     * When true, every load clears the view first. This must not be set to null, because
     * loadContent and loadUrlWithQuery unbox it.
     */
    private Boolean clearOnLoad = true;
    /**
     * The camera capture directory, created on the first capture request and reused for later
     * captures; resetState deletes it from disk.
     */
    private File cacheDir = null;
    /**
     * The content URI that the camera intent writes into, built by FileProvider in
     * onShowFileChooser.
     */
    Uri captureUri = null;
    /**
     * It is false only after setWebVisibility(GONE); while false, loads leave the visibility alone
     * instead of forcing VISIBLE.
     */
    private boolean isVisible = true;

    /**
     * While a listener is set, onSafeBrowsingHit queues each platform response here under its URL,
     * and respondToSafeBrowsing answers them later.
     */
    private SafeBrowsingListener safeBrowsingListener;
    /**
     * Several hits on the same URL add to the same list, so one respondToSafeBrowsing call answers
     * all of them.
     */
    private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
    /**
     * These are the action codes respondToSafeBrowsing accepts: 0 shows the interstitial, 1
     * proceeds and 2 goes back to safety.
     */
    private int SB_INTERSTITIAL = 0;
    private int SB_PROCEED = 1;
    private int SB_BACK_TO_SAFETY = 2;

    /**
     * Holds the handler from the latest onReceivedHttpAuthRequest, which handleHttpAuth later
     * answers with credentials or cancels.
     */
    private HttpAuthHandler httpAuthHandler;
    private HttpAuthListener httpAuthListener;

    /**
     * Decides which drag axes onTouchEvent may hand back to the parent once the page reaches its
     * scroll edge.
     */
    private int scrollDirection = BOTH;
    /**
     * attached makes attachToWrapper run only once, and loaded does the same for loadOnce; the two
     * flags are independent of each other.
     */
    private boolean attached = false;
    /**
     * A value of -1 means no fixed height. Any value of zero or more, set by setFixedHeight, turns
     * on onInterceptTouchEvent's custom handling.
     */
    private int fixedHeight = -1;
    private boolean loaded = false;
    /**
     * onPageFinished requests layout once and sets this, and resetState clears it so the next
     * finished page requests layout again.
     */
    boolean layoutRequested = false;
    /**
     * "NO_URL" marks that no URL is recorded. These are compared with each finished page's URL to
     * suppress duplicate success reports, success after an error, and onPageEnd after an SSL
     * error.
     */
    private String errorUrl = "NO_URL";
    private String sslErrorUrl = "NO_URL";
    private String lastFinishedUrl = "NO_URL";

    private Context context;
    private UrlListener urlListener;

    /**
     * This is captured at the end of construction so that setHardwareLayer(false) can restore it.
     */
    private int defaultLayerType;

    /**
     * Settings and both clients are installed here, before any load, because loading only starts
     * later from attachToWrapper, loadOnce or loadCurrentUrl. Caching starts as LOAD_NO_CACHE
     * until setCacheEnabled(true) is called.
     */
    KonyWeb(KonyMain owner, int hybridId) {
        super(owner);
        this.context = owner;
        this.hybridId = hybridId;
        wrapper = new LinearLayout(owner);
        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        matchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, -2);

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setAllowFileAccess(true);

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // KonyHybridJSInterface is exposed to pages as window.androidhybrid only when hybridId is
        // non-zero and the app type is not 1.
        if(KonyMain.getAppType() != 1 && hybridId != 0)
			addJavascriptInterface(new KonyHybridJSInterface(hybridId),"androidhybrid");

        setWebChromeClient(new ChromeClient());

        // DOM storage
        WebSettings webSettings  = getSettings();
        // DOM storage is switched on through reflection. Any failure is logged at level 2 and
        // construction continues without it.
        try {
            Method m = webSettings.getClass().getMethod(
                    "setDomStorageEnabled", new Class[]{boolean.class});
            m.invoke(webSettings, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(
                    2, "KonyWeb", Log.getStackTraceString(e));
        }

        webSettings = getSettings();
        try {
            // getDir returns the app-private "database" directory, creating it if needed, and its
            // path becomes the WebView database path. A reflection failure is logged like the one
            // above and does not stop construction.
            String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            Method m = webSettings.getClass().getMethod(
                    "setDatabasePath", new Class[]{String.class});
            m.invoke(webSettings, dir);
            m = webSettings.getClass().getMethod(
                    "setDatabaseEnabled", new Class[]{boolean.class});
            m.invoke(webSettings, true);
        } catch (Exception e) {
            KonyApplication.getLogger().log(
                    2, "KonyWeb", Log.getStackTraceString(e));
        }

        setWebViewClient(new ViewClient());
        // The CookieSyncManager singleton is created here, before any
        // KonyCookieSyncManager.pushCookies call made through setUrl.
        CookieSyncManager.createInstance(this.context);
        // This overrides the built-in zoom controls switched on above, so a new view starts with
        // zoom off until setZoomEnabled(true) is called.
        setZoomEnabled(false);
        defaultLayerType = getLayerType();
    }

    /**
     * On API 16 and above, true switches the view to a software layer and false restores the layer
     * type read in the constructor. Below API 16 the call does nothing.
     */
    final void setHardwareLayer(Boolean provider) {
        if (KonyMain.sdkVersion < 16) {
            return;
        }

        if (provider) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(defaultLayerType, null);
        }
    }

    /**
     * Below API 21 this does nothing. Otherwise it sets third-party cookie acceptance for this
     * WebView only, through the global CookieManager. A null provider throws when it is unboxed.
     */
    final void setThirdPartyCookiesEnabled(final Boolean provider) {
        if (KonyMain.sdkVersion < 21) {
            return;
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, provider);
    }

    /**
     * The mapping is 0 for always allow, 1 for never allow and 2 for compatibility mode. Any other
     * value is logged and the current mode stays. Below API 21 the call does nothing.
     */
    public final void setMixedContentMode(int value) {
        if (KonyMain.sdkVersion < 21) {
            return;
        }

        switch(value) {
            case 0:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                break;
            case 1:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                break;
            case 2:
                getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                break;
            default:
                KonyApplication.getLogger().log(2, "KonyWeb", "Invalid constant assigned to mixedContentMode property");
                break;
        }
    }

    /**
     * This must be called before evalJs. Otherwise window.evalJsInterfaceCallback is undefined in
     * the page, the callback never fires and its map entry stays. A newly added interface becomes
     * visible to pages only from the next page load.
     */
    final void addEvalJsInterface() {
        addJavascriptInterface(
                new EvalJsInterfaceCallback(), "evalJsInterfaceCallback");
    }

    /**
     * Turns built-in zoom controls and zoom support on or off together.
     */
    final void setZoomEnabled(boolean enable) {
        getSettings().setBuiltInZoomControls(enable);
        getSettings().setSupportZoom(enable);
    }

    /**
     * When false, shouldOverrideUrlLoading returns false for tel: links instead of handing them to
     * another app.
     */
    final void setTelEnabled(boolean state) {
        this.telEnabled = state;
    }

    final void setLoadingIndicatorEnabled(boolean enabled) {
        showLoadingIndicator = enabled;
    }

    final void setCustomViewEnabled(boolean enabled) {
        this.customViewEnabled = enabled;
    }

    /**
     * Asks the UrlListener whether a request should be overridden; with no listener the answer is
     * false.
     */
    boolean handleRequest(String request) {
        KonyApplication.getLogger().log(0, "KonyWeb", "handleRequest " + request);

        if (this.urlListener != null) {
            return this.urlListener.shouldOverride(request);
        }

        return false;
    }

    /**
     * This modifies the caller's array in place, and the array needs at least four entries. With
     * zero offsets, {5, 0, 5, 0} reaches LayoutUtil unchanged and is applied to the wrapper.
     */
    final void applyMargins(int[] margin) {
        for (int i = 0; i < 4; ++i) {
            margin[i] += marginOffsets[i];
        }
        LayoutUtil.applyMargins(margin, wrapper, wrapParams);
    }

    /**
     * This modifies the caller's array in place. Padding goes to the WebView itself, not to the
     * wrapper, in left, top, right, bottom order.
     */
    final void applyPadding(int[] padding) {
        for (int i = 0; i < 4; ++i) {
            padding[i] += paddingOffsets[i];
        }
        setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Only stores the URL and pushes cookies for it; the actual load waits for attachToWrapper,
     * loadOnce or loadCurrentUrl.
     */
    final void setUrl(String url) {
        this.url = url;
        KonyCookieSyncManager.pushCookies(url);
    }

    final void setLoadMode(int loadMode) {
        if (loadMode == MODE_POST) {
            this.loadMode = MODE_POST;
        } else {
            this.loadMode = MODE_DEFAULT;
        }
    }

    /**
     * The table is stored by reference, so changes the caller makes later show up in the next
     * load.
     */
    final void setQueryParams(Hashtable queryParams) {
        this.queryParams = queryParams;
    }

    final void setHeaders(Hashtable headers) {
        this.headers = headers;
    }

    /**
     * Both heights become MATCH_PARENT on the same param objects that attachToWrapper installs,
     * and touch-slop interception is turned on.
     */
    final void resetLayoutParams() {
        wrapParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        matchParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        enableTouchSlop();
    }

    final void setClearOnLoad(Boolean clearOnLoad) {
        this.clearOnLoad = clearOnLoad;
    }

    /**
     * A null value hides the view with INVISIBLE, so it keeps its space. Otherwise the content
     * goes to a LoadContentTask posted 10 ms later, while the visibility change happens at once
     * unless the view was made GONE.
     */
    final void loadContent(String content) {
        if (content == null) {
            setVisibility(INVISIBLE);
        } else {
        	if(clearOnLoad) {
        		clearView();
        	}
            postDelayed(new LoadContentTask(this, content), 10);
            if (isVisible) {
                setVisibility(VISIBLE);
            }
        }
    }
    // Scroll directions: BOTH checks both axes, VERTICAL and HORIZONTAL one axis each
    private static final int NONE = 0;
    private static final int BOTH = 1;
    private static final int VERTICAL = 2;
    private static final int HORIZONTAL = 3;

    /**
     * true allows both axes and false allows neither. With NONE, onTouchEvent never hands a drag
     * back to the parent, and every move goes to the WebView.
     */
    public final void setScrollEnabled(boolean enable) {
        if (enable) {
        	setScrollDirection(BOTH);
        } else {
        	setScrollDirection(NONE);
        }
    }

    /**
     * Values outside NONE, BOTH, VERTICAL and HORIZONTAL are ignored, and the previous direction
     * stays.
     */
    public  final void setScrollDirection(int direction) {
        if (direction == NONE || direction == HORIZONTAL ||
                direction == VERTICAL || direction == BOTH) {
            this.scrollDirection = direction;
        }
    }

    /**
     * The same visibility goes to the view and to its wrapper. Only GONE clears isVisible, so
     * after INVISIBLE the next load still makes the view VISIBLE again.
     */
    final void setWebVisibility(int visibility) {
    	if(visibility == View.GONE) {
    		isVisible = false;
    	} else {
    		isVisible = true;
    	}
        setVisibility(visibility);
        this.wrapper.setVisibility(visibility);
    }

    /**
     * A width of 0 with a weight lets a LinearLayout parent share out its free space by weight.
     */
    final void setWeight(float weight) {
        wrapParams.width = 0;
        wrapParams.weight = weight;
    }

    final void setWideViewPortEnabled(boolean enable) {
        getSettings().setUseWideViewPort(enable);
    }

    /**
     * Below API 7 this does nothing.
     */
    final void setOverviewModeEnabled(boolean enable) {
        if (KonyMain.sdkVersion < 7) {
            return;
        }
        getSettings().setLoadWithOverviewMode(enable);
    }

    /**
     * Level 0 maps to FAR, 1 to MEDIUM and 2 to CLOSE; any other level, or API below 7, leaves the
     * zoom density unchanged.
     */
    final void setDefaultZoomLevel(final int level) {
        if (KonyMain.sdkVersion < 7) {
            return;
        }

        WebSettings settings = getSettings();

        switch(level) {
            case 0:
                settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case 1:
                settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case 2:
                settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            default:
        }
    }

    /**
     * Installs the wrapper params, puts this view into the wrapper and starts the first load. The
     * guard is needed because a view can have only one parent, and a second addView would throw.
     */
    final void attachToWrapper() {
        if (attached) {
            return;
        }
        wrapper.setLayoutParams(wrapParams);
        wrapper.addView(this, matchParams);
        loadCurrentUrl();
        attached = true;
    }

    /**
     * On each move, the finger's change since the last event decides the main axis. If that axis
     * is allowed and the page can scroll no further that way, the parent may intercept and false
     * is returned, so the gesture goes to the parent. For example, with BOTH and scrollY 0, a
     * downward drag of yDiff 30 and xDiff 5 fails canScrollVerticallyBy(30) and is released.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
            lastTouchY = ev.getY();
        } else if ((ev.getAction() == MotionEvent.ACTION_MOVE) && (getParent() != null)) {
            int yDiff = (int) (ev.getY() - lastTouchY);
            int xDiff = (int) (ev.getX() - lastTouchX);

            lastTouchX = ev.getX();
            lastTouchY = ev.getY();

            if (((scrollDirection == VERTICAL) ||
                    (scrollDirection == BOTH)) &&
                    (Math.abs(yDiff) > Math.abs(xDiff)) &&
                    !canScrollVerticallyBy(yDiff)) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            if (((scrollDirection == HORIZONTAL) ||
                    (scrollDirection == BOTH)) &&
                    (Math.abs(xDiff) > Math.abs(yDiff)) &&
                    !canScrollHorizontallyBy(xDiff)) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        // Any event not handed to the parent goes to WebView handling, and the view then takes
        // focus.
        boolean returnValue = super.onTouchEvent(ev);
        requestFocus();
        return returnValue;
    }

    /**
     * Builds a form body of key=value pairs joined by '&', with keys and values used as they are,
     * so callers must encode any reserved characters. For example, {a:1, b:2} gives "a=1&b=2" or
     * "b=2&a=1", following the table's enumeration order. An empty or null table gives an empty
     * body.
     */
    private void postParams() {
        StringBuilder urlQueryParams = new StringBuilder();
        if (queryParams != null && queryParams.size() > 0) {
            Enumeration<String> e = queryParams.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                String val = queryParams.get(key).toString();
                urlQueryParams.append(key.toString() + "=" + val);
                if(e.hasMoreElements()){
                    urlQueryParams.append("&");
                }
            }
        }
        // The body uses the platform default charset, which is UTF-8 on Android.
        byte[] postData = urlQueryParams.toString().getBytes();
        // postUrl is called through reflection. If that call fails, the load falls back to a GET
        // with the same parameters in the query string.
        if (KonyMain.sdkVersion > 4) {
            try {
                Class webView = this.getClass();
                Method m = webView.getMethod("postUrl", new Class[] {
                        String.class, byte[].class });
                m.invoke(this, url, postData);
                return;
            } catch (Exception e) {
                loadUrlWithQuery();
                return;
            }
        } else {
            loadUrlWithQuery();
        }
    }

    /**
     * Loads only on the first call. The flag is separate from attached, so a load started by
     * attachToWrapper does not count toward it.
     */
    final void loadOnce() {
        if (loaded) {
            return;
        }
        loadCurrentUrl();
        loaded = true;
    }

	private static Pattern URL_SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z\\d+\\-.]*\\:\\/\\/.*");

    final void loadCurrentUrl() {
        if (loadMode == MODE_POST) {
            postParams();
        } else {
            loadUrlWithQuery();
        }
    }

	private void loadUrlWithQuery() {
		if(clearOnLoad) {
			clearView();
		}
		if (url != null) {
			StringBuffer queryString = new StringBuffer();
			URI uri = null;
			boolean containsScheme = false;
			try {
				uri = new URI(url);
			} catch (URISyntaxException use) {
				KonyApplication.getLogger().log(
						0, "KonyWeb", "URISyntaxException: " + use.getMessage());
				containsScheme = (URL_SCHEME_PATTERN.matcher(url).matches());
			}
			// Either a parsed URI with a scheme and host, or a pattern match after a parse
			// failure, marks the URL as absolute.
			if ((uri == null || uri.getScheme() == null || uri.getHost() == null) && !containsScheme) {
				if (KonyMain.getAppType() == 3) {
					queryString.append("file:///" +
							AppEnvironment.getInstance().getAppDirectory() + "/localfiles/");
				} else if (!url.startsWith("file:///")) {
					queryString.append("file:///android_asset/web/localfiles/");
				}
				queryString.append(url);
			} else {
				queryString.append(url);
				if(queryParams != null && queryParams.size() > 0) {
					queryString.append('?');
					Iterator<String> i = queryParams.keySet().iterator();
					String key = null;
					while(i.hasNext()) {
						key = i.next();
						queryString.append(key + "=");
						queryString.append(queryParams.get(key));
						if(i.hasNext()) {
							queryString.append('&');
						}
					}
				}
			}
			if (headers != null && headers.size() > 0) {
				loadUrl(queryString.toString(), headers);
			} else {
				loadUrl(queryString.toString());
			}
			if (isVisible) {
				setVisibility(VISIBLE);
			}
		}
	}

    /**
     * Layouts should add this wrapper, not the WebView itself; it stays empty until
     * attachToWrapper.
     */
    final View getWrapperView() {
        return wrapper;
    }

    final void setErrorListener(final ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Sets the flag that turns on custom interception and reads the device's scaled touch slop.
     */
    final void enableTouchSlop() {
        touchSlopReady = true;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * This runs only when a fixed height is set or touch slop is enabled. On DOWN, it records the
     * position and stops the parent from intercepting, which assumes the view has a ViewGroup
     * parent. On MOVE, it intercepts when the change is larger than the slop and the content can
     * still scroll; otherwise it releases the parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fixedHeight < 0 && !touchSlopReady) {
            return super.onInterceptTouchEvent(ev);
        }

        float y = ev.getY();
        float x = ev.getX();

        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // These changes are absolute values, so the scroll checks below only see positive
            // deltas. A value can then fail only at the top or left edge. For example, with slop
            // 16 and scrollY 0, yDiff 20 fails and the parent is released.
            int yDiff = (int) Math.abs(y - lastTouchY);
            int xDiff = (int) Math.abs(x - lastTouchX);
            lastTouchY = y;
            lastTouchX = x;

            if (xDiff > yDiff && xDiff > touchSlop &&
                    canScrollHorizontallyBy(xDiff)) {
                return true;
            }
            if (yDiff > touchSlop && canScrollVerticallyBy(yDiff)) {
                return true;
            }

            getParent().requestDisallowInterceptTouchEvent(false);
            return false;

        case MotionEvent.ACTION_DOWN:
            lastTouchY = y;
            lastTouchX = x;
            ((ViewGroup) getParent()).requestDisallowInterceptTouchEvent(true);
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The delta is the finger's movement. A negative delta (finger moving up) is refused when the
     * bottom edge has been reached, with offset plus height exactly equal to the range; a positive
     * delta is refused at offset 0. For example, with range 2000, height 800 and scrollY 1200,
     * delta -10 gives false. A delta of 0 gives true.
     */
    private boolean canScrollVerticallyBy(int delta) {
        final int offset = getScrollY();
        final int range = computeVerticalScrollRange();

        if ((delta < 0) && ((offset + getMeasuredHeight()) == range)) {
            return false;
        }
        return !((delta > 0) && (offset == 0));
    }

    /**
     * The horizontal version of canScrollVerticallyBy: a negative delta is refused at the right
     * edge and a positive delta at scrollX 0.
     */
    private boolean canScrollHorizontallyBy(int delta) {
        final int offset = getScrollX();
        final int range = computeHorizontalScrollRange();

        if ((delta < 0) && ((offset + getMeasuredWidth()) == range)) {
            return false;
        }
        return !((delta > 0) && (offset == 0));
    }

    final void setProgressListener(final ProgressListener listener) {
        progressListener = listener;
    }

    public final void setHttpAuthListener(final HttpAuthListener listener) {
        httpAuthListener = listener;
    }

    /**
     * params[0] is not read. A params[1] of 1, together with a pending handler and a params[2]
     * table whose username and password are both strings, proceeds with those credentials. Any
     * other Integer cancels. A short array or a non-Integer params[1] leaves the handler
     * unanswered.
     */
    public final void handleHttpAuth(final Object[] params) {
        if (params.length > 1) {
            if (params[1] instanceof Integer) {
                if (((Integer) params[1]).intValue() == 1 &&
                        httpAuthHandler != null &&
                        params.length > 2) {
                    // Continue with the provided credentials
                    if (params[2] instanceof LuaTable) {
                        Object username =
                                ((LuaTable) params[2]).getTable("username");
                        Object password =
                                ((LuaTable) params[2]).getTable("password");
                        if (username instanceof String &&
                                password instanceof String) {
                            httpAuthHandler.proceed(username.toString(),
                                    password.toString());
                        } else {
                            httpAuthHandler.cancel();
                        }
                    } else {
                        httpAuthHandler.cancel();
                    }
                } else if (httpAuthHandler != null) {
                    httpAuthHandler.cancel();
                }
            }
        }
    }

    /**
     * This class always passes 1 as handlerId; the listener is expected to answer through
     * handleHttpAuth.
     */
    interface HttpAuthListener {
        void onAuthRequest(int handlerId);
    }

    /**
     * Drops the queued safe browsing responses and the listener, then posts a ResetTask with zero
     * delay, so it runs after the current message. Looper.myLooper() must not be null here, so the
     * call has to come from a Looper thread. It also clears the back handler and deletes the
     * capture directory.
     */
    final void resetState() {
        safeBrowsingResponses.clear();
        setSafeBrowsingListener(null);
        resetPending = true;
        final Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new ResetTask(this), 0);
        layoutRequested = false;
        progressListener = null;
        if (KonyMain.getActivityContext() != null) {
            KonyMain.getActivityContext().setBackHandler((Function) null);
        }
        if (cacheDir != null) {
            CommonUtil.deleteRecursively(cacheDir);
        }
    }

    /**
     * shouldOverride decides navigations, for shouldOverrideUrlLoading and handleRequest.
     * onPageStart runs for every page start. onPageEnd is skipped for a URL that just had an SSL
     * error.
     */
    interface UrlListener {
        boolean shouldOverride(String url);
        void onPageStart(String url);
        void onPageEnd(String url);
    }

    final void setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public final void createResultListener() {
        this.activityResultListener = new ResultForwarder(this);
    }

    /**
     * Sets the custom view container's height to the current display height in pixels. It does
     * nothing unless custom views are enabled and one is showing.
     */
    public final void resizeCustomView() {
        if (customViewEnabled) {
            if (customViewContainer != null) {
                ViewGroup.LayoutParams layoutParams = customViewContainer.getLayoutParams();
                layoutParams.height = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
                customViewContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Besides sizing the wrapper, any value of zero or more turns on onInterceptTouchEvent's
     * custom handling. The LayoutUpdateTask is posted to the view's message queue.
     */
    final void setFixedHeight(int height) {
        fixedHeight = height;
        wrapParams.height = height;
        post(new LayoutUpdateTask(this));
    }

    final void setWrapperWidth(int width) {
        wrapParams.width = width;
    }

    /**
     * Switches between LOAD_DEFAULT and LOAD_NO_CACHE; with no activity context, the call changes
     * nothing.
     */
    final void setCacheEnabled(boolean enabled) {
        if (KonyMain.getActivityContext() != null) {
            if (enabled) {
                getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                return;
            }
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * A new listener gets the current back and forward state at once; null simply stops updates.
     */
    @Override
    public final void setDataSource(DataSource listener) {
        navigationState = listener;
        if (listener != null) {
            listener.updateState(BrowserWidget.CAN_GO_FORWARD, canGoForward());
            navigationState.updateState(BrowserWidget.CAN_GO_BACK, canGoBack());
        }
    }

    @Override
    public final long getDefaultWidth() {
        return LayoutDefaults.getDefaultLength("BrowserWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return LayoutDefaults.getDefaultLength("BrowserHeight");
    }

    /**
     * Passes the script straight to WebView, which runs it and delivers the result string to
     * resultCallback.
     */
    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    /**
     * For example, the first call stores the callback under "1" and loads a javascript: URL that
     * evals the escaped script and passes (1, result) to setReturnValue. This needs JavaScript to
     * be enabled and addEvalJsInterface to have been called.
     */
    final void evalJs(String script, BrowserWidget.JsReturnCallback callback) {
        int callbackId = ++callbackCounter;
        map.put(String.valueOf(callbackId), callback);
        loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue(" + String.valueOf(callbackCounter)
                + ", eval(\"" + KonyCordovaWeb.escapeJsString(script) + "\"))");
    }

    /**
     * Each key is optional, and LuaNil.nil means absent. A value that CommonUtil cannot convert,
     * so that it returns null, leaves that setting unchanged. The minimum font size is cast to
     * Double and then truncated to int.
     */
    final void applySettings(LuaTable table) {
        Object jsEnabled = table.getTable(BrowserWidget.JAVASCRIPT_ENABLED);
        if (jsEnabled != LuaNil.nil) {
            Object value = CommonUtil.toBoolean(jsEnabled);
            if (value != null) {
                getSettings().setJavaScriptEnabled((Boolean) value);
            }
        }
        Object userAgent = table.getTable(BrowserWidget.USER_AGENT);
        if (userAgent != LuaNil.nil) {
            Object value = CommonUtil.convertToType(userAgent, 2);
            if (value != null) {
                getSettings().setUserAgentString(value.toString());
            }
        }
        Object fileAccess = table.getTable(BrowserWidget.ALLOW_FILE_ACCESS);
        if (fileAccess != LuaNil.nil) {
            Object value = CommonUtil.toBoolean(fileAccess);
            if (value != null) {
                getSettings().setAllowFileAccess((Boolean) value);
            }
        }
        Object minFontSize = table.getTable(BrowserWidget.MINIMUM_FONT_SIZE);
        if (minFontSize != LuaNil.nil) {
            Object value = CommonUtil.convertToType(minFontSize, 1);
            if (value != null) {
                getSettings().setMinimumFontSize(((Double) value).intValue());
            }
        }
    }

    final void setFocusableOnTouch(Boolean focusable) {
        setFocusableInTouchMode(focusable);
    }

    /**
     * A null or empty value restores the platform default user agent for this context.
     */
    final void setUserAgent(String userAgent) {
        String agent = userAgent == null || userAgent.isEmpty() ? WebSettings.getDefaultUserAgent(context) : userAgent;
        getSettings().setUserAgentString(agent);
    }

    /**
     * Forwards page progress, database quota, video loading, fullscreen custom views, geolocation
     * prompts and file chooser requests. It uses the activity from KonyMain for dialogs and the
     * decor view.
     */
    final class ChromeClient extends WebChromeClient {

        final KonyWeb owner = KonyWeb.this;

        /**
         * Created on the first request and returned again on every later call.
         */
        private View videoLoadingView;

        /**
         * One object serves as the button listener, the cancel listener and the checkbox listener
         * for a single prompt. A button press passes the checkbox's remember state, while
         * cancelling always denies without remembering.
         */
        private final class GeolocationPrompt implements
                DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
                CheckBox.OnCheckedChangeListener {

            private ChromeClient chromeClient = ChromeClient.this;
            private boolean remember = false;
            private String origin;
            private GeolocationPermissions.Callback callback;

            public GeolocationPrompt(String origin,
                                     GeolocationPermissions.Callback callback) {
                this.origin = origin;
                this.callback = callback;
            }

            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    callback.invoke(this.origin, true, remember);
                } else {
                    callback.invoke(this.origin, false, remember);
                }
            }

            @Override
            public final void onCancel(final DialogInterface dialog) {
                callback.invoke(this.origin, false, false);
            }

            @Override
            public final void onCheckedChanged(final CompoundButton buttonView,
                                               final boolean isChecked) {
                this.remember = isChecked;
            }
        }

        /**
         * These English texts are used whenever the matching localized value is missing or empty.
         */
        private final String locationTitle = "Location";
        private final String locationMessageSuffix = " wants to know your location";
        private final String rememberLabel = " Remember Preference";
        private final String showLocationLabel = "Show Location";
        private final String declineLabel = "Decline";
        /**
         * Holds the open geolocation dialog so that onGeolocationPermissionsHidePrompt can cancel
         * it.
         */
        private android.app.AlertDialog permissionDialog = null;
        /**
         * While a custom view is shown, this becomes the activity's back handler.
         */
        private Function dismissFunction = new HideCustomViewFunction(this);


        /**
         * The listener sees the progress before the default handling runs.
         */
        @Override
        public final void onProgressChanged(final WebView view, final int newProgress) {
            if (progressListener != null) {
                progressListener.onProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Always grants the estimated size as the new quota once the default handling has run.
         */
        @Override
        public final void onExceededDatabaseQuota(String url,
                                                  String databaseIdentifier,
                                                  long currentQuota,
                                                  long estimatedSize,
                                                  long totalUsedQuota,
                                                  WebStorage.QuotaUpdater quotaUpdater) {
            super.onExceededDatabaseQuota(
                    url, databaseIdentifier, currentQuota,
                    estimatedSize, totalUsedQuota, quotaUpdater);
            quotaUpdater.updateQuota(estimatedSize);
        }

        @Override
        public final View getVideoLoadingProgressView() {
            if (videoLoadingView == null) {
                videoLoadingView = new ProgressBar(context, null,
                        android.R.attr.progressBarStyleLarge);
                ((ProgressBar)videoLoadingView).setIndeterminate(true);
                videoLoadingView.setVisibility(VISIBLE);
            }
            return videoLoadingView;
        }

        /**
         * When custom views are disabled, the default behavior applies. Otherwise a previous
         * custom view is told it is hidden, and the new view goes into a black, clickable
         * FrameLayout, so touches do not reach the views below. That layout is added to the
         * activity's decor view at full display height. A null view or no activity context does
         * nothing.
         */
        @Override
        public final void onShowCustomView(View view, CustomViewCallback callbak) {
			if (!customViewEnabled) {
				super.onShowCustomView(view, callbak);
				return;
			}


            if ((view == null) ||
                    (KonyMain.getActivityContext() == null)) {
                return;
            }
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            KonyMain.getActivityContext().setBackHandler(dismissFunction);
            customViewContainer = new FrameLayout(context);
            customViewContainer
                    .setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            customViewContainer.setBackgroundColor(android.graphics.Color.BLACK);
            customViewContainer.setClickable(true);
            customViewContainer.addView(view);
            customViewCallback = callbak;

            DisplayMetrics dm = KonyMain.getAppContext().getResources()
                    .getDisplayMetrics();
            int height = dm.heightPixels;

            FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,height);
            ((FrameLayout)KonyMain.getActContext().getWindow()
                    .getDecorView()).addView(customViewContainer, webParams);
        }

        /**
         * Clears the back handler in every case. Only when a custom view is showing does it remove
         * the container from the decor view, notify the callback and null both fields, so the next
         * show starts fresh.
         */
        @Override
        public final void onHideCustomView() {
            if(KonyMain.getActivityContext() != null)
                KonyMain.getActivityContext().setBackHandler((Function) null);
            if (customViewCallback != null) {
               ((FrameLayout)KonyMain.getActContext().getWindow().getDecorView()).removeView(customViewContainer);

                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                customViewContainer = null;
            }
            super.onHideCustomView();
        }

        /**
         * The platform is withdrawing the request, so any open dialog is cancelled and forgotten.
         */
        @Override
        public final void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
            if (permissionDialog != null) {
                permissionDialog.cancel();
                permissionDialog = null;
            }
        }

        /**
         * Builds an alert with a title, a message that starts with the origin, a remember checkbox
         * and accept and decline buttons, all wired to one GeolocationPrompt. Without an activity
         * context, no prompt is shown and the callback is not answered.
         */
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if (KonyMain.getActivityContext() == null) {
                return;
            }
            final GeolocationPrompt prompt = new GeolocationPrompt(origin,
                    callback);
            // getIdentifier returns 0 when the style is not found or the target SDK is below
            // LOLLIPOP_MR1, and then the builder uses its default theme.
            int theme = 0;
            if (KonyMain.targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                theme = context.getResources().getIdentifier(
                        "DeviceDefaultDialogAlert", "style", context.getPackageName());
            }
            android.app.AlertDialog.Builder builder = null;
            if (theme != 0) {
                builder = new android.app.AlertDialog.Builder(context, theme);
            } else {
                builder = new android.app.AlertDialog.Builder(context);
            }
            final TextView titleView = new TextView(context);
            final int padding = DrawableStyle.toPixels(10);
            titleView.setPadding(padding, padding, padding, padding);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextAppearance(android.R.style.TextAppearance_Large);

            // Localized strings are trimmed before use; a null or empty lookup falls back to the
            // English constants.
            String title = (String) AppSettings
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedValue(new Object[] { "platform.web.geolocation.alert.title" });
            if (title != null && title.length() > 0) {
                titleView.setText(title.trim());
            } else {
                titleView.setText(locationTitle);
            }
            builder.setCustomTitle(titleView);

            LinearLayout linearLayout = null;
            if (KonyMain.getActivityContext() != null) {
                linearLayout = new LinearLayout(KonyMain.getActivityContext());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                linearLayout
                        .setOrientation(LinearLayout.VERTICAL);
                linearLayout
                        .setLayoutParams(linearLayoutParams);
                TextView messageView = new TextView(context);
                final int msgPadding = DrawableStyle.toPixels(10);
                messageView.setPadding(msgPadding, msgPadding, msgPadding,
                        msgPadding);

                String message = (String) AppSettings.getInstance(
                        KonyMain.getAppContext()).getLocalizedValue(
                        new Object[] { "platform.web.geolocation.alert.description" });
                if (message != null && message.length() > 0) {
                    // The message becomes the origin, a space and the localized description.
                    // Without a localized description, the origin is followed by the English
                    // suffix.
                    messageView.setText((origin + " " + message.trim()));
                } else {
                    messageView.setText(origin + locationMessageSuffix);
                }
                CheckBox checkBox = new CheckBox(context);
                String rememberPreferenceLabel = (String) AppSettings
                        .getInstance(KonyMain.getAppContext())
                        .getLocalizedValue(new Object[] { "platform.web.geolocation.alert.remember" });
                if (rememberPreferenceLabel != null && rememberPreferenceLabel.length() > 0) {
                    checkBox.setText(rememberPreferenceLabel.trim());
                } else {
                    checkBox.setText(rememberLabel);
                }
                checkBox.setOnCheckedChangeListener(prompt);
                linearLayout.addView(messageView);
                linearLayout.addView(checkBox);
            }

            builder.setView(linearLayout);
            String positiveButtonLabel = (String) AppSettings
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedValue(new Object[] { "platform.web.geolocation.alert.accept" });
            if (positiveButtonLabel != null && positiveButtonLabel.length() > 0) {
                builder.setPositiveButton(positiveButtonLabel.trim(), prompt);
            } else {
                builder.setPositiveButton(showLocationLabel, prompt);
            }
            String negativeButtonLabel = (String) AppSettings
                    .getInstance(KonyMain.getAppContext())
                    .getLocalizedValue(new Object[] { "platform.web.geolocation.alert.decline" });
            if (negativeButtonLabel != null
                    && negativeButtonLabel.length() > 0) {
                builder.setNegativeButton(negativeButtonLabel.trim(), prompt);
            } else {
                builder.setNegativeButton(declineLabel, prompt);
            }
            builder.setOnCancelListener(prompt);
            // The dialog is kept so it can be cancelled later; touch filtering is applied to it
            // through CommonUtil before it is shown.
            permissionDialog = builder.create();

            CommonUtil.setFilterTouchesWhenObscured(permissionDialog);
            permissionDialog.show();
        }

        /**
         * Builds an ACTION_GET_CONTENT chooser from the page's accept types, skipping null and
         * empty entries. Returning true tells the WebView that filePathCallback will be used for
         * the result.
         */
        @Override
        public final boolean onShowFileChooser(WebView webView,
                                               ValueCallback<Uri[]> filePathCallback,
                                               WebChromeClient.FileChooserParams fileChooserParams) {
            KonyWeb.this.filePathCallback = filePathCallback;
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);

            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            //Handle the Accept types
            String allAcceptedTypes = "";
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            ArrayList<String> mimeTypes = new ArrayList<String>();
            for (int iLoop = 0; iLoop < acceptTypes.length; iLoop++) {
                if (acceptTypes[iLoop] != null && acceptTypes[iLoop].length() != 0) {
                    allAcceptedTypes += acceptTypes[iLoop] + ";";
                    mimeTypes.add(acceptTypes[iLoop]);
                }
            }

            // A single type is the intent's type; with none or several it is */*, and several go
            // as the extra's list.
            galleryIntent.setType(mimeTypes.size() == 1 ? mimeTypes.get(0) : "*/*");
            if (mimeTypes.size() > 1) {
                galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
            }

            // Only MODE_OPEN_MULTIPLE lets the picking app return several files.
            if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
                galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            Intent galleryChooserIntent = Intent.createChooser(
                    galleryIntent, "Choose File");

            // The result listener is created only once and then reused for later choosers.
            if (activityResultListener == null) {
                createResultListener();
            }
            //Check for the capture files options
            if (allAcceptedTypes.contains("image") && (fileChooserParams.isCaptureEnabled()
                    || allAcceptedTypes.contains("camera"))) {

                // The directory is made once, under the app's files directory. For example, user
                // path "u1" and timestamp 123 give filesDir/u1/123; a user path of "/" gives
                // filesDir/123. Later captures reuse it until resetState deletes it.
                File rootCacheDir = KonyMain.getAppContext().getFilesDir();
                final long ts = System.currentTimeMillis();

                String cacheDirectory = null;
                if (KonyWeb.this.cacheDir == null) {
                    String subDir = ConfigUtil.getUserPath();
                    if (subDir.equals("/")) {
                        subDir = Long.toString(ts);
                    } else {
                        subDir = subDir + File.separator + ts;
                    }
                    KonyWeb.this.cacheDir = new File(rootCacheDir + File.separator + subDir);
                    cacheDirectory = KonyWeb.this.cacheDir.toString();
                    KonyWeb.this.cacheDir.mkdirs();
                } else {
                    cacheDirectory = KonyWeb.this.cacheDir.toString();
                }

                // With the example above, the file is filesDir/u1/123/IMG_123.jpg, and its
                // timestamp comes from the first capture. FileProvider's authority here is the
                // package name, and getUriForFile throws unless such a provider covers this path.
                File file = new File(cacheDirectory + File.separator + "IMG_" + ts + ".jpg");
                KonyApplication.getLogger().log(0, "KonyWeb", "file path ::  " + file.toString());
                captureUri = FileProvider.getUriForFile(KonyMain.getAppContext(),
                        KonyMain.getAppContext().getPackageName(), file);
                Intent captrueIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                captrueIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, captureUri);

                // the capture intent is offered only once permission 4 reports 50002;
                // otherwise it is requested first
                if (RuntimePermissions.checkPermissionStatus(4) == 50002) {
                    // The camera intent is added as an extra initial choice, so the chooser shows
                    // it beside the file pickers.
                    galleryChooserIntent.putExtra(
                            Intent.EXTRA_INITIAL_INTENTS,
                            new Parcelable[]{captrueIntent});
                    KonyMain.launchForResult(galleryChooserIntent, activityResultListener);
                } else {
                    // The chooser, with the camera intent, goes to a ChooserLaunchTask that is
                    // handed to the permission request.
                    RuntimePermissions.requestPermissionWithListener(4, new ChooserLaunchTask(
                            this, galleryChooserIntent, captrueIntent));
                }
            } else {
                // Without an image type, or without a capture request or a "camera" type, only the
                // plain file chooser is launched.
                KonyMain.launchForResult(galleryChooserIntent, activityResultListener);
            }

            return true;

        }

    }

    /**
     * Turns page lifecycle, error, SSL, HTTP error, safe browsing, navigation and HTTP auth
     * callbacks into the owner's listeners and fields.
     */
    final class ViewClient extends WebViewClient {

        private KonyWeb owner;

        ViewClient() {
            owner = KonyWeb.this;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            KonyApplication.getLogger().log(0, "KonyWeb", "onLoadResource " + url);
        }

        /**
         * For example, if page A starts, errors with errorUrl A and then finishes, no success is
         * reported. If A finishes without an error, success is reported once and lastFinishedUrl
         * becomes A, so a second finish for A is ignored. The loading screen is dismissed whether
         * or not showLoadingIndicator is set.
         */
        @Override
        public final void onPageFinished(WebView view, String url) {
            KonyApplication.getLogger().log(0, "KonyWeb", "onPageFinished " + url);
            if (KonyMain.getActContext() != null) {
                KonyMain.getActContext().dismissLoadingScreen();
            }
            // report success only once per URL and not for a URL that just failed
            if (errorListener != null &&
                    !errorUrl.equals(url) &&
                    !lastFinishedUrl.equals(url)) {
                errorListener.onPageResult(true, null);
                errorUrl = "NO_URL";
                lastFinishedUrl = url;
            }
            super.onPageFinished(view, url);
            // Layout is requested only after the first finished page following construction or
            // resetState.
            if (!layoutRequested) {
                requestLayout();
                layoutRequested = true;
            }
            if (navigationState != null) {
                navigationState.updateState(BrowserWidget.CAN_GO_FORWARD,
                        canGoForward());
                navigationState.updateState(BrowserWidget.CAN_GO_BACK,
                        canGoBack());
            }
            // After an SSL error on A, the finish for A skips onPageEnd, and sslErrorUrl stays A
            // until a different URL finishes.
            if(urlListener != null  && !sslErrorUrl.equals(url)) {
            	urlListener.onPageEnd(url);
            	sslErrorUrl = "NO_URL";
            }
        }

        /**
         * Resetting both markers first lets a retry of a URL that failed before report success
         * again.
         */
        @Override
        public final void onPageStarted(final WebView view,
                final String url, final Bitmap favicon) {
        	errorUrl = "NO_URL";
        	lastFinishedUrl = "NO_URL";
            KonyApplication.getLogger().log(0, "KonyWeb", "onPageStarted " + url);
            if (showLoadingIndicator) {
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().showLoadingScreen();
                }
            }
            super.onPageStarted(view, url, favicon);
            if (urlListener != null) {
                urlListener.onPageStart(url);
            }
        }

        /**
         * Puts WebViewClient ERROR_* codes and SslError codes into one switch, which compiles only
         * because no values are shared. An unlisted code gives 1000, with the number appended to
         * the details, for example "ERROR_UNKNOWN 42".
         */
        private LuaTable mapErrorCode(int errorCode) {
            LuaTable errorObject = new LuaTable();
            switch (errorCode) {
            /*
           			`ERROR_UNKNOWN` -> 1000
           			`ERROR_HOST_LOOKUP` -> 1001
           			`ERROR_UNSUPPORTED_AUTH_SCHEME` -> 1003
           			`ERROR_AUTHENTICATION` -> 1003
           			`ERROR_PROXY_AUTHENTICATION` -> 1003
           			`ERROR_CONNECT` -> 1001
           			`ERROR_IO` -> 1002
           			`ERROR_TIMEOUT` -> 1010
           			`ERROR_REDIRECT_LOOP` -> 1012
           			`ERROR_UNSUPPORTED_SCHEME` -> 1004
           			`ERROR_FAILED_SSL_HANDSHAKE` -> 1018
           			`ERROR_BAD_URL` -> 1004
           			`ERROR_FILE` -> 1006
           			`ERROR_FILE_NOT_FOUND` -> 1006
           			`ERROR_TOO_MANY_REQUESTS` -> 1013
             */
            case WebViewClient.ERROR_UNKNOWN:
                errorObject.setTable("errorCode", 1000);
                errorObject.setTable("errorMessage", "Unknown error while connecting");
                errorObject.setTable("errorDetails", "ERROR_UNKNOWN");
                break;

            case WebViewClient.ERROR_HOST_LOOKUP:
                errorObject.setTable("errorCode", 1001);
                errorObject.setTable("errorMessage", "Cannot connect to host");
                errorObject.setTable("errorDetails", "ERROR_HOST_LOOKUP");
                break;

            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                errorObject.setTable("errorCode", 1003);
                errorObject.setTable("errorMessage", "Permission Related");
                errorObject.setTable("errorDetails", "ERROR_UNSUPPORTED_AUTH_SCHEME");
                break;

            case WebViewClient.ERROR_AUTHENTICATION:
                errorObject.setTable("errorCode", 1003);
                errorObject.setTable("errorMessage", "Permission Related");
                errorObject.setTable("errorDetails", "ERROR_AUTHENTICATION");
                break;

            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                errorObject.setTable("errorCode", 1003);
                errorObject.setTable("errorMessage", "Permission Related");
                errorObject.setTable("errorDetails", "ERROR_PROXY_AUTHENTICATION");
                break;

            case WebViewClient.ERROR_CONNECT:
                errorObject.setTable("errorCode", 1001);
                errorObject.setTable("errorMessage", "Cannot connect to host");
                errorObject.setTable("errorDetails", "ERROR_CONNECT");
                break;

            case WebViewClient.ERROR_IO:
                errorObject.setTable("errorCode", 1002);
                errorObject.setTable("errorMessage", "Input Stream Related Errors");
                errorObject.setTable("errorDetails", "ERROR_IO");
                break;

            case WebViewClient.ERROR_TIMEOUT:
                errorObject.setTable("errorCode", 1010);
                errorObject.setTable("errorMessage", "Request timed out");
                errorObject.setTable("errorDetails", "ERROR_TIMEOUT");
                break;

            case WebViewClient.ERROR_REDIRECT_LOOP:
                errorObject.setTable("errorCode", 1012);
                errorObject.setTable("errorMessage", "Redirection related Errors");
                errorObject.setTable("errorDetails", "ERROR_REDIRECT_LOOP");
                break;

            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                errorObject.setTable("errorCode", 1004);
                errorObject.setTable("errorMessage", "Invalid input url");
                errorObject.setTable("errorDetails", "ERROR_UNSUPPORTED_SCHEME");
                break;

            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "ERROR_FAILED_SSL_HANDSHAKE");
                break;

            case WebViewClient.ERROR_BAD_URL:
                errorObject.setTable("errorCode", 1004);
                errorObject.setTable("errorMessage", "Invalid input url");
                errorObject.setTable("errorDetails", "ERROR_BAD_URL");
                break;

            case WebViewClient.ERROR_FILE:
                errorObject.setTable("errorCode", 1006);
                errorObject.setTable("errorMessage", "File Errors");
                errorObject.setTable("errorDetails", "ERROR_FILE");
                break;

            case WebViewClient.ERROR_FILE_NOT_FOUND:
                errorObject.setTable("errorCode", 1006);
                errorObject.setTable("errorMessage", "File Errors");
                errorObject.setTable("errorDetails", "ERROR_FILE_NOT_FOUND");
                break;

            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                errorObject.setTable("errorCode", 1013);
                errorObject.setTable("errorMessage", "Too many requests during this load");
                errorObject.setTable("errorDetails", "ERROR_TOO_MANY_REQUESTS");
                break;
            case SslError.SSL_NOTYETVALID:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "SSL_NOTYETVALID");
                break;

            case SslError.SSL_EXPIRED:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "SSL_EXPIRED");
                break;

            case SslError.SSL_IDMISMATCH:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "SSL_IDMISMATCH");
                break;

            case SslError.SSL_UNTRUSTED:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "SSL_UNTRUSTED");
                break;

            case SslError.SSL_DATE_INVALID:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "SSL_DATE_INVALID");
                break;

            case SslError.SSL_INVALID:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "SSL_INVALID");
                break;

            case SslError.SSL_MAX_ERROR:
                errorObject.setTable("errorCode", 1018);
                errorObject.setTable("errorMessage", "SSL related error");
                errorObject.setTable("errorDetails", "SSL_MAX_ERROR");
                break;
            default :
                errorObject.setTable("errorCode", 1000);
                errorObject.setTable("errorMessage", "Unknown error while connecting");
                errorObject.setTable("errorDetails", "ERROR_UNKNOWN " + errorCode);
            }
            // An error from this mapping has no HTTP response, so httpStatusCode is always -1.
            errorObject.setTable("httpStatusCode", -1);
            return errorObject;
        }

        /**
         * Records the failing URL so that onPageFinished for that URL reports no success, then
         * sends the mapped error to the listener.
         */
        @Override
        public final void onReceivedError(WebView view,
                int errorCode, String description, String failingUrl) {
            this.owner.errorUrl = failingUrl;
			LuaTable errorObject = this.mapErrorCode(errorCode);
            KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " + failingUrl
                    + "\n\tReason : " + description + "\n\tErrorCode : " + errorCode);

            if (this.owner.errorListener != null) {
				owner.errorListener.onPageResult(false, errorObject);
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * The platform calls this overload for failing subresources as well as main pages. Each
         * failure reports false, but only a failing URL equal to the page URL blocks the later
         * success report.
         */
        @Override
        public final void onReceivedError(WebView view,
                WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            this.owner.errorUrl = failingUrl;
            LuaTable errorObject = this.mapErrorCode(errorCode);
            KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " + failingUrl
                    + "\n\tErrorCode : " + errorCode);

            if (this.owner.errorListener != null) {
                ErrorListener listener = this.owner.errorListener;
                error.getDescription().toString();
                listener.onPageResult(false, errorObject);
            }
            super.onReceivedError(view, request, error);
        }

        /**
         * Both markers take the failing URL, so the finish for that URL reports neither success
         * nor onPageEnd. The handler is cancelled in every case, so the page is not loaded despite
         * the certificate problem.
         */
        @Override
        public final void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			LuaTable errorObject = this.mapErrorCode(error.getPrimaryError());
            String failingUrl = error.getUrl();
			this.owner.sslErrorUrl = failingUrl;
			this.owner.errorUrl = failingUrl;
            KonyApplication.getLogger().log(0, "KonyWeb", "Failed to load URL " + failingUrl
					+ "\n\tErrorObject : " + errorObject);

            if (this.owner.errorListener != null) {
				owner.errorListener.onPageResult(false, errorObject);
            }
            handler.cancel();
        }

        /**
         * With a listener set, each response is queued under its URL and the listener is told
         * about the threat. The page then waits until respondToSafeBrowsing answers. Without a
         * listener, the default handling applies. The lock on the owner matches the synchronized
         * setSafeBrowsingListener, so the listener cannot change in between.
         */
        @Override
        public final void onSafeBrowsingHit(WebView view, WebResourceRequest request,
                                      int threatType, SafeBrowsingResponse callback) {
            if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().dismissLoadingScreen();
            }
            synchronized(owner) {
                if (safeBrowsingListener != null) {
                    String url = request.getUrl().toString();
                    synchronized(safeBrowsingResponses) {
                        ArrayList<SafeBrowsingResponse> responses =
                                safeBrowsingResponses.get(url);
                        if (responses == null) {
                            responses = new ArrayList<SafeBrowsingResponse>();
                            responses.add(callback);
                            safeBrowsingResponses.put(url, responses);
                        } else {
                            responses.add(callback);
                        }
                    }
                    safeBrowsingListener.onSafeBrowsingHit(
                            url, threatType);
                } else {
                    super.onSafeBrowsingHit(view, request, threatType, callback);
                }
            }
        }

        /**
         * Turns an HTTP status into the same error table shape, this time with the real status.
         * For example, 404 gives 1016 "Resource related Errors" with details "Not Found", and an
         * unlisted status such as 418 gives 1000 with httpStatusCode 418. This can fire for
         * subresources too, and it does not call super.
         */
        @Override
        public final void onReceivedHttpError(WebView view,
                WebResourceRequest request, WebResourceResponse errorResponse) {
            int statusCode = errorResponse.getStatusCode();
            LuaTable errorObject = new LuaTable();
            switch (statusCode)
            {
            	case 400: //"CODE_400_BAD_REQUEST"
	            	errorObject.setTable("errorCode", 1008);
	            	errorObject.setTable("errorMessage", "Request failed");
	            	errorObject.setTable("errorDetails", "Bad Request");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 401: //"CODE_401_UNAUTHORIZED"
                case 402: //"CODE_402_PAYMENT_REQUIRED"
                case 403: //"CODE_403_FORBIDDEN"
                case 407: //"CODE_407_PROXY_AUTHENTICATION_REQUIRED"
            		errorObject.setTable("errorCode", 1003);
            		errorObject.setTable("errorMessage", "Permission Related");
            		errorObject.setTable("errorDetails", (statusCode == 401) ? "Unauthorized" :
            			(statusCode == 402) ? "Payment Required" :
            			(statusCode == 403) ? "Forbidden" :
            			"Proxy Authentication");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 404: //"CODE_404_NOT_FOUND"
                case 406: //"CODE_406_NOT_ACCEPTABLE"
                case 410: //"CODE_410_GONE"
                case 411: //"CODE_411_LENGTH_REQUIRED"
                case 415: //"CODE_415_UNSUPPORTED_MEDIA_TYPE"
                case 416: //"CODE_416_REQUEST_RANGE_NOT_SATISFIABLE"
                case 423: //"CODE_423_LOCKED"
            		errorObject.setTable("errorCode", 1016);
            		errorObject.setTable("errorMessage", "Resource related Errors");
            		errorObject.setTable("errorDetails", (statusCode == 404) ? "Not Found" :
            			(statusCode == 406) ? "Not Acceptable" :
            			(statusCode == 410) ? "Gone" :
            			(statusCode == 411) ? "Length Required" :
            			(statusCode == 415) ? "Unsupported Media Type" :
            			(statusCode == 416) ? "Payment Required" :
            			"Locked");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 405: //"CODE_405_METHOD_NOT_ALLOWED"
                case 501: //"CODE_501_NOT_IMPLEMENTED"
                	errorObject.setTable("errorCode", 1005);
                	errorObject.setTable("errorMessage", "Invalid method provided");
                	errorObject.setTable("errorDetails", (statusCode == 405) ? "Method Not Allowed" : "Not Implemented");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 408: //"CODE_408_REQUEST_TIMEOUT"
                	errorObject.setTable("errorCode", 1010);
                	errorObject.setTable("errorMessage", "Request timed out");
                	errorObject.setTable("errorDetails", "Request Timed Out");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 417: //"CODE_417_EXPECTATION_FAILED"
                case 428: //"CODE_428_PRECONDITION_REQUIRED"
                case 409: //"CODE_409_CONFLICT"
                case 412: //"CODE_412_PRECONDITION_FAILED"
            		errorObject.setTable("errorCode", 1008);
            		errorObject.setTable("errorMessage", "Request failed");
            		errorObject.setTable("errorDetails", (statusCode == 412) ? "Precondition Failed" : 
            							(statusCode == 409) ? "Conflict" : 
            							(statusCode == 417) ? "Expectation Failed" : 
            							"Precondition Required");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 429: //"CODE_429_TOO_MANY_REQUESTS"
            		errorObject.setTable("errorCode", 1013);
            		errorObject.setTable("errorMessage", "Too many rrequests during this load");
            		errorObject.setTable("errorDetails", "Too Many Requests");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 413: //"CODE_413_REQUEST_ENTITY_TOO_LARGE"
                case 414: //"CODE_414_REQUEST_URI_TOO_LARGE"
            		errorObject.setTable("errorCode", 1004);
            		errorObject.setTable("errorMessage", "Invalid input url");
            		errorObject.setTable("errorDetails", (statusCode == 413) ? "Payload Too Large" : "Uri Too Long");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 421: //"CODE_421_MISDIRECTED_REQUEST"
            		errorObject.setTable("errorCode", 1012);
            		errorObject.setTable("errorMessage", "Redirection related Errors");
            		errorObject.setTable("errorDetails", "Misdirected Request");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 422: //"CODE_422_UNPROCESSABLE_ENTITY"
            		errorObject.setTable("errorCode", 1004);
            		errorObject.setTable("errorMessage", "Invlaid input url");
            		errorObject.setTable("errorDetails", "Unprocessable Entity");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 424: //"CODE_424_FAILED_DEPENDENCY"
            		errorObject.setTable("errorCode", 1008);
            		errorObject.setTable("errorMessage", "Request failed");
            		errorObject.setTable("errorDetails", "Failed Dependency");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 431: //"CODE_431_REQUEST_HEADER_FIELDS_TOO_LARGE"
            		errorObject.setTable("errorCode", 1004);
            		errorObject.setTable("errorMessage", "Invalid input url");
            		errorObject.setTable("errorDetails", "Request Header Fields Too Large");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
            	case 426: //"CODE_426_UPGRADE_REQUIRED"
            		errorObject.setTable("errorCode", 1018);
            		errorObject.setTable("errorMessage", "SSL related error");
            		errorObject.setTable("errorDetails", "Upgrade Required");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 500: //"CODE_500_INTERNAL_SERVER_ERROR"
            		errorObject.setTable("errorCode", 1017);
            		errorObject.setTable("errorMessage", "Server Side Errors");
            		errorObject.setTable("errorDetails", "Internal Server Error");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
            	case 502: //"CODE_502_BAD_GATEWAY"
		    		errorObject.setTable("errorCode", 1017);
		    		errorObject.setTable("errorMessage", "Server Side Errors");
		    		errorObject.setTable("errorDetails", "Bad Gateway");
			        errorObject.setTable("httpStatusCode", statusCode);
			        break;
            	case 504: //"CODE_504_GATEWAY_TIMEOUT"
		    		errorObject.setTable("errorCode", 1017);
		    		errorObject.setTable("errorMessage", "Server Side Errors");
		    		errorObject.setTable("errorDetails", "Gateway Time-out");
			        errorObject.setTable("httpStatusCode", statusCode);
			        break;
            	case 505: //"CODE_505_HTTP_VERSION_NOT_SUPPORTED"
		    		errorObject.setTable("errorCode", 1017);
		    		errorObject.setTable("errorMessage", "Server Side Errors");
		    		errorObject.setTable("errorDetails", "HTTP Version Not Supported");
			        errorObject.setTable("httpStatusCode", statusCode);
			        break;
                case 507: //"CODE_507_INSUFFICIENT_STORAGE"
	    		errorObject.setTable("errorCode", 1017);
	    		errorObject.setTable("errorMessage", "Server Side Errors");
	    		errorObject.setTable("errorDetails", "Insufficient Storage");
		        errorObject.setTable("httpStatusCode", statusCode);
		        break;
                case 510: //"CODE_510_NOT_EXTENDED"
		    		errorObject.setTable("errorCode", 1017);
		    		errorObject.setTable("errorMessage", "Server Side Errors");
		    		errorObject.setTable("errorDetails", "Not Extended");
			        errorObject.setTable("httpStatusCode", statusCode);
			        break;
            	case 511: //"CODE_511_NETWORK_AUTHENTICATION_REQUIRED"
            		errorObject.setTable("errorCode", 1003);
            		errorObject.setTable("errorMessage", "Permission Related");
            		errorObject.setTable("errorDetails", "Network Authentication Required");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
                case 503: //"CODE_503_SERVICE_UNAVAILABLE"
		    		errorObject.setTable("errorCode", 1001);
		    		errorObject.setTable("errorMessage", "Cannot connect to host");
		    		errorObject.setTable("errorDetails", "Service Unavailable");
			        errorObject.setTable("httpStatusCode", statusCode);
			        break;
                case 508: //"CODE_508_LOOP_DETECTED"
	    		errorObject.setTable("errorCode", 1012);
	    		errorObject.setTable("errorMessage", "Redirection related Errors");
	    		errorObject.setTable("errorDetails", "Loop Detected");
		        errorObject.setTable("httpStatusCode", statusCode);
		        break;
    			case 506: //"CODE_506_VARIANT_ALSO_NEGOTIATES"
	    		errorObject.setTable("errorCode", 1012);
	    		errorObject.setTable("errorMessage", "Redirection related Errors");
	    		errorObject.setTable("errorDetails", "Variant Also Negotiates");
		        errorObject.setTable("httpStatusCode", statusCode);
		        break;
            	default:
	            	errorObject.setTable("errorCode", 1000);
	            	errorObject.setTable("errorMessage", "Unknown error while connecting");
	            	errorObject.setTable("errorDetails", "ERROR_UNKNOWN");
	                errorObject.setTable("httpStatusCode", statusCode);
	                break;
            }
            // Setting errorUrl keeps onPageFinished from also reporting success when this URL is
            // the page itself.
            this.owner.errorUrl = request.getUrl().toString();
            KonyApplication.getLogger().log(0, "KonyWeb", "XXX Failed to load URL " + this.owner.errorUrl
                    + "\n\tErrorObject : " + errorObject);

            if (this.owner.errorListener != null) {
                this.owner.errorListener.onPageResult(false, errorObject);
            }
        }

        /**
         * Opens the URL with ACTION_VIEW. It returns true when no activity context exists, even
         * though nothing is launched, and false only when no installed app can handle the intent.
         */
        private boolean startExternalActivity(String extraUrl) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(extraUrl));
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().startActivity(intent);
                }
                return true;
            } catch (ActivityNotFoundException anf) {
                KonyApplication.getLogger().log(0, "KonyWeb", "" + anf.getMessage());
                KonyApplication.getLogger().log(0, "KonyWeb", "Activity not found to handle " + extraUrl);
            }
            return false;
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view,
                String url) {
            KonyApplication.getLogger().log(0, "KonyWeb", "shouldOverrideUrlLoading " + url);
            String fileName = null;

            // A URL that java.net.URI cannot parse leaves fileName null, so the video extension
            // check is skipped.
            try {
                URI uri = new URI(url);
                fileName = uri.getPath();
                KonyApplication.getLogger().log(0, "KonyWeb", "URL Path " + fileName);
            } catch (URISyntaxException use) {
                KonyApplication.getLogger().log(0, "KonyWeb", use.toString());
            }

            if (url.equals("about:blank")) {
                return true;
            }

            if (url.startsWith("geo:0,0?q=") ||
                    url.startsWith("market")) {
                return startExternalActivity(url);
            }

            if (fileName != null &&
                    (fileName.endsWith("mp4") ||
                            fileName.endsWith("3gp"))) {
                return startExternalActivity(url);
            }

            if (url.startsWith("tel:")) {
                if(owner.telEnabled) {
                    return startExternalActivity(url);
                } else {
                    return false;
                }
            }
            // For example, "mailto:a@b?subject=hi" sends EXTRA_EMAIL {"a@b"} and EXTRA_SUBJECT
            // "hi"; cc and bcc each become a one-element array when present.
            if (url.startsWith("mailto:")) {
                MailTo mailTo = MailTo.parse(url);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String mailAddress = mailTo.getTo();
                if (mailAddress != null) {
                    intent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] {
                                    mailAddress});
                }
                String subject = mailTo.getSubject();
                if (subject != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                }

                String cc = mailTo.getCc();
                if (cc != null) {
                    intent.putExtra(Intent.EXTRA_CC, new String[] {
                            cc});
                }

                String body = mailTo.getBody();
                if (body != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                }
                String bcc = (String) mailTo.getHeaders().get("bcc");
                if (bcc != null) {
                    intent.putExtra(Intent.EXTRA_BCC, new String[] {
                            bcc});
                }
                if (KonyMain.getActContext() != null) {
                    KonyMain.getActContext().startActivity(intent);
                }
                return true;
            } else {
                // URLs with "KonyCall" or "khparams" go to the listener when there is one; without
                // one, they fall through to the default handling at the end.
                if (url.contains("KonyCall") || url.contains("khparams")) {
                    if(null != owner.urlListener) {
                        return this.owner.urlListener.shouldOverride(url);
                    }
                } else if(null != owner.urlListener) {
                        return this.owner.urlListener.shouldOverride(url);
                    }
                else if (!url.startsWith("http")
                        && !url.startsWith("javascript")
                        && !url.startsWith("inline")
                        && !url.startsWith("file:///")) {
                    return startExternalActivity(url);
                } else {

                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Every history change, including one within the same page, refreshes the back and forward
         * state.
         */
        @Override
        public final void doUpdateVisitedHistory(WebView view,
                String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (this.owner.navigationState != null) {
                this.owner.navigationState.updateState(BrowserWidget.CAN_GO_FORWARD,
                        this.owner.canGoForward());
                this.owner.navigationState.updateState(BrowserWidget.CAN_GO_BACK,
                        this.owner.canGoBack());
            }
        }

        /**
         * The handler is kept, and the listener is asked to answer later through handleHttpAuth.
         * Without a listener, the default handling cancels the request.
         */
        @Override
        public final void onReceivedHttpAuthRequest(WebView view,
                final HttpAuthHandler handler, String host, String realm) {
            httpAuthHandler = handler;
            if (httpAuthListener != null) {
                httpAuthListener.onAuthRequest(1);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }
    }

    interface SafeBrowsingListener {
        void onSafeBrowsingHit(String url, int threatType);
    }

    /**
     * Applies to this view's settings only.
     */
    public final void setSafeBrowsingEnabled(boolean enabled) {
        getSettings().setSafeBrowsingEnabled(enabled);
    }

    /**
     * Returns null below API 27 or when the platform returns no URL.
     */
    public static String getSafeBrowsingPolicyUrl() {
        if (Build.VERSION.SDK_INT >= 27) {
            Uri uri = WebView.getSafeBrowsingPrivacyPolicyUrl();
            if (uri != null) {
                return uri.toString();
            }
        }
        return null;
    }

    /**
     * Every response queued for the URL gets the same action, and option is each call's reporting
     * flag. The entry is then removed, even for an action outside 0 to 2, which answers none of
     * them. Below API 27, or with nothing queued, nothing happens.
     */
    public final void respondToSafeBrowsing(String url, int action, boolean option) {
        if (Build.VERSION.SDK_INT >= 27) {
            synchronized (safeBrowsingResponses) {
                ArrayList<SafeBrowsingResponse> responses = safeBrowsingResponses.get(url);
                if (responses != null && responses.size() > 0) {
                    Iterator<SafeBrowsingResponse> iter = responses.iterator();
                    while (iter.hasNext()) {
                        SafeBrowsingResponse response = iter.next();
                        if (action == SB_INTERSTITIAL) {
                            response.showInterstitial(option);
                        } else if (action == SB_PROCEED) {
                            response.proceed(option);
                        } else if (action == SB_BACK_TO_SAFETY) {
                            response.backToSafety(option);
                        }
                    }
                    safeBrowsingResponses.remove(url);
                }
            }
        }
    }

    /**
     * Synchronized on this view, so it takes the same lock that onSafeBrowsingHit holds while it
     * reads the listener.
     */
    public synchronized final void setSafeBrowsingListener(SafeBrowsingListener listener) {
        safeBrowsingListener = listener;
    }

    /**
     * The allowlist is set for all WebViews through the static platform call. Below API 27 nothing
     * is set and the callback is never invoked.
     */
    public static void whitelistSafeBrowsingDomains(Vector domains, final SettingListener callback) {
        if (Build.VERSION.SDK_INT >= 27) {
            setSafeBrowsingWhitelist(domains, new ReorderHandler(callback));
        }
    }

    /**
     * Starts the platform's safe browsing with the application context. Below API 27 the call does
     * nothing, and the callback is never invoked.
     */
    public static void initSafeBrowsing(final FlagListener callback) {
        if (Build.VERSION.SDK_INT >= 27) {
            startSafeBrowsing(KonyMain.getAppContext(),
                    new CollectionLayoutManager(callback));
        }
    }

    @Override
    public final String getLabel() {
        return "KonyWeb";
    }

}
