/*
 * Hosts a browser widget in a Cordova SystemWebView. The constructor sets up the WebView, a shared
 * Cordova engine and the two nested clients. Callers store a URL, load mode and parameters, then
 * call attachToParent or loadCurrentUrl, which sends a POST body or builds a GET URL. The clients
 * report page start, finish, error, progress and history back through PageStateListener,
 * ProgressListener, the DataSource navigation state and the UrlHandler, and they run fullscreen
 * video and geolocation prompts. Safe-browsing hits are held per URL until onSafeBrowsingDecision
 * answers them, and the view sits inside a LinearLayout wrapper whose params take margins, weight
 * and fixed sizes.
 */
package com.solvavo.api.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyCookieSyncManager;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.hybrid.KonyHybridJSInterface;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.media.DataGridHost;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class KonyCordovaWeb extends SystemWebView implements KonyWebHost,BackgroundAware,
		DataGridHost{

	/**
	 * The activity given to the constructor, used to build the dialog, progress bar and style
	 * lookup of the chrome client.
	 */
	private Context context;
	/**
	 * Holds this view once attachToParent runs. Margins, weight and fixed sizes go into
	 * wrapperParams, while webParams sizes the view inside the wrapper.
	 */
	private LinearLayout wrapper;
	private LinearLayout.LayoutParams wrapperParams;
	private LinearLayout.LayoutParams webParams;

	/**
	 * Added element by element to the arrays passed to applyPadding and applyMargin, in left, top,
	 * right, bottom order. Both are all zero, so those values pass through unchanged.
	 */
	private int[] paddingOffset = { 0, 0, 0, 0 };
	private int[] marginOffset = { 0, 0, 0, 0 };
	private String url;

	/**
	 * Sent as the request body in POST mode, or appended as a query string by loadUrlWithParams in
	 * GET mode.
	 */
	private Hashtable<String, String> postParams;
	/**
	 * setLoadMode compares only against LOAD_MODE_POST, so every other value selects GET.
	 */
	public static int LOAD_MODE_GET = 1;
	public static int LOAD_MODE_POST = 2;
	private int loadMode = LOAD_MODE_GET;
	private PageStateListener pageStateListener;
	private int hybridId = 0;
	private UrlHandler urlHandler;

	private boolean telLinksEnabled = true;
	/**
	 * Set to true by reset.
	 */
	boolean cleared = false;
	/**
	 * Gets CAN_GO_FORWARD and CAN_GO_BACK updates after a page finishes, after a history update
	 * and when setDataSource attaches it.
	 */
	DataSource navigationState = null;
	/**
	 * JS result callbacks registered by evaluateJs, keyed by the decimal string of their
	 * callbackCounter id.
	 */
	private Hashtable<String, BrowserWidget.JsReturnCallback> map = new Hashtable<String, BrowserWidget.JsReturnCallback>();
	private int callbackCounter;
	/**
	 * Read by onPageStarted to decide whether to show the loading screen.
	 */
	private boolean showProgressOnLoad = true;
	private boolean fullscreenEnabled = false;
	/**
	 * fullscreenContainer and customViewCallback are set together in onShowCustomView and cleared
	 * together in onHideCustomView.
	 */
	private FrameLayout fullscreenContainer;
	private View videoProgressView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private String customViewScreenName = "CustomViewScreen";
	/**
	 * When true, loadPage and loadUrlWithParams call clearView before loading.
	 */
	private Boolean clearOnLoad = true;

	/**
	 * Safe-browsing responses waiting for a decision, keyed by request URL. Repeat hits on one URL
	 * collect in one list, and every access synchronizes on the table.
	 */
	private Hashtable<String, ArrayList<SafeBrowsingResponse>> safeBrowsingResponses = new Hashtable<String, ArrayList<SafeBrowsingResponse>>();
	private SafeBrowsingListener safeBrowsingListener;

	/**
	 * Decision codes read by onSafeBrowsingDecision: 0 shows the interstitial, 1 proceeds and 2
	 * goes back to safety.
	 */
	private int SAFE_BROWSING_INTERSTITIAL = 0;
	private int SAFE_BROWSING_PROCEED = 1;
	private int SAFE_BROWSING_BACK_TO_SAFETY = 2;

	/**
	 * Static, so the first constructed instance creates it and every later instance reuses it for
	 * Cordova init.
	 */
	public static CordovaInterface cordovaInterface;

	/**
	 * Makes attachToParent run only once, because a view can be added to only one parent.
	 */
	private boolean attached = false;

	/**
	 * -1 means no fixed height has been set. onInterceptTouchEvent uses its own vertical-scroll
	 * logic once this is 0 or more, or once touchSlopReady is true.
	 */
	private int fixedHeight = -1;
	/**
	 * Makes loadOnce load at most once.
	 */
	private boolean reloaded = false;
	/**
	 * Touch coordinates from ACTION_DOWN, used to measure drag distance on ACTION_MOVE.
	 */
	private float touchStartY;
	private float touchStartX;
	private int touchSlop;
	/**
	 * Lets onPageFinished call requestLayout only for the first finished page until reset sets
	 * this back to false.
	 */
	boolean layoutRequested = false;

	private boolean touchSlopReady = false;

	/**
	 * Creates one SystemWebViewEngine around this view and shares it with the chrome client, the
	 * CordovaWebViewImpl and the web view client. The web view client is installed last, after
	 * Cordova init.
	 */
	KonyCordovaWeb(KonyMain activity, int hybridId) {
		super(activity);
		context = activity;
		this.hybridId = hybridId;

		wrapper = new LinearLayout(context);
		wrapperParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		webParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAllowFileAccess(true);

		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The androidhybrid bridge is added only when the app type is not 1 and a nonzero hybridId
		// was given, so with hybridId 0 no bridge is exposed.
		if (KonyMain.getAppType() != 1 && hybridId != 0) {
			addJavascriptInterface(new KonyHybridJSInterface(hybridId), "androidhybrid");
		}

		CordovaPreferences preferences = new CordovaPreferences();
		SystemWebViewEngine webViewEngine = new SystemWebViewEngine(this, preferences);
		setWebChromeClient(new KonyChromeClient(webViewEngine));

		WebSettings settings = getSettings();
		// DOM storage is switched on through reflection. Any Exception is logged, and construction
		// goes on without it.
		try {
			Method storageEnabledMethod = settings.getClass().getMethod(
					"setDomStorageEnabled", boolean.class);
			storageEnabledMethod.invoke(settings, Boolean.TRUE);
		} catch (Exception e1) {
			KonyApplication.getLogger().log(2, "KonyCordovaWeb",
					Log.getStackTraceString(e1));
		}

		settings = getSettings();
		try {
			// Both reflective calls share one try block, so if setDatabasePath fails,
			// setDatabaseEnabled is skipped as well. The path is the app's private "database"
			// directory.
			String databasePath = context.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath();

			Method databasePathMethod = settings.getClass().getMethod(
					"setDatabasePath", String.class);
			databasePathMethod.invoke(settings, databasePath);

			Method databaseEnabledMethod = settings.getClass().getMethod(
					"setDatabaseEnabled", boolean.class);
			databaseEnabledMethod.invoke(settings, Boolean.TRUE);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyCordovaWeb",
					Log.getStackTraceString(e));
		}

		CookieSyncManager.createInstance(context);
		// Overrides the builtInZoomControls(true) set above, so every new instance starts with
		// zoom off until setZoomEnabled(true) is called.
		setZoomEnabled(false);
		CordovaWebView cordovaWebView = new CordovaWebViewImpl(webViewEngine);
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(KonyMain.getActContext());
		// Only the first instance builds the static interface from the activity context. Later
		// instances pass the existing one to init.
		if (cordovaInterface == null) {
			cordovaInterface = new CordovaInterfaceImpl(KonyMain.getActContext());
		}
		if (cordovaInterface != null) {

			cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
		}
		KonyWebViewClient webViewClient = new KonyWebViewClient(webViewEngine);
		setWebViewClient(webViewClient);

	}



	/**
	 * Maps 0 to always allow, 1 to never allow and 2 to compatibility mode. Other values are
	 * logged and leave the setting as it was. Below API level 21 the call does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void setMixedContentMode2(int mixedContentMode){
		if(KonyMain.sdkVersion < 21){
			return;
		}else
		switch (mixedContentMode) {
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
				KonyApplication.getLogger().log(2,"KonyCordovaWeb",
					"Invalid constant assigned to mixedContentMode property");
		}
	}

	/**
	 * Keeps a reference to the enclosing view. addEvalCallbackInterface exposes it to page
	 * scripts.
	 */
	final class JsBridgeHolder {
		private KonyCordovaWeb owner = KonyCordovaWeb.this;
	}

	/**
	 * Registers the holder under the name evalJsInterfaceCallback, the window object that the
	 * script built by evaluateJs calls.
	 */
	final void addEvalCallbackInterface() {
		JsBridgeHolder holder = new JsBridgeHolder();
		addJavascriptInterface(holder, "evalJsInterfaceCallback");
	}

	/**
	 * Built-in controls and zoom support are always switched together.
	 */
	final void setZoomEnabled(boolean enabled) {
		getSettings().setBuiltInZoomControls(enabled);
		getSettings().setSupportZoom(enabled);
	}

	final void setTelLinksEnabled(boolean enabled) {
		telLinksEnabled = enabled;
	}

	final void setShowProgressOnLoad(boolean show) {
		showProgressOnLoad = show;
	}

	final void setFullscreenEnabled(boolean enabled) {
		fullscreenEnabled = enabled;
	}

	/**
	 * Gets true from onPageFinished and false from onReceivedError.
	 */
	interface PageStateListener {
		void onPageLoadChanged(boolean completed);
	}

	/**
	 * Gets the WebView's 0–100 load progress from KonyChromeClient.onProgressChanged before
	 * Cordova's own handling runs.
	 */
	interface ProgressListener {
		void onProgressChanged2(int progress);
	}

	/**
	 * Cordova's web view client with loading-screen control, listener callbacks, navigation-state
	 * updates and URL routing added. Each override also calls the Cordova superclass.
	 */
	final class KonyWebViewClient extends SystemWebViewClient {

		private KonyCordovaWeb owner = KonyCordovaWeb.this;

		public KonyWebViewClient(SystemWebViewEngine engine) {
			super(engine);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			KonyApplication.getLogger().log(0, "KonyCordovaWeb" , "onLoadResource " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			KonyApplication.getLogger().log(0, "KonyCordovaWeb" , "onPageFinished " + url);
			if (KonyMain.getActContext() != null) {
				KonyMain.getActContext().dismissLoadingScreen();
			}

			if (owner.pageStateListener !=null) {
				owner.pageStateListener.onPageLoadChanged(true);
			}

			super.onPageFinished(view, url);
			
			// Example: after construction or reset, the first finished page calls requestLayout
			// and later pages skip it, until reset clears the flag again.
			if(!owner.layoutRequested) {
				owner.requestLayout();
				owner.layoutRequested = true;
			}
			
			if (owner.navigationState != null) {
				owner.navigationState.updateState(BrowserWidget.CAN_GO_FORWARD, owner.canGoForward());
				owner.navigationState.updateState(BrowserWidget.CAN_GO_BACK, owner.canGoBack());
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			KonyApplication.getLogger().log(0, "KonyCordovaWeb" , "onPageStarted " + url);
			// Shown only when showProgressOnLoad is true. onPageFinished and onSafeBrowsingHit
			// dismiss it.
			if (owner.showProgressOnLoad && KonyMain.getActContext() != null) {
				KonyMain.getActContext().showLoadingScreen();
			}

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			KonyApplication.getLogger().log(0, "KonyCordovaWeb", 
					"Failed to load URL " + failingUrl + "\n\tReason : " + description + "\n\tErrorCode : "	+ errorCode);
			if (owner.pageStateListener !=null) {
				owner.pageStateListener.onPageLoadChanged(false);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.O_MR1)
		@Override
		public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType,
									  SafeBrowsingResponse response) {
			// Dismisses the loading screen first, so the listener or Cordova's default handling
			// starts with no loading overlay up.
			if (KonyMain.getActContext() != null) {
				KonyMain.getActContext().dismissLoadingScreen();
			}
			// Locks the instance, as setSafeBrowsingListener does, so the listener cannot change
			// during the check. With a listener set, the response is stored under the URL and
			// onSafeBrowsingDecision answers it later. With no listener, Cordova's default
			// handling decides.
			synchronized (KonyCordovaWeb.this) {
				if (safeBrowsingListener != null) {
					String url = request.getUrl().toString();
					synchronized (safeBrowsingResponses) {
						ArrayList<SafeBrowsingResponse> responseArrayList = owner.safeBrowsingResponses
								.get(url);
						if (responseArrayList == null) {
							responseArrayList = new ArrayList<>();
							responseArrayList.add(response);
							owner.safeBrowsingResponses.put(url, responseArrayList);
						} else {
							responseArrayList.add(response);
						}
					}
					safeBrowsingListener.onSafeBrowsingHit2(url, threatType);
				} else {
					super.onSafeBrowsingHit(view, request, threatType, response);
				}
			}
		}

		/**
		 * Returns false only when no activity can handle the URL. It returns true when no activity
		 * context exists, even though no intent is started in that case.
		 */
		private boolean openExternalUrl(String url) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				if (KonyMain.getActContext() != null) {
					KonyMain.getActContext().startActivity(intent);
				}
				return true;
			} catch (ActivityNotFoundException e) {
				KonyApplication.getLogger().log(0, "KonyCordovaWeb", "" + e.getMessage());
				KonyApplication.getLogger().log(0, "KonyCordovaWeb", "Activity not found to handle " + url);
				return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			KonyApplication.getLogger().log(0, "KonyCordovaWeb" , "shouldOverrideUrlLoading " + url);
			String path= null;
			// path is only used for the media-extension check. An unparseable URL leaves it null,
			// so that check is skipped.
			try {
				URI uri = new URI(url);
				path = uri.getPath();
				KonyApplication.getLogger().log(0, "KonyCordovaWeb" , "URL Path " + path);
			} catch (URISyntaxException e) {
				KonyApplication.getLogger().log(0, "KonyCordovaWeb" , "" + e);
			}
			// Returning true makes the WebView ignore navigation to about:blank.
			if (url.equals("about:blank")) {
				return true;
			}

			// Map queries starting with geo:0,0?q= and any URL starting with "market" go to
			// another app.
			if (url.startsWith("geo:0,0?q=") || url.startsWith("market")) {
				return openExternalUrl(url);
			}

			if (null!= path && (path.endsWith("mp4") || path.endsWith("3gp"))) {
				return openExternalUrl(url);
			}

			// When tel links are disabled, false lets the WebView try the tel: URL itself instead
			// of opening the dialer.
			if (url.startsWith("tel:")) {
				if (owner.telLinksEnabled) {
					return openExternalUrl(url);
				}
				return false;

			}

			if (url.startsWith("mailto:")) {
				// Turns the mailto URL into a text/plain ACTION_SEND intent. To, subject, cc, body
				// and bcc are each added only when present. To, cc and bcc each go in as a
				// one-element array holding the whole header string.
				MailTo mailTo = MailTo.parse(url);
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				String to = mailTo.getTo();

				if (to != null) {
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
				}

				String subject = mailTo.getSubject();

				if (subject != null) {
					i.putExtra(Intent.EXTRA_SUBJECT, subject);
				}

				String cc = mailTo.getCc();

				if (cc != null) {
					i.putExtra(Intent.EXTRA_CC, new String[] { cc });
				}

				String body = mailTo.getBody();

				if (body != null) {
					i.putExtra(Intent.EXTRA_TEXT, body);
				}

				// MailTo has no bcc getter, so bcc is read from the raw header map.
				String bcc = mailTo.getHeaders().get("bcc");

				if (bcc != null) {
					i.putExtra(Intent.EXTRA_BCC, new String[] { bcc });
				}

				if (KonyMain.getActContext() != null) {
					KonyMain.getActContext().startActivity(i);
				}
				return true;
			}

			// URLs that carry these markers go to the urlHandler. With no handler they get
			// Cordova's default handling and are never opened in another app.
			if (url.contains("KonyCall") || url.contains("khparams")) {
				if (owner.urlHandler != null) { 
					return owner.urlHandler.shouldHandleUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			// When a handler is set it decides every remaining URL, so the scheme checks below run
			// only without one.
			if (owner.urlHandler != null) {
				return owner.urlHandler.shouldHandleUrl(url);
			}

			else
				if (url.startsWith("http") 
						|| url.startsWith("javascript") 
						|| url.startsWith("inline") 
						|| url.startsWith("file:///")) {   
					return super.shouldOverrideUrlLoading(view, url);
				}

			// Any scheme not matched above, for example sms:, is handed to another app.
			return openExternalUrl(url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if (owner.navigationState != null) {
				owner.navigationState.updateState(BrowserWidget.CAN_GO_FORWARD, owner.canGoForward());
				owner.navigationState.updateState(BrowserWidget.CAN_GO_BACK, owner.canGoBack());
			}
		}

	}

	/**
	 * Cordova's chrome client with progress forwarding, database-quota growth, fullscreen custom
	 * views and a geolocation permission dialog added.
	 */
	final class KonyChromeClient extends SystemWebChromeClient {

		private KonyCordovaWeb owner = KonyCordovaWeb.this;

		public KonyChromeClient(SystemWebViewEngine engine) {
			super(engine);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (owner.progressListener !=null) {
				owner.progressListener.onProgressChanged2(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// After Cordova's handling, the quota is raised to the size the database asked for, so
			// storage requests are granted.
			super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
					totalUsedQuota, quotaUpdater);
			quotaUpdater.updateQuota(estimatedSize);
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (owner.videoProgressView == null) {
				owner.videoProgressView = new ProgressBar(owner.context, null,
						android.R.attr.progressBarStyleLarge);
				((ProgressBar) owner.videoProgressView).setIndeterminate(true);
				owner.videoProgressView.setVisibility(View.VISIBLE);
			}
			return owner.videoProgressView;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			if (!owner.fullscreenEnabled) {
				super.onShowCustomView(view, callback);
				return;
			}

			if (view == null || KonyMain.getActivityContext()==null) {
				return;
			}

			// A custom view already showing has its callback told it is hidden before the new one
			// takes its place.
			if (owner.customViewCallback != null) {
				owner.customViewCallback.onCustomViewHidden();
			}

			// While the view is shown, the back key runs locationCallback. onHideCustomView and
			// reset clear the handler by setting it to null.
			KonyMain.getActivityContext().setBackHandler(locationCallback);

			owner.fullscreenContainer = new FrameLayout(owner.context);
			owner.fullscreenContainer.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			owner.fullscreenContainer.setBackgroundColor(Color.BLACK);
			// Being clickable makes the container consume touches, so they do not reach the page
			// beneath it.
			owner.fullscreenContainer.setClickable(true);
			owner.fullscreenContainer.addView(view);
			owner.customViewCallback = callback;

			// Size the container to the full display height
			int heightPixel = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
			// Uses the height in pixels instead of MATCH_PARENT. resizeFullscreen later resets it
			// to the display height at that moment.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightPixel);
			// Adding the container to the window's decor view makes it cover the whole activity.
			// The cast requires the decor view to be a FrameLayout.
			FrameLayout decor = (FrameLayout) KonyMain.getActContext().getWindow().getDecorView();
			decor.addView(owner.fullscreenContainer, params); 
		}

		@Override
		public void onHideCustomView() {
			if (KonyMain.getActivityContext()!=null) {
				KonyMain.getActivityContext().setBackHandler((Function)null);
			}

			if (owner.customViewCallback != null) {

				FrameLayout decor = (FrameLayout) KonyMain.getActContext().getWindow().getDecorView();
				decor.removeView(owner.fullscreenContainer);
				owner.customViewCallback.onCustomViewHidden();
				owner.customViewCallback = null;
				owner.fullscreenContainer = null;

			}

			super.onHideCustomView();
		}

		/**
		 * The last geolocation dialog shown. onGeolocationPermissionsHidePrompt cancels it.
		 */
		private AlertDialog permissionDialog = null;
		/**
		 * Installed as the activity's back handler while a fullscreen custom view is shown.
		 */
		private Function locationCallback = new HideCustomViewFunction(this);

		private final String locationTitle = "Location";
		private final String wantsLocationText = " wants to know your location";
		private final String rememberText = " Remember Preference";
		private final String showLocationText = "Show Location";
		private final String declineText = "Decline";

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);

			if (KonyMain.getActivityContext()==null) {
				return;
			}

			GeolocationPrompt geolocationDialogListener = new GeolocationPrompt(origin, callback);
			int style = 0;
			// From target SDK 22 on, the app's DeviceDefaultDialogAlert style is looked up by
			// name. If it is absent the lookup returns 0, and the plain builder is used.
			if ( KonyMain.targetSdkVersion >= 22) {
				style = context.getResources().getIdentifier("DeviceDefaultDialogAlert", "style",
						context.getPackageName());
			}

			AlertDialog.Builder alert = null;
			if (style != 0) {
				alert = new AlertDialog.Builder(context, style);
			} else {
				alert = new AlertDialog.Builder(context);
			}
			alert.setTitle(locationTitle);
			LinearLayout wrapper = null;

			// The message and checkbox are built only when an activity context exists. Otherwise
			// setView gets null and the dialog shows only its title and buttons.
			if (KonyMain.getActivityContext()!=null) {
				wrapper = new LinearLayout(KonyMain.getActivityContext());
				LinearLayout.LayoutParams wrapperParams = 
						new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				wrapper.setOrientation(LinearLayout.VERTICAL);
				wrapper.setLayoutParams(wrapperParams);

				TextView text = new TextView(context);
				text.setText(origin + wantsLocationText);

				CheckBox cb = new CheckBox(KonyMain.getActivityContext());
				cb.setText(rememberText);
				cb.setOnCheckedChangeListener(geolocationDialogListener);

				wrapper.addView(text);
				wrapper.addView(cb);
			}

			alert.setView(wrapper);
			alert.setPositiveButton(showLocationText, geolocationDialogListener);
			alert.setNegativeButton(declineText, geolocationDialogListener);
			// A single GeolocationPrompt handles both buttons, cancel and the checkbox, so the
			// checkbox state is already known when a button is pressed.
			alert.setOnCancelListener(geolocationDialogListener);
			permissionDialog = alert.create();
			CommonUtil.setFilterTouchesWhenObscured(permissionDialog);
			permissionDialog.show();
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
			if (permissionDialog != null) {
				// cancel() runs the dialog's cancel listener, so the pending request is answered
				// as denied and not remembered.
				permissionDialog.cancel();
				permissionDialog = null;
			}
		}

		/**
		 * Turns the dialog's result into one GeolocationPermissions.Callback call. rememberChoice
		 * follows the checkbox.
		 */
		private final class GeolocationPrompt implements DialogInterface.OnClickListener,
				DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {

			private String origin;
			private GeolocationPermissions.Callback callback;
			private KonyChromeClient chromeClient = KonyChromeClient.this;
			private boolean rememberChoice = false;

			public GeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
				this.origin = origin;
				this.callback = callback;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Any button other than positive denies. The remember flag is passed either way,
				// so a remembered decline is kept too.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					callback.invoke(origin, true, rememberChoice);
				} else {
					callback.invoke(origin, false, rememberChoice);
				}

			}

			@Override
			public void onCancel(DialogInterface dialog) {

				// Cancelling by the back key or by the hide prompt always denies without
				// remembering, whatever the checkbox shows.
				callback.invoke(origin, false, false);
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				rememberChoice = isChecked;
			}

		}

	}

	/**
	 * Returns false when no UrlHandler is set.
	 */
	boolean handleRequest(String url) {
		KonyApplication.getLogger().log(0, "KonyCordovaWeb", "handleRequest " + url);
		if (urlHandler != null) {
			return urlHandler.shouldHandleUrl(url);
		}
		return false;
	}

	/**
	 * Changes the caller's array in place and needs at least four elements. The result is applied
	 * to the wrapper, not to this view.
	 */
	final void applyMargin(int[] margin) {
		for (int i = 0; i < 4; i++) {
			margin[i] += marginOffset[i];
		}
		LayoutUtil.applyMargins( margin, wrapper, wrapperParams);
	}

	/**
	 * Changes the caller's array in place. Padding goes on this view in left, top, right, bottom
	 * order, while margins go on the wrapper.
	 */
	final void applyPadding(int[] padding) {
		for (int i = 0; i < 4; i++) {
			padding[i] += paddingOffset[i];
		}

		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/**
	 * Only stores the URL and pushes cookies for it. Loading happens later in loadCurrentUrl.
	 */
	final void setUrl(String url) {
		this.url = url;
		KonyCookieSyncManager.pushCookies(url);
	}

	/**
	 * Any value other than LOAD_MODE_POST, including 0, selects GET.
	 */
	final void setLoadMode(int mode) {
		if (mode == LOAD_MODE_POST) {
			loadMode = LOAD_MODE_POST;
		}

		else {
			loadMode = LOAD_MODE_GET;
		}
	}

	final void setPostParams(Hashtable params) {
		postParams = params;
	}

	/**
	 * Makes both wrapper and view fill their parent. It also makes touch slop ready, so
	 * onInterceptTouchEvent starts its own handling.
	 */
	final void resetLayoutHeights() {
		wrapperParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		webParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		initTouchSlop();
	}

	final void setClearOnLoad(Boolean clearOnLoad) {
		this.clearOnLoad = clearOnLoad;
	}

	/**
	 * A null page hides the view. Otherwise the load is posted to run 10 ms later through
	 * LoadContentTask, and the view becomes visible at once.
	 */
	final void loadPage(String page) {
		if (page == null) {
			setVisibility(View.INVISIBLE);
		} else {
			if (clearOnLoad) {
				clearView();
			}
			Runnable loadUrl = new LoadContentTask(this, page);
			postDelayed(loadUrl, 10);
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the visibility to both this view and its wrapper.
	 */
	final void setVisibilityAll(int visibility) {
		setVisibility(visibility);
		wrapper.setVisibility(visibility);
	}

	/**
	 * A width of 0 makes the LinearLayout size the wrapper from its weight.
	 */
	final void setWeight(float weight) {
		wrapperParams.width = 0;
		wrapperParams.weight = weight;
	}

	final void setUseWideViewPort2(boolean support) {
		getSettings().setUseWideViewPort(support);
	}

	/**
	 * Has no effect below API level 7.
	 */
	final void setLoadWithOverviewMode2(boolean overview) {
		if (KonyMain.sdkVersion < 7) {
			return;
		}
		getSettings().setLoadWithOverviewMode(overview);
	}

	/**
	 * Maps 0 to FAR, 1 to MEDIUM and 2 to CLOSE. Other values and API levels below 7 leave the
	 * setting unchanged.
	 */
	final void setDefaultZoomLevel(int zoom) {
		if (KonyMain.sdkVersion < 7) {
			return;
		}
		WebSettings settings = getSettings();
		switch (zoom) {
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
				return;
		}
	}

	/**
	 * The first call adds this view to the wrapper and loads the current URL. Later calls return
	 * at once.
	 */
	final void attachToParent() {
		if (attached) {
			return;
		}
		wrapper.setLayoutParams(wrapperParams);
		wrapper.addView(this, webParams);
		loadCurrentUrl();
		attached = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retval = super.onTouchEvent(event);
		requestFocus();
		return retval;
	}

	/**
	 * Builds the body as key=value pairs joined by '&', in Hashtable enumeration order, with
	 * values appended as given. For example {a=1, b=2} becomes "a=1&b=2". At API level 4 or below,
	 * or if the reflective postUrl fails, it falls back to a GET with the pairs in the query
	 * string.
	 */
	private void postUrl() {
		StringBuilder stringBuffer = new StringBuilder();
		if (postParams != null && postParams.size() > 0) {
			Enumeration<?> params = postParams.keys();
			while (params.hasMoreElements()) {
				Object elem = params.nextElement();
				String value = postParams.get(elem).toString();
				stringBuffer.append(elem.toString() + "=" + value);
				if (params.hasMoreElements()) {
					stringBuffer.append("&");
				}

			}
		}

		byte[] dataArray = stringBuffer.toString().getBytes();

		if (KonyMain.sdkVersion > 4) {
			try {
				Method postUrl = getClass().getMethod("postUrl",
						new Class[] { String.class, byte[].class });
				postUrl.invoke(this, url, dataArray);
				return;
			} catch (Exception e) {
				// Ignore
			}
		}
		loadUrlWithParams();

	}

	/**
	 * reloaded is only ever set to true here, so every call after the first returns without
	 * loading.
	 */
	final void loadOnce() {
		if (reloaded) {
			return;
		}
		loadCurrentUrl();
		reloaded = true;
	}

	/**
	 * Sends a POST body in POST mode. Otherwise it builds a GET URL with the parameters.
	 */
	final void loadCurrentUrl() {
		if (loadMode == LOAD_MODE_POST) {
			postUrl();
		} else {
			loadUrlWithParams();
		}
	}

	private void loadUrlWithParams() {
		if (clearOnLoad) {
			clearView();
		}
		if (url != null) {
			StringBuffer paramUrl = new StringBuffer();
			URI uri = null;
			try {
				uri = new URI(url);
			} catch (URISyntaxException e) {
				KonyApplication.getLogger().log(0, "KonyCordovaWeb", 
						"URISyntaxException: " + e.getMessage());
			}
			if (uri != null && uri.getScheme() != null && uri.getHost() != null) {
				paramUrl.append(url);
				if (postParams != null && postParams.size() > 0) {
					paramUrl.append('?');
					Iterator<String> params = postParams.keySet().iterator();
					while (params.hasNext()) {
						String key = params.next();
						paramUrl.append(key + "=");
						paramUrl.append(postParams.get(key));
						if (params.hasNext()) {
							paramUrl.append('&');
						}
					}
				}
			} else {

				if(KonyMain.getAppType() == 3){
					paramUrl.append("file:///" + AppEnvironment.getInstance().getAppDirectory()+"/cordova/www/");
				} else if (!url.startsWith("file:///")) {
					paramUrl.append("file:///android_asset/www/");
				}
				paramUrl.append(url);

			}
			loadUrl(paramUrl.toString());
			setVisibility(View.VISIBLE);
		}
	}

	final View getWrapper() {
		return wrapper;
	}

	final void setPageStateListener(PageStateListener listener) {
		pageStateListener = listener;
	}

	/**
	 * Reads the system touch slop scaled for screen density, and marks it ready for
	 * onInterceptTouchEvent.
	 */
	final void initTouchSlop() {
		touchSlopReady = true;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (fixedHeight < 0 && !touchSlopReady) {
			return super.onInterceptTouchEvent(event);
		}

		float currentY = event.getY();
		float currentX = event.getX();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartY = currentY;
				touchStartX = currentX;
				ViewGroup parent = (ViewGroup) getParent();
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				int yDistance = (int) Math.abs(currentY - touchStartY);
				int xDistance = (int) Math.abs(currentX - touchStartX);
				if (xDistance > yDistance) {
					getParent().requestDisallowInterceptTouchEvent(false);
					return false;
				}
				if (yDistance > touchSlop) {
					return true;
				}
		}
		return super.onInterceptTouchEvent(event);
	}

	private ProgressListener progressListener;

	final void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	/**
	 * Drops pending safe-browsing responses without answering them, removes the listener, and
	 * posts ResetTask to run after the current message on the calling thread's Looper, so it must
	 * run on a Looper thread. Clearing layoutRequested lets the next finished page request layout
	 * again.
	 */
	final void reset() {
		safeBrowsingResponses.clear();
		setSafeBrowsingListener(null);
		cleared = true;
		Handler h = new Handler(Looper.myLooper());
		Runnable task = new ResetTask(this);
		h.postDelayed(task, 0);
		layoutRequested = false;
		progressListener = null;

		if(KonyMain.getActivityContext()!=null){
			KonyMain.getActivityContext().setBackHandler((Function)null);
		}
	}

	interface SafeBrowsingListener {
		void onSafeBrowsingHit2(String url, int threatType);
	}

	@Override
	public final String getLabel() {
		return "KonyCordovaWeb";
	}

	interface UrlHandler {
		boolean shouldHandleUrl(String url);
	}

	final void setUrlHandler(UrlHandler handler) {
		urlHandler = handler;
	}

	/**
	 * Passes straight to the WebView implementation.
	 */
	@Override
	public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
		super.evaluateJavascript(script, resultCallback);
	}

	/**
	 * Sets the fullscreen container's height to the current display height, for example after the
	 * display size changes. It does nothing when no custom view is shown.
	 */
	public final void resizeFullscreen() {
		if (fullscreenEnabled && fullscreenContainer!=null) {
			ViewGroup.LayoutParams params = fullscreenContainer.getLayoutParams();
			int currentHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
			params.height = currentHeight;
			fullscreenContainer.setLayoutParams(params);
		}
	}

	/**
	 * Storing a height of 0 or more also turns on onInterceptTouchEvent's own handling.
	 * LayoutUpdateTask is posted to run after the current UI work.
	 */
	final void setFixedHeight(int height) {
		fixedHeight = height;
		wrapperParams.height = height;
		Runnable resize = new LayoutUpdateTask(this);
		post(resize);
	}

	final void setFixedWidth(int width) {
		wrapperParams.width = width;
	}

	/**
	 * Applies only while an activity context exists, otherwise the request is dropped. The
	 * constructor starts with no cache.
	 */
	@SuppressWarnings("deprecation")
	final void setCacheEnabled(boolean enabled) {
		if (KonyMain.getActivityContext() != null) {
			if (enabled) {
				getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
		}
	}

	/**
	 * The counter is pre-incremented, so the first id is 1. The callback is stored under that id,
	 * and the script evaluates the escaped string and passes the result back to
	 * window.evalJsInterfaceCallback.setReturnValue with the same id.
	 */
	final void evaluateJs(String js, BrowserWidget.JsReturnCallback fn) {
		int currentCount = ++callbackCounter;
		map.put(String.valueOf(currentCount), fn);
		loadUrl("javascript:window.evalJsInterfaceCallback.setReturnValue("
				+ String.valueOf(callbackCounter) + ", eval(\"" + escapeJsString(js) + "\"))");
	}

	/**
	 * Backslashes are doubled first, so the backslashes added for quotes and line breaks are not
	 * doubled again. Example: C:\x becomes C:\\x, and say "hi" becomes say \"hi\".
	 */
	static String escapeJsString(String js) {
		return js.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Pushes the current back/forward state at once, so a new source starts in sync. Passing null
	 * detaches it.
	 */
	@Override
	public final void setDataSource(DataSource dataSource) {
		navigationState = dataSource;
		if (navigationState != null) {
			navigationState.updateState(BrowserWidget.CAN_GO_FORWARD, canGoForward());
			navigationState.updateState(BrowserWidget.CAN_GO_BACK, canGoBack());
		}
	}

	@Override
	public final long getDefaultWidth() {
		// Default size is read from LayoutDefaults under the BrowserWidth and BrowserHeight keys.
		return LayoutDefaults.getDefaultLength("BrowserWidth");
	}

	@Override
	public final long getDefaultHeight() {
		return LayoutDefaults.getDefaultLength("BrowserHeight");
	}

	/**
	 * Absent keys (LuaNil.nil) leave a setting unchanged, and so do values whose conversion
	 * returns null.
	 */
	final void applyLuaProperties(LuaTable prop){
		Object obj = prop.getTable(BrowserWidget.JAVASCRIPT_ENABLED);
		if (obj != LuaNil.nil) {
			obj = CommonUtil.toBoolean(obj);
			if (obj != null) {
				getSettings().setJavaScriptEnabled((Boolean)obj);
			}
		}

		obj = prop.getTable(BrowserWidget.USER_AGENT);
		if (obj != LuaNil.nil) {
			obj = CommonUtil.convertToType(obj,2);
			if (obj != null) {
				getSettings().setUserAgentString(obj.toString());
			}
		}
	}

	final void setFocusableInTouchMode2(Boolean toFocus) {
		setFocusableInTouchMode(toFocus);
	}

	/**
	 * Forwards the flag to WebSettings, a call that needs API level 27.
	 */
	@TargetApi(Build.VERSION_CODES.O_MR1)
	public final void setSafeBrowsingEnabled2(boolean enabled) {
		getSettings().setSafeBrowsingEnabled(enabled);
	}

	/**
	 * Takes the instance lock that onSafeBrowsingHit holds while it reads the listener.
	 */
	public final synchronized void setSafeBrowsingListener(SafeBrowsingListener listener) {

		safeBrowsingListener = listener;
	}

	/**
	 * Every response stored for the URL gets the same decision, then the entry is removed.
	 * Example: two hits on one URL with decision 1 both call proceed(flag). A code other than 0–2
	 * answers none of them, but the entry is still removed, and an unknown URL does nothing.
	 */
	public final void onSafeBrowsingDecision(String url, int decisionType, boolean flag) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			synchronized (safeBrowsingResponses) {
				ArrayList<SafeBrowsingResponse> responseArrayList = safeBrowsingResponses
						.get(url);
				if (responseArrayList != null && responseArrayList.size() > 0) {
					for (SafeBrowsingResponse response : responseArrayList) {
						if (decisionType == SAFE_BROWSING_INTERSTITIAL) {
							response.showInterstitial(flag);
						} else if (decisionType == SAFE_BROWSING_PROCEED) {
							response.proceed(flag);
						} else if (decisionType == SAFE_BROWSING_BACK_TO_SAFETY) {
							response.backToSafety(flag);
						}
					}
					safeBrowsingResponses.remove(url);
				}
			}
		}
	}

}
