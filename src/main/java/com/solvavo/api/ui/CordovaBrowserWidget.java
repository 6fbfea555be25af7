/*
 * Backs a script-controlled web-view widget. Its properties live in the inherited Lua table, and
 * the native view is built lazily from them. The constructors copy script tables (request config,
 * callbacks, layout, metadata) into that table. While the widget is in backup state, getWidget
 * creates the web view, applies each stored property that has a handler, and then switches to
 * restore state. After that, setTable stores a value and hands it to onPropertyChanged, and
 * updateWidgetProperty pushes single keys to the live view. cleanup drops the view and returns to
 * backup, so the next getWidget rebuilds it. Inner classes intercept URL requests and run scripts
 * on the main thread, either blocking the caller or calling back later.
 */
package com.solvavo.api.ui;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The CordovaBrowser widget.
 * Provides an interface in Lua that will allow
 * Lua scripts to control a browser widget.
 * 
 */
public final class CordovaBrowserWidget extends LuaWidget {
	
    /**
     * Log tag used by the navigation and URL-handler log calls below.
     */
    private static String TAG = "LuaCordovaWeb";
    
    /**
     * Native view; null until getWidget builds it in backup state, and set back to null by
     * cleanup.
     */
    KonyCordovaWeb webView = null;
	
    // the key for browser property 'url'
    private static String urlKey = "url";
    
    // the key for property 'method'
    private static String methodKey = "method";
    
    // the key for property 'data'
    private static String dataKey = "data";
    
    // the key for browser property to display a html string
    private static String htmlStringKey = "htmlString";
    
    // the key for browser property to call on State Change
    public static String onSuccessKey = "onSuccess";
    
    // the key for browser property to call on browser error
    public static String onFailureKey = "onFailure";
    
    // value of method property for POST method.
    private static String postMethod = "post";
    
    // the key for property handle URL Request
    private static String handleRequestKey = "handleRequest";
    
    /**
     * Key for the script function that receives loading progress; it only takes effect when the
     * stored value is a Function.
     */
    private static String onProgressChangedKey = "onProgressChanged";
    
    /**
     * Progress function captured from the onProgressChanged property at build time or on update;
     * cleared by cleanup.
     */
    Object progressFunction;
    
    // alternate key for property handle URL Request
    private static String handleRequestAltKey = "handleRequest";
    
    // the key for enable zoom in browser
    private static String enableZoomKey = "enableZoom";
    
    // the key for telephone number detection policy in browser
    private static String detectTelNumberKey = "detectTelNumber";
    
    // the key for request url config table in browser
    private static String requestUrlConfigKey = "requestURLConfig";
    
    // key for URL in request url config table
    private static String urlConfigKey = "URL";
    
    // key for request method 
    private static String requestMethodKey = "requestMethod";
    
    // key for ENABLE OVERVIEW MODE
    private static String enableOverviewModeKey = "enableOverviewMode";
    
    // key for clearCanvasBeforeLoading
    private static String clearCanvasBeforeLoadingKey = "clearCanvasBeforeLoading";
    
    // key for request data
    private static String requestDataKey = "requestData";
    
    /**
     * Key for a boolean that, with no container height set, lets the view take the full parent
     * height (see isScreenLevelHeight).
     */
    private static String screenLevelWidgetKey = "screenLevelWidget";
    
    /**
     * Key for a number that is truncated to int and passed to the web view's constructor.
     */
    private static String shellTypeKey = "shellType";
    //Flag about the current widget is of screen level height type or not.
    private boolean screenLevelWidget;
        
    /**
     * Key for a boolean passed to setCacheEnabled at build time and on update.
     */
    private static String enableCacheKey = "enableCache";
    
    // the key for enabling/disabling the JS interface of a webview
    private static String enableJsInterfaceKey = "enableJsInterface";
    
    // the key for enabling/disabling the native communication of a webview
    private static String enableNativeCommunicationKey = "enableNativeCommunication";
    
 // the key for enabling/disabling JavaScript in webview
    private static String enableJavaScriptKey= "enableJavaScript";
    
    //Key for SETTINGS
    private static String settingsKey = "settings";
    
    //user agent key
    private static String userAgentKey = "userAgent";
    
    // key for the forward navigation state
    private static String canGoForwardKey = "canGoForward";
    // key for the backward navigation state
    private static String canGoBackwardKey = "canGoBackward";
    
    /**
     * Keys read from the optional metadata table of loadHtml; when one is absent or not a string,
     * the defaults there are text/html, UTF-8 and a null base URL.
     */
    private static String mimeTypeKey = "mimeType";
    private static String encodingKey = "encoding";
    private static String baseUrlKey = "baseURL";
    

	//the key for showing a progress indicator while loading
	private static String showProgressIndicatorKey = "showProgressIndicator";
	/**
	 * Defaults to true and is replaced only when the stored value converts to a boolean.
	 */
	boolean showProgressIndicator = true;
	
	//the key for enable/disable play video in full-screen mode
	private static String playVideoInFullScreenKey = "playVideoInFullScreen";
    
    // the shell type passed to the web view
    private int shellType = 0;
    
	
	/**
	 * Safe-browsing switch; only the second constructor and setTable store it, and getWidget
	 * applies it through setSafeBrowsingEnabled2.
	 */
	private static String enableSafeBrowsingKey = "enableSafeBrowsing";
	/**
	 * Public key for the safe-browsing callback; a Function here makes getWidget or an update
	 * register the failure listener.
	 */
	public static String onSafeBrowsingHitKey = "onSafeBrowsingHit";
	
	/**
	 * Key for a number, truncated to int and passed to setMixedContentMode2.
	 */
	private static String mixedContentModeKey = "mixedContentMode";
	
	/**
	 * Key for a boolean passed to setFocusableInTouchMode2 after CommonUtil.toBoolean accepts it.
	 */
	private static String enableFocusInTouchModeKey = "enableFocusInTouchMode";
	
	/**
	 * Zoom density is read as a Double and truncated to int; the wide-viewport flag is read as a
	 * Boolean.
	 */
	private static String zoomDensityKey = "zoomDensity";
	private static String useWideViewportKey = "useWideViewport";
    
    /**
     * Listener that forwards safe-browsing hits; null means none is registered on the view.
     */
    private KonyCordovaWeb.SafeBrowsingListener failureListener;
    
	/**
	 * Creates and registers the listener only once, so repeated calls keep the first instance; it
	 * dereferences webView, so it is only called once the view exists.
	 */
	private void ensureFailureListener() {
		if (failureListener == null) {
			KonyCordovaWeb.SafeBrowsingListener myFailureListener = new FailureListener(this);
			failureListener = myFailureListener;
			webView.setSafeBrowsingListener(myFailureListener);
		}
	}
	
    // optional page state listener, carried over to clones
    private KonyCordovaWeb.PageStateListener pageListener = null;
    
    // callback for success and error of page loading
    private KonyCordovaWeb.PageStateListener pageCallback = new PageCallback(this);
    
    // callback for loading progress
    private KonyCordovaWeb.ProgressListener progressCallback = new ProgressCallback(this);
    
    /**
     * Records the last value given to setVisibility.
     */
    private boolean visible = true; // to keep track of the visibility property before activate

    // private boolean flag for necessity of Javascript interface
    private boolean jsInterfaceEnabled = false;

    // to hold the URL currently loaded in the cordovaweb
    private String currentUrl = null;
    
    /**
     * Constructor
     * @param props - widget properties to initialize the CordovaWeb with
     */
    public CordovaBrowserWidget (LuaTable props) {
        // Passes the props together with the browser attribute set to the parent constructor; the
        // lookups below read this widget's own table.
        super(props, WidgetFactory.getBrowserAttributes());
        
        // requestURLConfig is expanded into the flat url, method and data keys, because getWidget
        // only reads the flat keys.
        Object urlProps  = super.getTable(CordovaBrowserWidget.requestUrlConfigKey);
       
        if(urlProps != LuaNil.nil){
        	
        	super.setTable(CordovaBrowserWidget.requestUrlConfigKey, urlProps);
        	
        // From here the code assumes the stored config is a LuaTable; each of its three entries is
        // copied only when present.
        LuaTable urlConfig = (LuaTable)(urlProps);
       
        Object url = urlConfig.getTable(CordovaBrowserWidget.urlConfigKey);
        
        if((url != null) && (url != LuaNil.nil)){
        	// The URL entry is cast to String, so a non-string value fails here.
        	super.setTable(CordovaBrowserWidget.urlKey,(String)(url));
        }
        
        Object reqMethod = urlConfig.getTable(CordovaBrowserWidget.requestMethodKey);
        if((reqMethod != null) && (reqMethod != LuaNil.nil)){
        	super.setTable(CordovaBrowserWidget.methodKey,reqMethod);
        }
        
        Object data = urlConfig .getTable(CordovaBrowserWidget.requestDataKey);
        
        if((data != null) && (data != LuaNil.nil)){
        	super.setTable(CordovaBrowserWidget.dataKey,(LuaTable) data);
        }
        }
        
        // A fresh settings table with JavaScript enabled is installed first, and loadSettings then
        // merges any caller settings on top of it, so an explicit false still wins.
        LuaTable sTbl = new LuaTable();
        sTbl.setTable(enableJavaScriptKey, true);
        super.setTable(settingsKey, sTbl);
        
        Object settings = props.getTable(CordovaBrowserWidget.settingsKey);
        
        if (settings != LuaNil.nil) {
        	loadSettings((LuaTable)settings);
        }
    	// Screen-level flag and container height are read back from the table; a height such as
    	// 50.7 is truncated to 50.
    	Object isScreenLevelHeight = super.getTable(CordovaBrowserWidget.screenLevelWidgetKey);
        if (isScreenLevelHeight != LuaNil.nil) {
        	screenLevelWidget = (Boolean)isScreenLevelHeight;
        }
    	Object browserHeight = super.getTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
    	if (browserHeight != LuaNil.nil) {
    		containerHeight = ((Double)browserHeight).intValue();
    	}
    	// The local variable shadows the field, hence the explicit this.shellType.
    	Object shellType = super.getTable(CordovaBrowserWidget.shellTypeKey);
    	if(shellType != LuaNil.nil){
    		this.shellType =  ((Double)shellType).intValue();
    	}
    }
    /**
     * Constructor
     * @param params - widget property table
     * @param lay - 	container layout property table
     * @param metaData - widget metadata table
     */
    public CordovaBrowserWidget(LuaTable params, LuaTable lay, LuaTable metaData) {
        // Initial table capacity is the sum of the three input map sizes, for example 5 + 3 + 2 =
        // 10; params must be non-null because it is read unconditionally just below.
        super(0, (params != null ? params.map.size() : 0) + (lay != null ? lay.map.size() : 0)
                + (metaData != null ? metaData.map.size() : 0), 1f, true);
        
        /* set default properties */
        //set the widget id
        super.setTable(ATTR_WIDGET_ID, params.getTable(ATTR_WIDGET_ID));
        
        // The default settings table (JavaScript on) is in place before init runs and before
        // loadSettings merges params' settings into it.
        LuaTable sTbl = new LuaTable();
        sTbl.setTable(enableJavaScriptKey, true);
        super.setTable(settingsKey, sTbl);
           
        super.init(params, lay, metaData);
        
        // This constructor always starts with clearing the canvas before each load turned on.
        super.setTable(clearCanvasBeforeLoadingKey , true);
        
        
        // Each optional property below is copied only when present, so absent keys keep the
        // parent's defaults.
        Object vis = params.getTable(ATTR_WIDGET_ISVISIBLE);
        if (vis != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, vis);
        }
        Object settings = params.getTable(CordovaBrowserWidget.settingsKey);
        
        if (settings != LuaNil.nil) {
        	loadSettings((LuaTable)settings);
        }
        
        // Same expansion of requestURLConfig into url, method and data as in the first
        // constructor.
        Object urlProps  = params.getTable(CordovaBrowserWidget.requestUrlConfigKey);
        
        if(urlProps != LuaNil.nil){
        	
        	super.setTable(CordovaBrowserWidget.requestUrlConfigKey, urlProps);
        
        LuaTable urlConfig = (LuaTable)(urlProps);
       
        Object url = urlConfig.getTable(CordovaBrowserWidget.urlConfigKey);
        
		if((url != null) && (url != LuaNil.nil)){
			super.setTable(CordovaBrowserWidget.urlKey,(String)(url));
		}
		
		Object reqMethod = urlConfig.getTable(CordovaBrowserWidget.requestMethodKey);
		if((reqMethod != null) && (reqMethod != LuaNil.nil)){
			super.setTable(CordovaBrowserWidget.methodKey, reqMethod);
		}
        
        Object data = urlConfig.getTable(CordovaBrowserWidget.requestDataKey);
        if((data != null) && (data != LuaNil.nil)){
        	super.setTable(CordovaBrowserWidget.dataKey,(LuaTable) data);
        }
        }
        // Either of these callbacks makes getWidget install the page-state callback.
        Object successFun = params.getTable(CordovaBrowserWidget.onSuccessKey);
        if(successFun != LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.onSuccessKey, successFun);
        }
        
        Object errorFun = params.getTable(CordovaBrowserWidget.onFailureKey);
        if(errorFun != LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.onFailureKey,errorFun);
        }
        
        Object htmlString = params.getTable(CordovaBrowserWidget.htmlStringKey);
        if(htmlString != LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.htmlStringKey, htmlString);
        }

        // The screen-level flag is kept both in the table and in the field used by
        // isScreenLevelHeight.
        Object isScreenLevelHeight = params.getTable(CordovaBrowserWidget.screenLevelWidgetKey);
        
        if(isScreenLevelHeight !=  LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.screenLevelWidgetKey, isScreenLevelHeight);
        	screenLevelWidget = (Boolean)isScreenLevelHeight;
        }
        
        // Zoom, telephone-number detection, JS interface and native-communication flags are stored
        // as given; getWidget converts them when it builds the view.
        Object enableZoom = params.getTable(CordovaBrowserWidget.enableZoomKey);
        if (enableZoom != LuaNil.nil) {
            super.setTable(CordovaBrowserWidget.enableZoomKey, enableZoom);
        }
        
        Object detectTelPolicy = params.getTable(CordovaBrowserWidget.detectTelNumberKey);
        if(detectTelPolicy != LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.detectTelNumberKey, detectTelPolicy);
        }
        
        Object enableJsInterface = params.getTable(CordovaBrowserWidget.enableJsInterfaceKey);
        if(enableJsInterface != LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.enableJsInterfaceKey, enableJsInterface);
        }
        
        Object enableNativeCommunication = params.getTable(CordovaBrowserWidget.enableNativeCommunicationKey);
        if(enableNativeCommunication != LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.enableNativeCommunicationKey, enableNativeCommunication);
        }
        
        // Stored whatever its type; getWidget ignores it unless it is a Function.
        Object progressFunc = params.getTable(CordovaBrowserWidget.onProgressChangedKey);
        if(progressFunc != LuaNil.nil){
        	super.setTable(CordovaBrowserWidget.onProgressChangedKey, progressFunc);
        }
        
        // Stored as given; conversion happens in getWidget through CommonUtil.toBoolean.
        Object enableFocus = params.getTable(enableFocusInTouchModeKey);
        if(enableFocus != LuaNil.nil){
        	super.setTable(enableFocusInTouchModeKey, enableFocus);
        }
        
        /* layout properties */
        if (lay != null) {
            // Layout values are copied only when a layout table is supplied.
            Object boxOrTabWeight = lay.getTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (boxOrTabWeight != LuaNil.nil) {
                super.setTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_WEIGHT, boxOrTabWeight);
            }
            Object margin = lay.getTable(CordovaBrowserWidget.ATTR_WIDGET_MARGIN);
            if (margin != LuaNil.nil) {
                super.setTable(CordovaBrowserWidget.ATTR_WIDGET_MARGIN, margin);
            }
            Object pixelLay = lay.getTable(CordovaBrowserWidget.ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (pixelLay != LuaNil.nil) {
                super.setTable(CordovaBrowserWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, pixelLay);
			}
            //REF to figure out the height
            Object margin1 = lay.getTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
            if (margin1 != LuaNil.nil) {
                super.setTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT, margin1);
                containerHeight = ((Double) margin1).intValue();
            }

            // The height reference selects which base updateWebViewHeight uses for the percentage
            // (1 or 2).
            Object margin2 = lay.getTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            if (margin2 != LuaNil.nil) {
                super.setTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE, margin2);
            }
        }
        if (metaData != null) {
            // shellType is read from the metadata table, not from params.
            Object shellType = metaData.getTable(CordovaBrowserWidget.shellTypeKey);
            if (shellType != LuaNil.nil) {
            	this.shellType = ((Double)(metaData.getTable(CordovaBrowserWidget.shellTypeKey))).intValue();
            }
            // Deprecated url, method and data are applied after the requestURLConfig expansion, so
            // when both are present these values overwrite it.
            Object dp = metaData.getTable(CordovaBrowserWidget.ATTR_WIDGET_PROP_DEPRECATED);
            if (dp != LuaNil.nil) {
                LuaTable depTab = (LuaTable) dp;
                Object url = depTab.getTable(CordovaBrowserWidget.urlKey);
                if (url != LuaNil.nil) {
                    super.setTable(CordovaBrowserWidget.urlKey, url);
                }
                Object method = depTab.getTable(CordovaBrowserWidget.methodKey);
                if (method != LuaNil.nil) {
                    super.setTable(CordovaBrowserWidget.methodKey, method);
                }
                Object data = depTab.getTable(CordovaBrowserWidget.dataKey);
                if (data != LuaNil.nil) {
                    super.setTable(CordovaBrowserWidget.dataKey, data);
                }
            }
            
            // Full-screen video, mixed content and the safe-browsing keys come only from metadata
            // in this constructor.
            Object playVideoInFullScreen = metaData.getTable(CordovaBrowserWidget.playVideoInFullScreenKey);
            if(playVideoInFullScreen != LuaNil.nil)
            	super.setTable(CordovaBrowserWidget.playVideoInFullScreenKey, playVideoInFullScreen);
            
            Object mixedContent = metaData.getTable(mixedContentModeKey);
            if(mixedContent != LuaNil.nil)
            	super.setTable(mixedContentModeKey, mixedContent);
            Object safeBrowsingEnable = metaData.getTable(enableSafeBrowsingKey);
			if (safeBrowsingEnable!= LuaNil.nil)
				super.setTable(enableSafeBrowsingKey, safeBrowsingEnable);
			Object safeBrowsingHit = metaData.getTable(onSafeBrowsingHitKey);
			if (safeBrowsingHit != LuaNil.nil)
				super.setTable(onSafeBrowsingHitKey, safeBrowsingHit);
        }
        
    }

    /**
     * Constructor for copy
     * @param src - widget to copy from.
     */
    private CordovaBrowserWidget (CordovaBrowserWidget src) {
        // Shallow copy: new containers, but the stored values (including nested LuaTables) are the
        // same objects as in src.
        super();
        this.list = new Vector(src.list);
        this.map = new Hashtable(src.map);
    }
    
    /**
     * Implementation of Abstract method of LuaWidget
     * Creates the Native view if it is not yet created and returns the view
     * 
     * @return The Cordova Web Native view
     */
    @Override
	public final View getWidget() {
    	
        // Once built, the same view is returned on every call until cleanup clears it.
        if (widgetView != null) {
            return widgetView;
        }

        // Only a widget in backup state builds a new view; every stored property is applied before
        // the state flips to restore below.
        if (widgetState == KONY_WIDGET_BACKUP) {
            webView = new KonyCordovaWeb(KonyMain.getActContext(), shellType);
            
            webView.setDataSource(this);
            
            KonyCordovaWeb cWeb = webView;
            // Only a non-nil stored value reaches setClearOnLoad; otherwise the view keeps its own
            // default.
            Object clearTrue = super.getTable(clearCanvasBeforeLoadingKey);
            
            if(clearTrue != LuaNil.nil){
            	cWeb.setClearOnLoad((Boolean)clearTrue);
            }
            
            boolean urlSet = false;
            Object url = super.getTable(CordovaBrowserWidget.urlKey);
            
            // A URL takes precedence over htmlString; the HTML string is loaded only when no URL
            // is stored.
            if (url != LuaNil.nil) {
            	currentUrl = url.toString();
            	cWeb.setUrl(currentUrl);
            	urlSet = true;
            } else{ //URL is first preffered over htmpString
            	Object htmlStr = super.getTable(htmlStringKey);
            	if(htmlStr != LuaNil.nil){
            		cWeb.loadPage(htmlStr.toString());
            	}
            }
            
            
            // Method and post data matter only for a URL load, so they are skipped for HTML
            // content.
            if(urlSet) {
	            Object method = super.getTable(CordovaBrowserWidget.methodKey);
	            
				// intern() makes the identity comparison with the "post" literal act as string
				// equality; "POST" or "get" leaves the view in its default load mode.
				if (method != LuaNil.nil && ((String) method).intern() == postMethod) {
					cWeb.setLoadMode(KonyCordovaWeb.LOAD_MODE_POST);
				}

				Object reqData = super.getTable(CordovaBrowserWidget.dataKey);
				if (reqData != LuaNil.nil) {
					applyPostData((LuaTable)reqData);
				}
            }
                             
            // Either callback alone installs the shared page callback, which dispatches both
            // success and failure.
            if (super.getTable(CordovaBrowserWidget.onSuccessKey) != LuaNil.nil) {
            	
                cWeb.setPageStateListener(pageCallback);
                
            }
            else if(super.getTable(CordovaBrowserWidget.onFailureKey) != LuaNil.nil){
            	
                cWeb.setPageStateListener(pageCallback);
                
            }
            
            // An inherited page listener is set after the callback and therefore is the last one
            // installed.
            if(pageListener != null){
            	cWeb.setPageStateListener(pageListener);
            }
            
            // Stored visibility is applied to the view and its wrapper through setVisibilityAll.
            Object visProp = super.getTable(ATTR_WIDGET_ISVISIBLE);
            
            if (visProp != LuaNil.nil) {
               
            	boolean isVisible = ((Boolean) visProp).booleanValue();
                cWeb.setVisibilityAll(getViewVisibility(isVisible));
            }
            
            Object handleRequestProp = super.getTable(CordovaBrowserWidget.handleRequestKey);
            if (handleRequestProp != LuaNil.nil) {
            	cWeb.setUrlHandler(new UrlRequestHandler());
            }

            // Non-function values are ignored, so progressFunction stays as it was.
            Object onProgressChanged = super.getTable(CordovaBrowserWidget.onProgressChangedKey);
            if (onProgressChanged != LuaNil.nil) {
            	if(onProgressChanged instanceof Function){
            		progressFunction = (Function) onProgressChanged;
                	cWeb.setProgressListener(progressCallback);
                }
            }

            Object wideViewport = super.getTable(useWideViewportKey);
            if (wideViewport != LuaNil.nil) {
            	cWeb.setUseWideViewPort2((Boolean) wideViewport);
            }

            Object overviewMode = super.getTable(enableOverviewModeKey);
            if (overviewMode != LuaNil.nil) {
            	cWeb.setLoadWithOverviewMode2((Boolean) overviewMode);
            }

            Object zoomDensity = super.getTable(zoomDensityKey);
            if (zoomDensity != LuaNil.nil) {
            	cWeb.setDefaultZoomLevel(((Double) zoomDensity).intValue());
            }

            Object enableZoom = super.getTable(enableZoomKey);
            if (enableZoom != LuaNil.nil) {
            	cWeb.setZoomEnabled((Boolean) enableZoom);
            }

            Object phoneLink = super.getTable(detectTelNumberKey);

            if (phoneLink != LuaNil.nil) {
                cWeb.setTelLinksEnabled(((Boolean) phoneLink));
            }

            // Margins are converted to pixels against the parent widget before being applied.
            Object marginProp = super.getTable(ATTR_WIDGET_MARGIN);
            if (marginProp != LuaNil.nil) {
            	int[] margins = convertMarginsToPixels(marginProp, parentWidget);
            	cWeb.applyMargin(margins);
            }
            // A true screen-level flag clears any fixed layout heights so the view can size to its
            // container.
            Object screenWidgetLevel = super.getTable(CordovaBrowserWidget.screenLevelWidgetKey);
            if(screenWidgetLevel != LuaNil.nil){                     
                screenLevelWidget = (Boolean)screenWidgetLevel;
            	if (screenLevelWidget) {
					cWeb.resetLayoutHeights();
				}
                
            }

            Object cacheEnabled = super.getTable(enableCacheKey);
            if (cacheEnabled != LuaNil.nil) {
                cWeb.setCacheEnabled(((Boolean) cacheEnabled));
            }
            
            Object hInPer = null;
            
            //analyze the height props
            Object heightRef = super.getTable(ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE);
            // The reference is read before the height, because updateWebViewHeight switches on
            // heightReference; for example, reference 1, height 50 and parent height 800 give 400
            // pixels.
            if((heightRef != LuaNil.nil)){
            	hInPer = CommonUtil.convertToType(heightRef, 1);
            	// Type 1 conversion yields a Double; a value that does not convert leaves the
            	// previous reference in place.
            	if(hInPer != null)
            		heightReference = ((Double)hInPer).intValue();
            }
            
            Object heightValue = super.getTable(CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT);
            if((heightValue != LuaNil.nil)){
            	hInPer = CommonUtil.convertToType(heightValue, 1);
            	if(hInPer != null) {
            		containerHeight = ((Double)hInPer).floatValue();
            		updateWebViewHeight();
            	}
            }
            
            Object indicator = super.getTable(showProgressIndicatorKey);
            if(indicator != LuaNil.nil){
            	
            	// Type 0 conversion yields a Boolean here; an unconvertible value leaves the
            	// indicator setting unchanged.
            	Object show = CommonUtil.convertToType(indicator, 0);
            	if(show != null){
            		showProgressIndicator = ((Boolean)show).booleanValue();
                	cWeb.setShowProgressOnLoad(showProgressIndicator);
            	}
            }
            
            Object playVideoInFullscreen = super.getTable(playVideoInFullScreenKey);
            if(playVideoInFullscreen != LuaNil.nil){
            	
            	Object play = CommonUtil.convertToType(playVideoInFullscreen, 0);
            	if(play != null){
                	cWeb.setFullscreenEnabled((Boolean)play);
            	}
            }
            // Settings are pushed to the view first; when no user agent was given, the view's
            // default user agent is written back into the settings table, so
            // getProperty("settings") reports it.
            Object setts = super.getTable(settingsKey);
            if(setts != LuaNil.nil){
            	syncSettings();
            	LuaTable sTbl = (LuaTable)setts;
                if (sTbl.getTable(userAgentKey) == LuaNil.nil) {
                  String userAgent = cWeb.getSettings().getUserAgentString();
                  if (userAgent != null) {
                    LuaTable settings = (LuaTable)super.getTable(settingsKey);
                    settings.setTable(userAgentKey, userAgent);
                  }
              }
            }
        
            // The condition holds on API 17+ when the device is 19+ or the target is 17+. For
            // example: device 17 with target 16 gives false; device 18 with target 17 gives true;
            // device 21 gives true.
            boolean kitkat = (com.solvavo.android.KonyMain.sdkVersion >= 17&&
            		(com.solvavo.android.KonyMain.sdkVersion >= 19 ||
            		 com.solvavo.android.KonyMain.targetSdkVersion >= 17));
            if (kitkat) {
        		// Only devices on API 17 or 18 reach this branch; it forces the eval callback
        		// interface on, which the timed evaluation path of evaluateSync and evaluateAsync
        		// requires there.
        		if (com.solvavo.android.KonyMain.sdkVersion < 19) {
        			jsInterfaceEnabled = true;
        			cWeb.addEvalCallbackInterface();
        		}
            } else {
                // Older devices use the script flag instead; the assignment inside the condition
                // records the flag and adds the interface only when it is true.
                Object enableJsInterface = super.getTable(enableJsInterfaceKey);
                if(enableJsInterface != LuaNil.nil) {
                	Object enableJI = CommonUtil.convertToType(enableJsInterface, 0);
                	if (enableJI != null && (jsInterfaceEnabled = (Boolean)enableJI)) {
                		cWeb.addEvalCallbackInterface();
                	}
                }
            }
            
            // When enabled, a separate interface object is registered under each of two JavaScript
            // names.
            Object enableNativeCommunication = super.getTable(enableNativeCommunicationKey);
            if (enableNativeCommunication != LuaNil.nil) {
            	Object enableNC = CommonUtil.convertToType(enableNativeCommunication, 0);
            	if (enableNC != null && (Boolean)enableNC) {
            		cWeb.addJavascriptInterface(new KonyJsInterfaceToWebview(), "kony");
                    cWeb.addJavascriptInterface(new KonyJsInterfaceToWebview(), "voltmx");

            	}
            }
            
            // toBoolean returns null for values it cannot read as a boolean, and those leave the
            // view's default unchanged.
            Object safeBrowsingEnable = super.getTable(enableSafeBrowsingKey);
			if (safeBrowsingEnable != LuaNil.nil) {
				Object sbEnable = CommonUtil.toBoolean(safeBrowsingEnable);
				if (sbEnable != null) {
					cWeb.setSafeBrowsingEnabled2((Boolean) sbEnable);
				}
			}
			// The safe-browsing listener is only needed when a callback function is stored.
			Object pf = super.getTable(onSafeBrowsingHitKey);
			if (pf instanceof Function) {
				ensureFailureListener();
			}
			
			Object mixedContent = super.getTable(mixedContentModeKey);
			if(mixedContent != LuaNil.nil){
				Object m = CommonUtil.convertToType(mixedContent, 1);
				if(m != null){
					cWeb.setMixedContentMode2(((Double)m).intValue());		
				}
			}
			
			Object enableFocus = super.getTable(enableFocusInTouchModeKey);
			if(enableFocus != LuaNil.nil){
				Object o = CommonUtil.toBoolean(enableFocus);
				if(o != null){
					cWeb.setFocusableInTouchMode2((Boolean)o);
				}
			}
			
			// The state must be restore before setWeight runs, since setWeight only touches the
			// view in restore state.
			widgetState = KONY_WIDGET_RESTORE; 
			
			// weightSet records an earlier setWeight call made before the view existed, so the
			// weight is applied now.
			if(weightSet)
				setWeight();
			
			// Asks the flex-style container to lay out again now that this child has a view.
			if(parentWidget != null && parentWidget instanceof ContainerWidget2){
				ContainerWidget2.requestCurrentLayout();
			}
			
			this.setWidgetEvents();
			
        }
        
        // Under a flex parent the web view itself is the widget view; otherwise it is attached to
        // its wrapper, and the wrapper is returned.
        if(isParentTypeFlex())
        {
            webView.initTouchSlop();
            webView.loadOnce();
            widgetView = webView;
        }
        else
        {
        	webView.attachToParent();
        	widgetView = webView.getWrapper();
        	
        }
        // Automation IDs are attached only when that mode is on.
        if (KonyMain.idForAutomationEnabled) {
            setWidgetID(widgetView);
        }

        return widgetView;
    }
    /**
     * True only when no container height is set (-1) and the screen-level flag is on; any explicit
     * height returns false.
     */
    private boolean isScreenLevelHeight(){
    	if(containerHeight != -1){
    		return false;
    	}else{
    		return screenLevelWidget;
    	}
    	
    }
    /***
     * Method to set the visibility of the WebView
     * @param visibilityFlag : true to show the web view, false to hide it
     */
    @Override
	public final void setVisibility(boolean visibilityFlag) {
    	// The value is always stored, but it reaches the native view only once the widget is in
    	// restore state.
    	super.setTable(ATTR_WIDGET_ISVISIBLE, visibilityFlag);
    	visible = visibilityFlag;
        if (widgetState == KONY_WIDGET_RESTORE) {
        	webView.setVisibilityAll(getViewVisibility(visibilityFlag));
        }
    }
    
    /***
     * Method to load PostData into the WebView
     * @param data: LuaTable containing the data to be loaded.
     * 
     */
	private void applyPostData(LuaTable data) {
		// Turns the list part of data into map entries, then sends the whole map. For example, a
		// list [{"a","1"},{"b","2"}] adds a="1" and b="2" to data's map. Entries with fewer than
		// two items or a null key are skipped. This mutates the caller's table.
		if (webView != null && data != null) {
			if(data.list.size() > 0){
				for(int i=0;i<data.list.size();i++){
					LuaTable tempEntry = null;
					Object obj = data.list.get(i);
					if(obj != null){
						tempEntry = (LuaTable)obj;
						Object key = null;
						Object value = null;
						
						if(tempEntry.list.size() >= 2){
							key = tempEntry.list.get(0);
							value = tempEntry.list.get(1);
							
							if(key != null){
								data.setTable(key, value);
							}//key is not null 
						}//entry contents are accurate
					}//if data is not null
				}//for 
			}//data has contents
			webView.setPostParams(data.map);
		}
	}
	
	    /**
     * Method to load HTML string into the WebView
     * @param html: HTML Stirng containing the content to be loaded.
     * @param metaData: LuaTable containing the MIME type and Encoding.
     * 
     */
    public final void loadHtml(Object html, LuaTable metaData) {        
        // Ignored in backup state and for non-string content.
        if (widgetState == KONY_WIDGET_RESTORE) {
        	if (html != null && (html instanceof String)) {
            	String mimetype = "text/html";
            	String encoding = "UTF-8";
            	String baseUrl = null;
            	
            	if(metaData != null) {
            		Object mime = metaData.getTable(mimeTypeKey);
            		if (mime instanceof String) {
            			mimetype = (String) mime;
            		}
            		Object enc = metaData.getTable(encodingKey);
            		if (enc instanceof String) {
            			encoding = (String) enc;
            		}
            		Object baseUrlString = metaData.getTable(baseUrlKey);
            		if(baseUrlString instanceof String) {
            			baseUrl = (String)baseUrlString;
            		}
            	} 
            	
        		KonyCordovaWeb cWeb = webView;
                String htmlStr = (String) html;
                // A blank page is requested first; the actual content load runs 10 ms later from
                // the view's message queue via WebDataLoader.
                cWeb.loadUrl("about:blank"); 
                
				cWeb.postDelayed(new WebDataLoader(cWeb, baseUrl, htmlStr, mimetype, encoding), 10);
        	}
        }
    }
    
    /**
     * set Table override to handle the specific URL values to Set

     * @param Obj1  Any lua object
     * @param Obj2  Any lua object
     */
    @Override
	public final void setTable(Object Obj1, Object Obj2) {
        
        // Keys must be Strings, otherwise the cast fails; interning lets the branches below
        // compare keys by identity.
        String intKey = ((String)Obj1).intern();
        
        
        // clearCanvasBeforeLoading is stored only when it converts to a boolean.
        if(Obj1.equals(clearCanvasBeforeLoadingKey)){
        	Object isClearCanvas = CommonUtil.toBoolean(Obj2);
        	if(isClearCanvas != null){
        		super.setTable(clearCanvasBeforeLoadingKey, (Boolean) isClearCanvas);
        	}
        }else if(intKey == settingsKey) {
        	if (Obj2 instanceof LuaTable) {
        		loadSettings((LuaTable)Obj2);
        	}
        } else {
        	super.setTable(Obj1, Obj2);
        }
        
        // In restore state the change is forwarded to onPropertyChanged; in backup state only
        // requestURLConfig needs extra work here.
        if(widgetState == KONY_WIDGET_RESTORE) {
        	onPropertyChanged(Obj1, Obj2);
        }
        else{
        
	    	// Before the view exists, the config is only expanded into url, method and data so
	    	// that getWidget picks them up.
	    	if(intKey == requestUrlConfigKey ){
	    		
	    		LuaTable urlConfig = (LuaTable)(Obj2);
	           
	            Object url = urlConfig.getTable(CordovaBrowserWidget.urlConfigKey);
	            
	            if(url != LuaNil.nil){
	            	super.setTable(CordovaBrowserWidget.urlKey,url);
	            }
	            
	            Object reqMethod = urlConfig.getTable(CordovaBrowserWidget.requestMethodKey);
	            if(reqMethod != LuaNil.nil){
	            	super.setTable(CordovaBrowserWidget.methodKey, reqMethod);
	            }	            
	            
	            Object data = urlConfig.getTable(CordovaBrowserWidget.requestDataKey);
	            if(data != LuaNil.nil){
	            	super.setTable(CordovaBrowserWidget.dataKey,(LuaTable) data);
	            }
	            
	            return;
	        	
	    	}
        }
        
    }

    /**
     * applyProperty override to handle the specific URL values to Set
     * @param prop  Any lua property
     * @param value  Any lua property value
     */
    
    @Override
	protected final void updateWidgetProperty(Object prop,Object value){
    	
    	// Nothing is done before the view exists; getWidget applies the stored values later.
    	if(widgetState == KONY_WIDGET_BACKUP){
    		// do nothing.
    	}else{
    	String propKey = ((String)prop).intern();
    	
    	
    	// Uses the already stored boolean, since setTable converted it before storing.
    	if(propKey == CordovaBrowserWidget.clearCanvasBeforeLoadingKey ){
    		Object isClearCanvas = super.getTable(CordovaBrowserWidget.clearCanvasBeforeLoadingKey);
    		if(isClearCanvas != LuaNil.nil)
    			webView.setClearOnLoad((Boolean)isClearCanvas);
    	}else if(propKey == CordovaBrowserWidget.htmlStringKey){
    		// Nil clears the HTML content by passing null.
    		webView.loadPage(value == LuaNil.nil ? null : (String)value);
    	}     	
    	//set post method from get method
    	else if(propKey == CordovaBrowserWidget.methodKey){
    		// Nil maps to null, which never equals "post", so any non-post value switches the view
    		// back to GET.
    		if ((value == LuaNil.nil ? null : ((String) value).intern()) == postMethod) {
				webView.setLoadMode(KonyCordovaWeb.LOAD_MODE_POST);
			} else {
				webView.setLoadMode(KonyCordovaWeb.LOAD_MODE_GET);
			}
    		
    	}else if(propKey == CordovaBrowserWidget.dataKey){
    		applyPostData((LuaTable)value);
    	}else if(propKey == CordovaBrowserWidget.urlKey){
    		// Setting the URL triggers an immediate load.
    		webView.setUrl(value == LuaNil.nil ? null : (String)value);
    		webView.loadCurrentUrl();
    		
    	}else if ((propKey == CordovaBrowserWidget.handleRequestKey) || (propKey == handleRequestAltKey)) {
			super.setTable(CordovaBrowserWidget.handleRequestKey, value);
			webView.setUrlHandler(new UrlRequestHandler());
		} else if (propKey == onProgressChangedKey) {
			if (value != LuaNil.nil) {
				if (value instanceof Function) {
					progressFunction = (Function)value;
					webView.setProgressListener(progressCallback);
				}
			}
		}else if(propKey == CordovaBrowserWidget.requestUrlConfigKey ){
    		
    		LuaTable urlConfig = (LuaTable)(value);
           
            Object url = urlConfig.getTable(CordovaBrowserWidget.urlConfigKey);
            if((url != null) && (url != LuaNil.nil)){
            	super.setTable(CordovaBrowserWidget.urlKey,url);
            	webView.setUrl((String)(url));
            }
            
            Object reqMethod = urlConfig.getTable(CordovaBrowserWidget.requestMethodKey);
            if((reqMethod != null) && (reqMethod != LuaNil.nil)){
            	super.setTable(CordovaBrowserWidget.methodKey, reqMethod);
            	if(((String) reqMethod).intern() == postMethod){
            		webView.setLoadMode(KonyCordovaWeb.LOAD_MODE_POST);
            	}else{
             		webView.setLoadMode(KonyCordovaWeb.LOAD_MODE_GET);
            	}
            }
            
            
            
            Object data = urlConfig.getTable(CordovaBrowserWidget.requestDataKey);
            if((data != null) && (data != LuaNil.nil)){
            	super.setTable(CordovaBrowserWidget.dataKey, (LuaTable)data);
            	applyPostData((LuaTable)data);
            }
            
            webView.loadCurrentUrl();
            
            return;
        	
    	}else if (propKey == CordovaBrowserWidget.enableZoomKey) {
    		webView.setZoomEnabled(((Boolean)value));
    	}
    	else if(propKey == CordovaBrowserWidget.detectTelNumberKey){
    		webView.setTelLinksEnabled(((Boolean)value));
    	}
    	
    	else if (propKey == ATTR_WIDGET_MARGIN) {
	    	int[] margins = convertMarginsToPixels(value, parentWidget);
	    	webView.applyMargin(margins);
	    	webView.requestLayout();
		}else if(propKey == CordovaBrowserWidget.onSuccessKey ||
					propKey == CordovaBrowserWidget.onFailureKey ){			
				webView.setPageStateListener(pageCallback); 
		}else if(propKey == CordovaBrowserWidget.enableCacheKey){
			if((value != null) &&
                (value != LuaNil.nil))
			webView.setCacheEnabled(((Boolean)value));
		}else if(propKey == ATTR_WIDGET_ISVISIBLE){
			if((value != null) && (value != LuaNil.nil)){
	    		boolean isVisible = ((Boolean)value).booleanValue();
				webView.setVisibilityAll(getViewVisibility(isVisible));
			}
		}else if(propKey == CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE){
			Object hInPer = CommonUtil.convertToType(value, 1);
			if((hInPer != null) && (hInPer != LuaNil.nil)){
				heightReference = ((Double)hInPer).intValue();
				updateWebViewHeight();
			}
		}else if(propKey == CordovaBrowserWidget.ATTR_WIDGET_CONTAINER_HEIGHT){
			Object hInPer = CommonUtil.convertToType(value, 1);
			if((hInPer != null) && (hInPer != LuaNil.nil)){
				containerHeight = ((Double)hInPer).floatValue();
				updateWebViewHeight();
			}
		}else if(propKey == useWideViewportKey){
		 	if((value != null) &&
	                (value != LuaNil.nil)){
				webView.setUseWideViewPort2(((Boolean)value));
		 	}
		 }else if(propKey == enableOverviewModeKey){
			 if((value != null) &&
		                (value != LuaNil.nil)){
					webView.setLoadWithOverviewMode2(((Boolean)value));
			 	}
		 }
				else if(propKey == zoomDensityKey){
				if((value != null) &&
		                (value != LuaNil.nil)){
					webView.setDefaultZoomLevel(((Double)value).intValue());
				}
		}else if(propKey == showProgressIndicatorKey){
			Object show = CommonUtil.convertToType(value, 0);
        	if(show != null){
        		showProgressIndicator = ((Boolean)show).booleanValue();
            	webView.setShowProgressOnLoad(showProgressIndicator);
        	}	
		}else if(propKey == playVideoInFullScreenKey){
			Object play = CommonUtil.convertToType(value, 0);
        	if(play != null){
            	webView.setFullscreenEnabled((Boolean)play);
            	
        	}
		}
		else if (propKey == settingsKey) {
			if (value instanceof LuaTable) {
				syncSettings();
			}
		}
		else if (propKey == enableSafeBrowsingKey) {
			Object sbEnable = CommonUtil.toBoolean(value);
			if (sbEnable != null) {
				webView.setSafeBrowsingEnabled2((Boolean) sbEnable);
			}
			
		} else if (propKey == onSafeBrowsingHitKey) {
			if (value instanceof Function) {
				ensureFailureListener();
			} else {
				failureListener = null;
				webView.setSafeBrowsingListener(null);
			}
		} else if(propKey == mixedContentModeKey) {
			Object mixedContent = CommonUtil.convertToType(value, 1);
			if (mixedContent != null) {
				webView.setMixedContentMode2(((Double)mixedContent).intValue());
			}
		}
		else if(propKey == enableFocusInTouchModeKey){
			Object focus = CommonUtil.toBoolean(value);
			if(focus != null){
				webView.setFocusableInTouchMode2((Boolean)focus);
			}
		}
    	else {
			super.updateWidgetProperty(propKey, value);
    	}
		
	}}

    /**
     * Overrides Object's toString()
     * 
     * @return String representation of this object
     */
    @Override
	public final String toString() {
        // Shows the widget ID, or the table's nil value when none is set.
        return "LuaCordovaWeb: " + this.getTable(ATTR_WIDGET_ID);
    }

    /* if a clone of the widget is required, this is the destination */
    @Override
	public final LuaWidget createClone() {
        // The clone shares property values with this widget (shallow copy), carries over the flags
        // and the page listener, and gets its own page and progress callbacks.
        CordovaBrowserWidget clonedBrowser = new CordovaBrowserWidget(this);
        clonedBrowser.copyProperties(this);
        clonedBrowser.screenLevelWidget = screenLevelWidget;
        clonedBrowser.jsInterfaceEnabled = jsInterfaceEnabled;
        
        clonedBrowser.pageListener = pageListener;
    	clonedBrowser.shellType = shellType;
        
        Object visProp = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if ((visProp != null) && (visProp != LuaNil.nil)) {
            // Goes through setVisibility so that the clone's visible field matches as well.
            clonedBrowser.setVisibility(((Boolean) visProp).booleanValue());
        }
        
        // In right-to-left layouts, left/right properties and padding are mirrored on the clone
        // unless they are already swapped.
        if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()){
			clonedBrowser.swapLeftAndRightProperties();
			Object padding = clonedBrowser.getTable(ATTR_WIDGET_PADDING);
			if (padding != LuaNil.nil) {
				padding = swapRTLPaddingValues(padding);
				clonedBrowser.setTable(ATTR_WIDGET_PADDING, padding);
			}
		}
        return clonedBrowser;
    }

    /**
     * Implementation of Abstract method of LuaWidget 
     * Returns the parent for this widget
     */
    @Override
	public final LuaWidget getParent() {
        return parentWidget;
    }

    /**
     * Implementation of Abstract method of LuaWidget
     */
    @Override
	public final void setWeight() {
    	// Weight is a percentage converted to a fraction, for example 50 becomes 0.5; zero or
    	// negative weights are ignored, and before restore state only the flag is recorded.
    	weightSet = true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            Object weightProp = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (weightProp != LuaNil.nil) {
	            float weight = ((Double) weightProp).floatValue();
	
	            if (weight > 0.0f) {
	            	webView.setWeight(weight/100.0f);
	            }
            }
        }
    }

    /**
     * Implementation of Abstract method of LuaWidget
     */
    @Override
	public final void cleanup() {
    	// Navigation flags are reset to false, the listener is detached and the view is reset
    	// before the reference is dropped; backup state makes the next getWidget build a new view.
    	super.cleanup();
    	failureListener = null;
        super.setTable(canGoForwardKey, false);
        super.setTable(canGoBackwardKey, false);
        if (webView != null) {
            webView.setSafeBrowsingListener(null);
        	webView.reset();
        }
        webView = null;
        progressFunction = null;
        widgetState = KONY_WIDGET_BACKUP;/*it is being cleared up*/
    }

	/**
	 * No child widgets; both child lookups return null.
	 */
	@Override
	public final LuaWidget getChildWidget(String id) {
		return null;
    }

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
	    return null;
	}

	/**
	 * Return the widget type of LuaCordovaWeb Widget(CordovaBrowser)
	 * @return
	 */
	@Override
	public final String getType(){
		// Type name reported for this widget.
		return "CordovaBrowser";
	}
	
	/**
	 * Returns whether a back navigation was started; it is false when the view is missing or has
	 * no history.
	 */
	public final boolean goBackIfPossible() {
	    if (webView != null && webView.canGoBack()) {
            KonyApplication.getLogger().log(0,TAG,"WebView.goBack() called");
	        webView.goBack();
	        return true;
	    } else {
	        return false;
	    }
	}

    /**
     * No-op before the view is built.
     */
    public final void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }
    
    /**
     * No-op before the view is built.
     */
    public final void reloadPage(){
    	if (webView != null) {
            webView.reload();
        }
    }

	/**
	 * Focus, enabling and font color have no effect on this widget.
	 */
	@Override
	public final void setFocus() {
	}
	
	/**
	 * Builds a fresh map of property names to script type names on each call.
	 */
	@Override
	public final Hashtable getProperties() {
		Hashtable properties = new Hashtable();
		properties.put(methodKey,"string");
		properties.put(urlKey,"string");
		properties.put(htmlStringKey,"string");
		properties.put(dataKey,"table");
		properties.put(methodKey,"table");
		properties.put(handleRequestKey,"function");
		
		return properties;
	}

	/**
	 * Returns the stored value as is, including the nil sentinel for unset keys.
	 */
	@Override
	public final Object getProperty(String key){
		Object value = super.getTable(key);
		return value;
	}

	@Override
	public final void setEnabled(boolean enabled) {
	}

	@Override
	public final void setFontColor(Object[] color) {
	}

	/**
	 * Always reports 0 regardless of the view's size.
	 */
	@Override
	public final int getWidth() {
		return 0;
	}

	/**
	 * Calls toString on the stored ID value.
	 */
	@Override
	public final String getID() { 
		return this.getTable(ATTR_WIDGET_ID).toString();
	}

	/**
	 * Both getters return the stored flags, which cleanup and resetNavigationState set to false.
	 */
	public final Object getCanGoBackward(){
		return super.getTable(canGoBackwardKey);
	}
	public final Object getCanGoForward(){
		return super.getTable(canGoForwardKey);
	}
	
	/**
	 * Stored flags are cleared at once; the view-side reset runs on the main thread and only when
	 * the view exists.
	 */
	public final void resetNavigationState(){
		updateState(canGoForwardKey, false);
		updateState(canGoBackwardKey, false);
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.runOnMainThread(new ResetNavigationTask(this));
		}
	}

  @Override
  public final void handleOrientationChange(int orientation) {

	// Before the view exists there is nothing to adjust.
	if(widgetState == KONY_WIDGET_BACKUP)
		return;
	  
	// Padding and margins are converted to pixels again from their stored values and reapplied.
	Object paddingProp = super.getTable(ATTR_WIDGET_PADDING);
	if (paddingProp != null && paddingProp != LuaNil.nil) {
		int[] pixelPadding = convertPaddingToPixels(paddingProp, parentWidget);
		webView.applyPadding(pixelPadding);
	}
	
	Object marginProp = super.getTable(ATTR_WIDGET_MARGIN);
	if (marginProp != null && marginProp != LuaNil.nil) {
		int[] pixelMargin = convertMarginsToPixels(marginProp, parentWidget);
		webView.applyMargin(pixelMargin);
	}
	
	
	// Only when a full-screen video setting is stored is the full-screen view resized.
	Object fullScreen = super.getTable(playVideoInFullScreenKey);
	if(fullScreen != null && fullScreen != LuaNil.nil){
		webView.resizeFullscreen();
	}
	
  }

  /**
   * Width and height setters apply a fixed size and re-layout only in restore state.
   */
  @Override
  public final void setWidth(int w) {
        if (widgetState == KONY_WIDGET_RESTORE) {
        	webView.setFixedWidth(w);
        	webView.requestLayout();
        }
  }
  /**
   * Reference 1 takes the percentage of the parent height, or of the screen height while the
   * parent height is still -1; reference 2 uses the content height, for example 1200 at 25 gives
   * 300. A negative height falls back to MATCH_PARENT or WRAP_CONTENT, and any other reference
   * changes nothing.
   */
  @Override
protected final void updateWebViewHeight(){
	  
	  	switch(heightReference){
		case 1:
			if(containerHeight >= 0){
				//height is a percentage value
				if(parentHeight != -1){
					//parent has height settled, use parent height of base
					int height = (int) (parentHeight * containerHeight / 100);
	                  webView.setFixedHeight(height);	
				}else{
					//parent height is yet to be set, so consider screen height as base
					int height = (int) (KonyMain.getActContext().getScreenHeight() * containerHeight / 100);
	                  webView.setFixedHeight(height);	
				}
            }else if(containerHeight < 0 && isScreenLevelHeight()){
            	webView.setFixedHeight(LayoutParams.MATCH_PARENT);
            }else{
            	//height is not set
            	webView.setFixedHeight(LayoutParams.WRAP_CONTENT);
            }
			break;
		case 2:
			if(containerHeight >= 0){
				//height is a percentage value
				  int height = (int) (KonyMain.getActContext().getContentHeight() * containerHeight / 100);
                  webView.setFixedHeight(height);	
            }else if(containerHeight < 0 && isScreenLevelHeight()){
            	webView.setFixedHeight(LayoutParams.MATCH_PARENT);
            }else{
            	//height is not set
            	webView.setFixedHeight(LayoutParams.WRAP_CONTENT);
            }
			break;
		default:
			break;
	  }
  }
  @Override
  public final void setHeight(int h) {
        if (widgetState == KONY_WIDGET_RESTORE) {
        	webView.setFixedHeight(h);
        	webView.requestLayout();
        }
    }
  /**
   * Delegates to the parent without extra handling.
   */
  @Override
  public final void updateState(String key, Object value) {
     super.updateState(key, value);
  }
  
  
  /**
   * Builds a request table with the original URL and its query parameters, and lets the script
   * decide whether the view should handle the URL.
   */
  final class UrlRequestHandler implements KonyCordovaWeb.UrlHandler {
	private CordovaBrowserWidget outerWidget = CordovaBrowserWidget.this;
	
	  @Override
	  public final boolean shouldHandleUrl(String url) {
		  LuaTable requestDTO = new LuaTable(0,5,1.0F,false);
		  // For example, "?a=&b=x%20y" gives a mapped to nil (empty value) and b mapped to "x y".
		  requestDTO.setTable("originalURL", url);
		  // The encoded query is split on & and on the first =, and each part is URL-decoded; a parameter
		  // without = maps to nil, and a pair that fails to decode is logged and skipped.
		  String query = Uri.parse(url).getEncodedQuery();
		  if(query != null) {
			  LuaTable queryParams = new LuaTable();
			  String[] pairs = query.split("&");
			  for(String s:pairs) {
				  String[] param = s.split("=", 2);
				  try {
					  queryParams.setTable(URLDecoder.decode(param[0],"UTF-8"), 
							  	(param.length >1 && param[1].length() > 0)? URLDecoder.decode( param[1],"UTF-8"): LuaNil.nil);
				  } catch(Exception e) {
					  KonyApplication.getLogger().log(2,TAG,Log.getStackTraceString(e));
				}
			  }
			  requestDTO.setTable("queryParams", queryParams);
		  }
	   // With no function stored, the request is not handled here (false); a function's Boolean
	   // first result is returned, and any other result counts as true.
	   Object fun = outerWidget.getTable(CordovaBrowserWidget.handleRequestKey);
       if (fun != LuaNil.nil) {
       	try {
               Object[] result = ((Function) fun).execute(
                       new Object[] { outerWidget, requestDTO });
                if (result != null && result.length > 0 && (result[0]) instanceof Boolean) {
                       return (Boolean)(result[0]);
                }
                return true;
           } catch (Exception e) {
               KonyApplication.getLogger().log(0,TAG,""+e.getMessage());
               if(e instanceof LuaError) { 
            	   throw (LuaError) e;
               }else {
                   throw new LuaError("Error in Browser widget "+"handleRequest callback. " + e.getMessage(), 
                	   605);
               }
           }
       }
       return false;
	  }
	}
  
	/**
	 * Runs a script on the main thread and blocks the calling thread until it finishes; locking
	 * the widget allows only one such evaluation at a time per widget.
	 */
	final class UiThreadEvaluator {
		final CordovaBrowserWidget owner = CordovaBrowserWidget.this;
		
		public BlockingRunnable task;
		public String result;
  		public Object value;
  		
		/**
		 * result is filled in by the evaluation task and read only after awaitFinished returns.
		 */
		public final String evaluateOnUiThread(String script) {
			synchronized(CordovaBrowserWidget.this) {
				EvaluateTask evalTask = new EvaluateTask(this, script);
				task = new BlockingRunnable(evalTask, false);
				
				KonyMain.runOnMainThread(task);
				
				task.awaitFinished();
			}
			
			return result;
		}
	}
  
	/**
	 * Timed variant: the synchronous call waits up to 3500 ms, and as a Runnable it delivers a
	 * pending async callback.
	 */
	final class TimedEvaluator implements Runnable {
		final CordovaBrowserWidget owner = CordovaBrowserWidget.this;
  	      
		public BlockingRunnable task;
		public String result;
  		public Object value;
  		
  		
  		public final String evaluateWithTimeout(String script) {
  			synchronized(CordovaBrowserWidget.this) {
  				task = new BlockingRunnable(new TimedEvaluateTask(this, script), false);
  				KonyMain.runOnMainThread(task);
  				// After 3500 ms the call returns whatever result has been set by then, possibly
  				// null.
  				task.awaitFinishedOrTimeout(3500);
  			}
  			return result;
  		}
  		
  		/**
  		 * Posted by evaluateAsync with a 3500 ms delay; if the callback is still set, it is posted
  		 * with a null name and error, and then cleared so it is not sent again.
  		 */
  		@Override
  		public final void run() {
  			Object c = this.value;
            if (c != null) {
            	postCallbackMessage(CordovaBrowserWidget.this, null, null, c);
            }
            value = null;
  		}
  	
  	} 
	
	/**
	 * Posts message 1 carrying the callback function, with the name and error in the bundle; on
	 * API 29 and later it also marks the soft keyboard to stay open. A nil callback sends nothing.
	 */
	static void postCallbackMessage(CordovaBrowserWidget widget, String funcName, LuaError error, Object callback) {
		if (callback != LuaNil.nil) {
			Message m = Message.obtain();
			m.what = 1;
			m.obj = callback;
			Bundle b = new Bundle(1);
			b.putSerializable("key0", funcName);
			b.putSerializable("key1", error);
			if(Build.VERSION.SDK_INT >= 29){
				b.putSerializable("keepVKBOpen", Boolean.TRUE);
			}
			m.setData(b);
			KonyMain.getMainHandler().sendMessage(m);
		}
	}
	
	/**
	 * Returns null in backup state, and also on API 18 or lower when the JS interface was not
	 * enabled.
	 */
	public final Object evaluateSync(String script) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (KonyMain.sdkVersion > 18) {
				return new UiThreadEvaluator().evaluateOnUiThread(script);
			} else if (jsInterfaceEnabled) {
				return new TimedEvaluator().evaluateWithTimeout(script);
			}
		}
		return null;
	}
	
	/**
	 * The callback is stored on the evaluator; on the timed path the evaluator is also scheduled
	 * to run 3500 ms later.
	 */
	public final void evaluateAsync(String script, Object callback) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			if (KonyMain.sdkVersion > 18) {
				UiThreadEvaluator evaluator = new UiThreadEvaluator();
				evaluator.value = callback;
				
				KonyMain.runOnMainThread(new EvaluateCallTask(evaluator, script));
			} else if (jsInterfaceEnabled) {
				TimedEvaluator evaluator = new TimedEvaluator();
				evaluator.value = callback;
				
				KonyMain.runOnMainThread(new TimedEvaluateCallTask(evaluator, script));
				KonyMain.postDelayed(evaluator, 3500L);
			}
		}
	}
	
	/**
	 * Merges only two settings into the stored table: enableJavaScript when it converts to a
	 * boolean, and a non-empty userAgent string. Other keys are ignored. The stored settings table
	 * must already exist, which both constructors ensure.
	 */
	private void loadSettings(LuaTable sTbl) {
		Object enableJs = sTbl.getTable(enableJavaScriptKey);
		if(enableJs != LuaNil.nil){
			Object enable = CommonUtil.toBoolean(enableJs);
			if(enable != null){
				LuaTable settings = (LuaTable)super.getTable(settingsKey);
				settings.setTable(enableJavaScriptKey, (Boolean)enable);
			}
		}
		Object userAgent = sTbl.getTable(userAgentKey);
		if (userAgent != LuaNil.nil) {
			userAgent = CommonUtil.convertToType(userAgent, 2);
			if (userAgent != null) {
				String aGent = ((String) userAgent);
				if (!aGent.isEmpty()) {
					LuaTable settings = (LuaTable)super.getTable(settingsKey);
					settings.setTable(userAgentKey, aGent);
				}
			}
		}
	}
	
	/**
	 * No-op before the view exists; getWidget syncs the settings when it builds the view.
	 */
	private void syncSettings() {
		if (webView != null) {
			webView.applyLuaProperties((LuaTable)super.getTable(settingsKey));
		}
	}
	/**
	 * Forwards the script's safe-browsing decision for a URL to the view, only in restore state.
	 */
	public final void executeJs(String url, int verdict, boolean proceed) {
		if (widgetState == KONY_WIDGET_RESTORE) {
			webView.onSafeBrowsingDecision(url, verdict, proceed);
		}
	}
}
