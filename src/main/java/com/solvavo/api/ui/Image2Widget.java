/*
 * Binds a scripted image widget's property table to a native ViewRegistry image view that is built
 * only when first needed. Properties are always stored in the inherited table first. While the
 * widget is in the backup state nothing else happens; initNativeView later replays every stored
 * value onto the new view and switches to the restore state, after which each setTable call is
 * forwarded to updateWidgetProperty. The four image sources (src, base64, rawBytes, image) are
 * kept mutually exclusive in the table. When zoom is enabled under a flex parent, the view handed
 * to the parent is a zoom layout that also hosts overlay widgets. cleanup releases the view and
 * returns the widget to the backup state, so the next getWidget call rebuilds it.
 */
package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.media.FlexLayout;
import app.media.FlexLayoutParams;
import app.media.FlexLayout2;
import app.media.KonyImage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

public final class Image2Widget extends com.solvavo.api.ui.LuaWidget
{
    /**
     * Property-table keys. setTable and getTable intern the incoming key and the update code
     * compares it with ==, which matches these fields because they hold string literals, and Java
     * interns string literals.
     */
    private static String ATTR_BASE64 = "base64";
    private static String ATTR_REFERENCE_WIDTH = "referenceWidth";
    private static String ATTR_REFERENCE_HEIGHT = "referenceHeight";
    private static String ATTR_ON_DOWNLOAD_COMPLETE = "onDownloadComplete";
    public static String ATTR_IMAGE_SCALE_MODE = "imageScaleMode";
    private static String ATTR_FOCUS_SRC = "focusSrc";
    private static String ATTR_DISABLE_NETWORK_IMAGE_LRU_CACHE = "disableNetworkImageLruCache";
    private static String ATTR_IMAGE = "image";
    public static String ATTR_IS_IMAGE_ATTACHED = "isImageAttached";
    private static String ATTR_TINT_CONFIG = "tintConfig";
    private static String ATTR_COLOR = "color";
    private static String ATTR_MODE = "mode";
    private static String ATTR_ZOOM_VALUE = "zoomValue";
    private static String ATTR_ZOOM_ENABLED = "zoomEnabled";
    private static String ATTR_DYNAMIC_IMAGE_LOADING = "dynamicImageLoading";
    public static String ATTR_SRC = "src";
    /** Set (true) by the segment on template images that lie inside it. */
    public static String ATTR_IN_SEGMENT = "inSegment";
    
    private static String ATTR_RAW_BYTES = "rawBytes";
    private static String ATTR_IMAGE_WHEN_FAILED = "imageWhenFailed";
    private static String ATTR_IMAGE_WHILE_DOWNLOADING = "imageWhileDownloading";
    
    /**
     * Same object as nativeWidget; null until initNativeView runs and set back to null by cleanup,
     * so it may only be used while widgetState is the restore state.
     */
    ViewRegistry imageView = null;
    /**
     * Only stored here and handed on to clones by createClone; it is never applied to the image
     * view.
     */
    private Object[] fontColors;
    /**
     * Either null (no tint) or an eight-hex-digit colour string, as left by applyTintConfig.
     */
    private String tintColor = null;
    /**
     * Raw mode number from tintConfig; applyTintConfig resets it to 1 and WidgetStyler.getTintMode
     * maps it before it reaches the view.
     */
    private int tintMode;
    /**
     * Taken from the constructor's zoomEnabled and from later zoomEnabled updates. It decides
     * whether getWidget wraps the image in a zoom layout, whether zoom values are applied and
     * whether overlay widgets are accepted.
     */
    private boolean zoomActive = false;
    

    /**
     * Script function for onDownloadComplete; null when none is set. It can stay null while the
     * listener is registered, because dynamicImageLoading registers the listener too.
     */
    Function downloadCallback;

    /**
     * One notifier per widget, bound to this widget; the same instance is registered with the view
     * for download callbacks and for dynamic loading.
     */
    private ViewRegistry.DataChangeListener imageListener = new WidgetDataChangeNotifier(this);

    /**
     * Once set by disableOrientationHandling it is never cleared here, so orientation changes are
     * skipped for the rest of the widget's life.
     */
    private boolean orientationLocked = false;
    
    /**
     * Created on first addOverlayWidgets call; entries are unique by widget ID, compared ignoring
     * case by findOverlayWidget.
     */
    private Vector<LuaWidget> overlayWidgets;
    private boolean childOfModelContainer = false;
    
	/**
     * Constructor for the clone of this widget.
     * 
     * @param source
     *            Image2 widget from which we are cloning.
     */
    private Image2Widget (Image2Widget source)
    {
        // The clone gets new list and map containers holding the same entries as the source, so
        // later puts on either widget do not affect the other, but the values themselves are
        // shared.
        super();
        this.list = new Vector<>(source.list);
        this.map = new Hashtable<>(source.map);
    }

    /**
     * Constructor for Image2 widget.
     * 
     * @param table
     *            telescoped lua table for the widget.
     */
    public Image2Widget (LuaTable table)
    {
        // The base class also receives the drag attributes from WidgetFactory.
        super(table, WidgetFactory.getImageDragAttributes());
    }
    
    public Image2Widget(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf) {
        // Passes the combined entry count of the three configs, counting a null config as zero;
        // for example 5 basic, 3 layout and a null psp config give 8.
        super(0, ((basicConf != null ? basicConf.map.size() : 0 ) + 
                    (layoutConf != null ? layoutConf.map.size() : 0 )
                    + (pspConf != null ? pspConf.map.size() : 0 )), 1.0f, true);
        
        // The configs are stored before init runs. basicConf is read directly below, so unlike the
        // other two it must not be null.
        mBasicConfig = basicConf;
        mLayoutConfig = layoutConf;
        mPspConfig = pspConf;
        
        //The ID is set before the widget is initialized.
        super.setTable(ATTR_WIDGET_ID, mBasicConfig.getTable(ATTR_WIDGET_ID));
        
        super.init(basicConf, layoutConf, pspConf);
        
        // Each block from here copies one key only when the config holds a value, so a key the
        // script did not give keeps whatever init left in the table. These calls go to the base
        // setTable, which bypasses the source exclusion, so src and image can both end up set
        // here.
        Object isVisibleObj = basicConf.getTable(ATTR_WIDGET_ISVISIBLE);
        if(isVisibleObj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, isVisibleObj);
        }
        
        Object imageWhileDownloadingObj = basicConf.getTable(ATTR_IMAGE_WHILE_DOWNLOADING);
        if(imageWhileDownloadingObj != LuaNil.nil) {
            super.setTable(ATTR_IMAGE_WHILE_DOWNLOADING, imageWhileDownloadingObj);
        }
        
        Object imageWhenFailedObj = basicConf.getTable(ATTR_IMAGE_WHEN_FAILED);
        if(imageWhenFailedObj != LuaNil.nil) {
            super.setTable(ATTR_IMAGE_WHEN_FAILED, imageWhenFailedObj);
        }
        
        Object onDownloadCompleteObj = basicConf.getTable(ATTR_ON_DOWNLOAD_COMPLETE);
        if(onDownloadCompleteObj != LuaNil.nil) {
            super.setTable(ATTR_ON_DOWNLOAD_COMPLETE, onDownloadCompleteObj);
        }
        
        Object srcObj = basicConf.getTable(ATTR_SRC);
        if(srcObj != LuaNil.nil) {
            super.setTable(ATTR_SRC, srcObj);
        }
        
        Object imageObj = basicConf.getTable(ATTR_IMAGE);
        if(imageObj != LuaNil.nil) {
            super.setTable(ATTR_IMAGE, imageObj);
        }
        
        Object accessibilityConfigObj = basicConf.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if(accessibilityConfigObj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, accessibilityConfigObj);
        }
        
        Object focusSrcObj = basicConf.getTable(ATTR_FOCUS_SRC);
        if(focusSrcObj != LuaNil.nil) {
            super.setTable(ATTR_FOCUS_SRC, focusSrcObj);
        }
        
        Object highlightOnParentFocusObj = basicConf.getTable("highlightOnParentFocus");
        if(highlightOnParentFocusObj != LuaNil.nil) {
            super.setTable("highlightOnParentFocus", highlightOnParentFocusObj);
        }
        
        Object clipViewObj = basicConf.getTable("clipView");
        if(clipViewObj != LuaNil.nil) {
            super.setTable("clipView", clipViewObj);
        }
        
        Object shadowDepthObj = basicConf.getTable("shadowDepth");
        if(shadowDepthObj != LuaNil.nil) {
            super.setTable("shadowDepth", shadowDepthObj);
        }
        
        Object shadowTypeObj = basicConf.getTable("shadowType");
        if(shadowTypeObj != LuaNil.nil) {
            super.setTable("shadowType", shadowTypeObj);
        }
        
        Object dynamicImageLoadingObj = basicConf.getTable(ATTR_DYNAMIC_IMAGE_LOADING);
        if(dynamicImageLoadingObj != LuaNil.nil) {
            super.setTable(ATTR_DYNAMIC_IMAGE_LOADING, dynamicImageLoadingObj);
        }
        
        Object tintConfigObj = basicConf.getTable(ATTR_TINT_CONFIG);
        if(tintConfigObj != LuaNil.nil) {
            super.setTable(ATTR_TINT_CONFIG, tintConfigObj);
        }
        
        Object blurObj = basicConf.getTable("blur");
        if(blurObj != LuaNil.nil) {
            super.setTable("blur", blurObj);
        }
        
        // The stored value is the raw one, but zoomActive follows the converted Boolean: a null
        // conversion or false clears it, and only true sets it.
        Object zoomEnabledObj = basicConf.getTable(ATTR_ZOOM_ENABLED);
        if(zoomEnabledObj != LuaNil.nil) {
            Object zoomEnabledValue = CommonUtil.convertToType(zoomEnabledObj, 0);
            if(zoomEnabledValue != null && ((Boolean)zoomEnabledValue))
                zoomActive = true;
            else
                zoomActive = false;
            super.setTable(ATTR_ZOOM_ENABLED, zoomEnabledObj);
        }
        
        Object zoomValueObj = basicConf.getTable(ATTR_ZOOM_VALUE);
        if(zoomValueObj != LuaNil.nil) {
            super.setTable(ATTR_ZOOM_VALUE, zoomValueObj);
        }
        
        Object enableValue = basicConf.getTable(ATTR_WIDGET_ENABLE);
        if(enableValue != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, enableValue);
        }

        // The layout config is optional; when present it supplies spacing, weight, reference size,
        // scale mode and alignment.
        if (layoutConf != null)
        {
            Object paddingInPixels = layoutConf.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if(paddingInPixels != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, paddingInPixels);
            }
            
            Object marginInPixels = layoutConf.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if(marginInPixels != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, marginInPixels);
            }
            
            Object paddingObj = layoutConf.getTable(ATTR_WIDGET_PADDING);
            if(paddingObj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, paddingObj);
            }

            Object margin = layoutConf.getTable(ATTR_WIDGET_MARGIN);
            if(margin != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, margin);
            }

            Object weightObj = layoutConf.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if(weightObj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, weightObj);
            }

            Object referenceWidth = layoutConf.getTable(ATTR_REFERENCE_WIDTH);
            if(referenceWidth != LuaNil.nil) {
                super.setTable(ATTR_REFERENCE_WIDTH, referenceWidth);
            }

            Object referenceHeight = layoutConf.getTable(ATTR_REFERENCE_HEIGHT);
            if(referenceHeight != LuaNil.nil) {
                super.setTable(ATTR_REFERENCE_HEIGHT, referenceHeight);
            }
            Object imageScaleModeObj = layoutConf.getTable(ATTR_IMAGE_SCALE_MODE);
            if(imageScaleModeObj != LuaNil.nil) {
                super.setTable(ATTR_IMAGE_SCALE_MODE, imageScaleModeObj);
            }
            Object pivotObj = layoutConf.getTable(ATTR_WIDGET_ALIGNMENT);
            if (pivotObj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, pivotObj);
            }
            
        }
        
        // The platform-specific config contributes only the network image LRU cache flag.
        if (pspConf != null){

            Object disableNetworkImageLRUCacheObj = pspConf.getTable(ATTR_DISABLE_NETWORK_IMAGE_LRU_CACHE);
            if(disableNetworkImageLRUCacheObj != LuaNil.nil) {
                super.setTable(ATTR_DISABLE_NETWORK_IMAGE_LRU_CACHE, disableNetworkImageLRUCacheObj);
            }
        }
        
    }
    
    /**
     * initialize the native view and apply the widgets properties over it.
     */
    private void initNativeView()
    {
        nativeWidget = imageView = new ViewRegistry(KonyMain.getActContext());        
        // Setting the download mode before setting the source
        Object downloadModeObj = super.getTable("downloadmode");
        if (downloadModeObj != LuaNil.nil)
        {
            // Unlike the other numeric keys, which arrive as Double, downloadmode is read as an
            // Integer.
            imageView.setDownloadMode(((Integer) downloadModeObj).intValue());
        }

        // Adding onDownloadComplete callback
        Object onDownloadcomplete = super.getTable(ATTR_ON_DOWNLOAD_COMPLETE);
        // The view reports download events only when a listener is registered, so without a
        // callback the listener is attached only if dynamic loading asks for it below.
        if (onDownloadcomplete != LuaNil.nil)
        {
            downloadCallback = (Function) onDownloadcomplete;
            imageView.setImageListener(imageListener);
        }

        // Seting flag for image attachment
        Object isImageAttached = super.getTable(ATTR_IS_IMAGE_ATTACHED);
        if (isImageAttached != LuaNil.nil)
        {
            imageView.setImageAttached((Boolean) isImageAttached);

        }
        
        // Set flag for image attachment dynamic image loading
        Object dynamicImageLoading = super.getTable(ATTR_DYNAMIC_IMAGE_LOADING);
        if (dynamicImageLoading != LuaNil.nil) {
            imageView.setImageListener(imageListener);
            imageView.dynamicImageLoading  = (Boolean) dynamicImageLoading; 
        }

        // applyImageProperties sets the image source, so it runs only after the download mode,
        // listener and dynamic loading flag are in place on the view.
        applyImageProperties();

        Object HighlightOnParentFocus = super.getTable("highlightOnParentFocus");
        if (HighlightOnParentFocus != LuaNil.nil)
        {
            imageView.setHighlightOnParentFocus(((Boolean) HighlightOnParentFocus).booleanValue());
        }
        
        Object pivotObj = super.getTable(ATTR_WIDGET_ALIGNMENT);
        if(pivotObj != LuaNil.nil) {
            // The alignment arrives as a Double and is truncated, so 5.9 selects case 5. Values 1
            // to 9 each pick a gravity, and any other value gets the same gravity as 5.
            int pivotPos = (int)((Double)pivotObj).doubleValue();
            switch(pivotPos) {
            case 1: {imageView.setGravity(51);}break;
            case 2: {imageView.setGravity(49);}break;
            case 3: {imageView.setGravity(53);}break;
            case 4: {imageView.setGravity(19);}break;
            case 5: {imageView.setGravity(17);}break;
            case 6: {imageView.setGravity(21);}break;
            case 7: {imageView.setGravity(83);}break;
            case 8: {imageView.setGravity(81);}break;
            case 9: {imageView.setGravity(85);}break;
            default: {imageView.setGravity(17);}
            }
        }

        Object imageScaleModeObj =  super.getTable(ATTR_IMAGE_SCALE_MODE);
        if(imageScaleModeObj != LuaNil.nil) {
            // Truncated the same way; applyScaleMode ignores any value other than 1, 2 or 3.
            int imageScaleModeProperty = (int)((Double)imageScaleModeObj).doubleValue();
            applyScaleMode(imageScaleModeProperty);
        }

        Object accessibilityConfig = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        // An accessibility table whose text is null or empty removes any content description
        // rather than setting an empty one.
        if ((accessibilityConfig != LuaNil.nil) && (accessibilityConfig instanceof LuaTable))
        {
            String text = getAccessibilityText((LuaTable) accessibilityConfig);
            if (text != null && text.length() > 0)
            {
                imageView.setContentDescriptionText(text);
            }
            else
            {
                imageView.clearContentDescription();
            }
        }
        
        Object disableNetworkImageLRUCacheObj = super.getTable(ATTR_DISABLE_NETWORK_IMAGE_LRU_CACHE);
        if (disableNetworkImageLRUCacheObj != LuaNil.nil) {
            imageView.setLruCacheDisabled((Boolean) disableNetworkImageLRUCacheObj);
        }
        
        Object tintConfigObj = super.getTable(ATTR_TINT_CONFIG);
        if(tintConfigObj != LuaNil.nil) {
            applyTintConfig(tintConfigObj);
        }
        
        
        Object zoomValueObj = super.getTable(ATTR_ZOOM_VALUE);
        // A zoom value is applied only when zoom is enabled; applyZoom repeats that check for
        // calls coming from property updates.
        if(zoomValueObj != LuaNil.nil && zoomActive)
            applyZoom(zoomValueObj);
        
        // The state switches here, before the badge and weight are replayed, because setBadge and
        // setWeight apply to the view only in the restore state.
        widgetState = KONY_WIDGET_RESTORE;

        Object enableValue = super.getTable(ATTR_WIDGET_ENABLE);
        if(enableValue != LuaNil.nil) {
            setEnabled(((Boolean)enableValue).booleanValue());
        }

        applyBadgeAndWeight();

        Object dragListenerCallbackObj = super.getTable(ATTR_WIDGET_DRAG_EVENT);
        if (dragListenerCallbackObj != LuaNil.nil)
        {
            // The drag callback is driven by the shared drag touch listener, which ends in
            // handleDragEvent.
            dragEventCallback = (Function)dragListenerCallbackObj;
            imageView.setOnTouchListener(dragTouchListener);
        }
        setWidgetEvents();
        // The widget ID is put on the native view only when automation IDs are enabled globally.
        if(KonyMain.idForAutomationEnabled) {
    		setWidgetID(imageView);
    	}
    }

    /**
     * Each call first resets the colour to none and the mode to 1, so a config without a colour or
     * mode falls back to those defaults, and a null argument removes the tint. A colour must be
     * exactly eight hex digits: FF336699 is kept, while 336699 or #FF336699 become null. A mode of
     * 2.7 is truncated to 2 before mapping.
     */
    private void applyTintConfig(Object tintConfigObj) {
        tintColor = null;
        tintMode = 1;
        if(tintConfigObj != null) {
            LuaTable tintConfig = (LuaTable) tintConfigObj;
            Object colorObj = tintConfig.getTable(ATTR_COLOR);
            if(colorObj != LuaNil.nil) {
                colorObj = CommonUtil.convertToType(colorObj, 2);
                if(colorObj != null)
                    tintColor = (String) colorObj;
                
                // only 8 hex digit colours are accepted
                if (tintColor != null && tintColor.length() > 0) {
                    if (!Pattern.compile("^([A-Fa-f0-9]{8})$")
                                    .matcher(tintColor).matches()) {
                        tintColor = null;
                    }
                }
            }
            Object modeObj = tintConfig.getTable(ATTR_MODE);
            if(modeObj != LuaNil.nil) {
                modeObj = CommonUtil.convertToType(modeObj, 1);
                if(modeObj != null)
                    tintMode = ((Double)modeObj).intValue();
            }
        }
            
        imageView.setTint(tintColor, WidgetStyler.getTintMode(tintMode));
        
    }

    @Override
    protected final int getNativeVisibility(boolean visibility)
    {
        // Hidden widgets keep their space (INVISIBLE) when visibilityMode is -1, or when it is 1
        // and a weight was set; otherwise they collapse (GONE). With a weight and mode 1 the
        // result is INVISIBLE; with mode 1 and no weight it is GONE.
        if (visibility)
        {
            return View.VISIBLE;
        }

        if ((weightSet && visibilityMode == 1) || visibilityMode == -1)
        {
            return View.INVISIBLE;
        }
        else
        {
            return View.GONE;
        }
    }
    
    @Override
    public final void handleDragEvent(MotionEvent event)
    {
        // The base handling runs first; after it, only ACTION_DOWN and ACTION_UP are reported, and
        // only when the matching touch callback is registered.
        super.handleDragEvent(event);
        if(onTouchStartCallback != null && event.getAction() == MotionEvent.ACTION_DOWN)
            reportUIEvent("Touch", "onTouchStart");
        else if (onTouchEndCallback != null && event.getAction() == MotionEvent.ACTION_UP)
            reportUIEvent("Touch", "onTouchEnd");
    }
    /**
     * 1 keeps the aspect ratio, 2 fits to the dimensions, 3 crops; other values leave the current
     * scaling unchanged.
     */
    private void applyScaleMode(int imageScaleModeProperty) {
        if (imageScaleModeProperty == 2) {
            imageView.scaleFitToDimensions();
        }
        else if (imageScaleModeProperty == 3) {
            imageView.scaleCrop();
        }
        else if (imageScaleModeProperty == 1) {
            imageView.scaleMaintainAspectRatio();
        }
    }

    @Override
    public final View getWidget()
    {
        // Once a view has been returned it is cached, so later calls skip all layout preparation
        // until widgetView is reset.
        if (widgetView != null){
            return widgetView;
        } 
        if (widgetState == KONY_WIDGET_BACKUP)
        {
            initNativeView();
        }
        // Under a flex parent the reference size is resolved against the flex params before the
        // flex layout is prepared. With zoom on, the parent receives the zoom layout instead of
        // the image view.
        if (isParentTypeFlex()){
            applyReferenceSize();
            imageView.prepareFlexLayout();
            if (!zoomActive)
            	widgetView = imageView;
            else
            {
            	if (widgetView == null)
            	{
            	setFlexLayoutParams();
            	// The widget's own flex params, filled by setFlexLayoutParams, go to the outer
            	// zoom layout, while the image inside is pinned at 0,0 and sized to 100% by 100%
            	// of it.
            	FlexLayoutParams zoomParams = new FlexLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
            			ViewGroup.LayoutParams.WRAP_CONTENT);
            	zoomParams.left = FlexLayout.FlexMath.parseDimension(Double.valueOf(0));
            	zoomParams.top = FlexLayout.FlexMath.parseDimension(Double.valueOf(0));
            	zoomParams.width = FlexLayout.FlexMath.parseDimension("100%");
            	zoomParams.height = FlexLayout.FlexMath.parseDimension("100%");
            	imageView.setZoomLayoutParams(flexParams, zoomParams);
            	ViewGroup zoomLayout = imageView.getZoomLayout();
                // Overlays that were added before the view existed are attached now that the zoom
                // layout is available.
                if (overlayWidgets != null)
                {
                	for(int i=0; i< overlayWidgets.size(); i++)
                	{
                		addOverlayWidget(overlayWidgets.get(i));
                	}
                }
                widgetView = zoomLayout;
            	}
            }
            applyFlexLayout();applyFlexEffects();
        }
        else {
            // In a box layout the parent receives the view's layout view, which need not be the
            // image view itself.
            imageView.prepareBoxLayout();
            widgetView = imageView.getLayoutView();
        }
        

        return widgetView;
    }
    
    // 9221120237041090560L is the bit pattern of a NaN length
    private void applyReferenceSize() {
        // A reference width is used only when the flex width is unset or no flex params exist; an
        // explicit width sends -1 instead. For example, with no flex width and referenceWidth
        // 120.0 the view gets 120, and with a set width it gets -1. Height follows the same rule.
        if (flexParams == null || flexParams.width == 9221120237041090560L){
            Object referenceWidth = super.getTable(ATTR_REFERENCE_WIDTH);
            if(referenceWidth != LuaNil.nil) {
                imageView.setReferenceWidth((int)((Double)referenceWidth).doubleValue());
            }
        }else {
            imageView.setReferenceWidth(-1);
        }

        if (flexParams == null || flexParams.height == 9221120237041090560L){
            Object referenceHeight = super.getTable(ATTR_REFERENCE_HEIGHT);
            if(referenceHeight != LuaNil.nil) {
                imageView.setReferenceHeight((int)((Double)referenceHeight).doubleValue());
            }
        }else{
            imageView.setReferenceHeight(-1);
        }
    }

    /**
     * Builds and prepares the view the same way getWidget does, but returns the bare image view,
     * runs the layout preparation on every call, and neither caches widgetView nor sets up zoom or
     * flex layout.
     */
    public final ViewRegistry getImageView()
    {
        if (widgetState == KONY_WIDGET_BACKUP)
        {
            initNativeView();
        }
        if (isParentTypeFlex()){
            applyReferenceSize();
            imageView.prepareFlexLayout();
        }
        else {
            imageView.prepareBoxLayout();
        }
        return imageView;
    }

    @Override
    public final void setFocus()
    {
        /* ignored until the native view exists */
        if (widgetState == KONY_WIDGET_RESTORE)
        {
            // requestFocus fails in touch mode for a view that is not focusable in touch mode, so
            // the flag is raised only around the request and then lowered again.
            imageView.setFocusableInTouchMode(true);
            imageView.requestFocus();
            imageView.setFocusableInTouchMode(false);
        }
    }

    /**
     * function for setting font color into the widget.
     */
    @Override
    public final void setFontColor(Object mFontColors[])
    {
        this.fontColors = mFontColors;
    }

    /**
     * function for setting visibility
     * 
     * @param value
     *            boolean value for setting visible or not.
     */
    @Override
    public final void setVisibility(boolean value)
    {
        // The value is always stored, so a widget without a view still picks it up when
        // applyImageProperties runs at init.
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(value));
        /* applied to the native view only once it exists */
        if (widgetState == KONY_WIDGET_RESTORE)
        {
            imageView.applyVisibility(visibilityMode, getNativeVisibility(value));
        }
    }
    
    /**
     * Method to set(update) the Image2 widget properties based on the key, and
     * value.
     * 
     * @param key
     *            Image2 Key.
     * @param value
     *            values for updates.
     */
    @Override
    public final void setTable(Object key, Object value)
    {
        // The value is stored before the key is interned and compared, so any String key works.
        // Setting one of the four image sources nils the other three through the base setTable,
        // which fires no updates for them. For example, setting base64 after src leaves only
        // base64 set, and only the base64 branch of updateWidgetProperty runs.
        super.setTable(key, value);
        key = ((String) key).intern();
        if(key == ATTR_SRC) {
            super.setTable(ATTR_BASE64, LuaNil.nil);
            super.setTable(ATTR_RAW_BYTES, LuaNil.nil);
            super.setTable(ATTR_IMAGE, LuaNil.nil);
        }
        else if(key == ATTR_BASE64) {
            super.setTable(ATTR_SRC, LuaNil.nil);
            super.setTable(ATTR_RAW_BYTES, LuaNil.nil);
            super.setTable(ATTR_IMAGE, LuaNil.nil);
        }
        else if(key == ATTR_RAW_BYTES) {
            super.setTable(ATTR_SRC, LuaNil.nil);
            super.setTable(ATTR_BASE64, LuaNil.nil);
            super.setTable(ATTR_IMAGE, LuaNil.nil);
        }
        else if(key == ATTR_IMAGE) {
            super.setTable(ATTR_SRC, LuaNil.nil);
            super.setTable(ATTR_BASE64, LuaNil.nil);
            super.setTable(ATTR_RAW_BYTES, LuaNil.nil);
        }

        // Without a native view the change stays in the table until initNativeView replays it.
        if (widgetState == KONY_WIDGET_RESTORE)
        {
            onPropertyChanged(key, value);
        }
    }



    /**
     * Method to updating the Image2 widget properties based on the key, and
     * value.
     * 
     * @param key
     *            Image2 Key.
     * @param value
     *            values for updates.
     */
    @Override
    protected final void updateWidgetProperty(Object key, Object value)
    {
        // Returning early in the backup state is safe only because every key handled below is read
        // again from the table by initNativeView.
        if (widgetState == KONY_WIDGET_BACKUP)
        {
            return;
        }

        /* Key = Image */
        if (key == ATTR_SRC)
        {
            // A nil src clears the image source; a String is passed on as an image name or URL, a
            // KonyImage's bitmap is set directly, and any other type is ignored.
            if (value == LuaNil.nil)
            {
                imageView.setImageSource(null);
                return;
            }

            
            if(value instanceof String){
                String imageURL = (String) value;
                imageView.setImageSource(imageURL);
                return;
            }else if(value instanceof KonyImage){
                imageView.setImageBitmap(((KonyImage)value).getBitmap());
                return;
            }
            return;
        }
        /* Key = RawBytes */
        else if (key == ATTR_RAW_BYTES)
        {
            // A nil value leaves the current image in place; switching to another source goes
            // through that source's own branch, since the nil is written without firing an update.
            if (value != LuaNil.nil)
            {
                setRawBytes((RawBytes) value);
                return;
            }
            return;
        }
        else if (key == ATTR_BASE64)
        {
            if (value != LuaNil.nil)
            {
                String base64Image = value.toString();
                imageView.setBase64Image(base64Image);
                return;
            }
            return;
        }
        else if(key == ATTR_IMAGE)
        {
            if(value != LuaNil.nil)
            {
                imageView.setImageBitmap(((KonyImage)value).getBitmap());
                return;
            }
            else
            {
                imageView.setImageBitmap(null);
                return;
            }
        }
        else if (key == ATTR_IMAGE_WHEN_FAILED)
        {
            // Null and nil are both ignored, so the earlier placeholder stays on the view.
            if (value != LuaNil.nil && value != null)
            {
                imageView.setImageWhenFailed(value);
                return;
            }
            return;
        }
        /* Key = ImageWhileDownloading */
        else if (key == ATTR_IMAGE_WHILE_DOWNLOADING)
        {
            if (value != LuaNil.nil && value != null)
            {
                imageView.setImageWhileDownloading(value);
                return;
            }
            return;
        }
        else if (key == ATTR_REFERENCE_HEIGHT)
        {
            // Values are truncated, so 99.9 becomes 99. Under a flex parent the final call of this
            // method may override them again through applyReferenceSize.
            if (value == null || value == LuaNil.nil)
            {
                return;
            }

            imageView.setReferenceHeight((int) ((Double) value).doubleValue());
            return;
        }
        else if (key == ATTR_REFERENCE_WIDTH)
        {
            if (value == null || value == LuaNil.nil)
            {
                return;
            }

            imageView.setReferenceWidth((int) ((Double) value).doubleValue());
            return;
        }
        else if (key == ATTR_IMAGE_SCALE_MODE)
        {
            if (value == null || value == LuaNil.nil)
            {
                return;
            }

            int imageScaleModeProperty = (int)((Double)value).doubleValue();
            applyScaleMode(imageScaleModeProperty);
            return;            
        }
        else if (key == ATTR_WIDGET_ISVISIBLE)
        {
            if (value == null || value == LuaNil.nil)
            {
                return;
            }

            boolean bValue = ((Boolean) value).booleanValue();
            imageView.applyVisibility(visibilityMode, getNativeVisibility(bValue));
            return;
        }
        else if (key == ATTR_WIDGET_MARGIN && value != LuaNil.nil)
        {
            imageView.applyMargins(convertMarginsToPixels(value, parentWidget));
            return;
        }
        else if (key == ATTR_WIDGET_PADDING && value != LuaNil.nil)
        {
            imageView.applyPadding(convertPaddingToPixels(value, parentWidget));
            // Under a flex parent a padding change alters the measured size, so a layout pass is
            // requested unless one is already pending.
            if(isParentTypeFlex() && !nativeWidget.isLayoutRequested()){
            	nativeWidget.requestLayout();
            }
            return;
        }
        else if(key == "downloadmode")
        {
            imageView.setDownloadMode(((Integer) value).intValue());
            return;
        }
        else if (key == ATTR_IS_IMAGE_ATTACHED)
        {
            // A nil value resets the attached flag to false instead of leaving the old one.
            if (value == null || value == LuaNil.nil)
            {
                imageView.setImageAttached(false);
                return;
            }

            imageView.setImageAttached((Boolean) value);
            return;
        }
        else if (key == ATTR_WIDGET_ACCESSIBILITY_CONFIG)
        {
            // A value that is not a table, or that yields null or empty text, removes the content
            // description.
            if (value == null || !(value instanceof LuaTable))
            {
                imageView.clearContentDescription();
                return;
            }

            String text = getAccessibilityText((LuaTable) value);
            if (text != null && text.length() > 0)
            {
                imageView.setContentDescriptionText(text);
            }
            else
            {
                imageView.clearContentDescription();
            }
            return;
        }
        else if (key == ATTR_FOCUS_SRC)
        {
            String image = null;
            if (value != null && value != LuaNil.nil)
            {
                image = (String) value;
            }
            imageView.setFocusImage(image);
            return;
        }
        else if (key == "highlightOnParentFocus")
        {
            boolean HighlightOnParentFocus = false;
            if (value != null && value != LuaNil.nil)
            {
                HighlightOnParentFocus = ((Boolean) value).booleanValue();
            }

            imageView.setHighlightOnParentFocus(HighlightOnParentFocus);
            return;
        }
        else if (key == ATTR_ON_DOWNLOAD_COMPLETE)
        {
            // The callback is cleared first, so a nil value both forgets the function and
            // unregisters the listener from the view.
            downloadCallback = null;

            if (value != LuaNil.nil)
            {
                downloadCallback = (Function) value;
            }       
            imageView.setImageListener(value != LuaNil.nil ? imageListener : null);
            return;
        }
        else if (key == ATTR_DISABLE_NETWORK_IMAGE_LRU_CACHE && value != LuaNil.nil) {
            imageView.setLruCacheDisabled((Boolean) value);
            return;
        }
        else if (key == ATTR_DYNAMIC_IMAGE_LOADING) {
            // A nil value turns dynamic loading off; the listener registration is left as it is.
            if (value != LuaNil.nil) {
                imageView.dynamicImageLoading = ((Boolean) value); 
            }
            else {
                imageView.dynamicImageLoading = (false); 
            }
            return;
        }
        else if (key == ATTR_TINT_CONFIG) {
            // A nil config is passed as null, which makes applyTintConfig remove the tint.
            if (value != LuaNil.nil) {
                applyTintConfig(value);
            }
            else {
                applyTintConfig(null);
            }
            return;
        }
        else if (key == ATTR_ZOOM_ENABLED)
        {
            // Only a change of state does anything. Enabling asks the parent to replace this child
            // so it is rebuilt with the zoom layout. Disabling also cleans up every overlay, drops
            // the long-click listeners of the views in viewSet, empties the zoom layout and then
            // asks for the replacement.
            boolean isZoomEnabled = false;
            Object zoomEnabledObj = CommonUtil.convertToType(value, 0);
            if(zoomEnabledObj != null)
                isZoomEnabled = (Boolean)zoomEnabledObj;
            if(!this.zoomActive && isZoomEnabled)
            {
            	this.zoomActive = true;
            	replaceInParent();
            }
            else if(this.zoomActive && !isZoomEnabled)
            {
            	this.zoomActive = false;
            	if (overlayWidgets != null)
                {
                	for(int i=0; i< overlayWidgets.size(); i++)
                	{
                		overlayWidgets.get(i).cleanup();
                	}
                }
                ViewRegistry imgView = this.imageView;
                
                if(imgView.viewSet!=null){
                    for(View tview : imgView.viewSet){
                        tview.setOnLongClickListener(null);
                    }
                    imgView.viewSet.clear();
                }
                ((FlexLayout)this.imageView.getZoomLayout()).removeAllViews();
            	replaceInParent();
                
            }
            return;
        }
        else if (key == ATTR_ZOOM_VALUE)
        {
        	// applyZoom applies the value only while zoom is active; otherwise the value is just
        	// stored.
        	applyZoom(value);
        	return;
        }
        // Keys not handled above go to the base class. The reference size is resolved again
        // afterwards because it depends on whether the flex params carry a width or height.
        super.updateWidgetProperty(key, value);
        
        if(isParentTypeFlex()){/*only for flex layout*/
            applyReferenceSize();
        }
    }

    /**
     * method for returning the widget as string
     */
    @Override
    public final String toString()
    {
        return "LuaImage2: " + super.getTable(ATTR_WIDGET_ID);
    }

    /**
     * method for create clone object of this widget.
     */
    @Override
    public final LuaWidget createClone()
    {
        Image2Widget img2Widget = null;
        // Extended widgets are cloned through the base-class helper; other widgets copy the table
        // and then the properties.
        if(super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean) super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)){
        	img2Widget = (Image2Widget)createExtendedWidgetClone(this);
            copyReferanceWidgetProperties(img2Widget);
        }
        else{
        img2Widget = new Image2Widget(this);
        img2Widget.copyProperties(this);
        }
        img2Widget.setSegUIWidgetType();
        final Object isVisible = super.getTable(ATTR_WIDGET_ISVISIBLE);
        // Visibility is pushed through setVisibility so the clone's table and its view, if one
        // exists, agree.
        if (isVisible != LuaNil.nil && null != isVisible)
        {
            img2Widget.setVisibility(((Boolean) isVisible).booleanValue());
        }
        img2Widget.setFontColor(fontColors);
        
        // RTL mirroring runs only when this widget's layout has not already been swapped, so the
        // left and right values and the padding are mirrored once, on the clone.
        if ((!isLayoutSwaped) && isMirroringFlexPropertiesRequiredForRTL())
        {
            img2Widget.swapLeftAndRightProperties();
            
            Object paddingObject = img2Widget.getTable(ATTR_WIDGET_PADDING);
            
            if (paddingObject != LuaNil.nil){
                paddingObject = swapRTLPaddingValues(paddingObject);
                img2Widget.setTable(ATTR_WIDGET_PADDING, paddingObject);
            }
        }
        
        return img2Widget;
    }

    /**
     * returns parent of the widget.
     */
    @Override
    public final LuaWidget getParent()
    {
        return parentWidget;
    }

    /**
     * setting the weight to the widget.
     */
    @Override
    public final void setWeight()
    {
        // weightSet is recorded even without a view so that applyBadgeAndWeight can replay it at
        // init. The weight is a percentage: 25 becomes 0.25, and values of 0 or below are ignored.
        weightSet = true;
        if (widgetState == KONY_WIDGET_RESTORE)
        {
            Object weightObj = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (weightObj != LuaNil.nil)
            {
            	float weight = (float) ((Double) weightObj).doubleValue();
            	if(weight > 0)
            		imageView.setLayoutWeight(weight / (float)100);
            }
        }
    }

    /**
     * clean up function for image2 widget.
     */
    @Override
    public final void cleanup()
    {
        // Returning to the backup state means the next getWidget or getImageView call builds a new
        // view from the table.
        super.cleanup();
        if (imageView != null)
        {
            imageView.release();
        }
        imageView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final Hashtable getProperties()
    {
        // A new table is built on each call; it lists the three source keys, each typed as string.
        Hashtable imageProperties = new Hashtable();
        imageProperties.put(ATTR_BASE64, "string");
        imageProperties.put(ATTR_RAW_BYTES, "string");
        imageProperties.put(ATTR_SRC, "string");
        return imageProperties;
    }

    @Override
    public final Object getProperty(String property)
    {
        // Reads the base table directly, so rawBytes comes back as the stored RawBytes object
        // rather than the script object that getTable creates.
        return super.getTable(property);
    }

    /**
     * method that returns the ID of the widget.
     */
    @Override
    public final String getID()
    {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    /**
     * function that handles the orientation change event. Handles reflow of the
     * image view.
     */
    @Override
    public final void handleOrientationChange(int orientation)
    {
        /* no need to reset image parameters if orientation is locked */
        if (widgetState != KONY_WIDGET_BACKUP && !orientationLocked)
        {
        	// The view is reset and the images, spacing, visibility, badge and weight are applied
        	// again from the table.
        	imageView.resetForOrientation();
        	applyImageProperties();
        	applyBadgeAndWeight();            
        }
    }

    @Override
    public final void setHeight(int height)
    {
        // Ignored until the native view exists; the height is not stored, so it is not replayed at
        // init.
        if (widgetState == KONY_WIDGET_RESTORE)
        {
            imageView.setViewHeight(height);
            
        }
    }

    /**
     * set the badge to the widget.
     * 
     * @param text
     *            text to be set.
     * @param skin
     *            skin setting.
     */
    @Override
    public final void setBadge(String text, String skin)
    {
        // Text and skin are stored first so applyBadgeAndWeight can replay them when the view is
        // built; a null skin gives a null style.
        super.setTable("badgetext", text);
        super.setTable("badgeskin", skin);

        if (widgetState == KONY_WIDGET_RESTORE)
        {
            DrawableStyle s = null;
            if (skin != null)
            {
                s = ThemeManager.getThemeStyle(skin);
            }

            imageView.setBadge(text, s);
            
        }

    }

    /**
     * function that disables handling of the orientation change event.
     * 
     * @param value
     *            not used; handling is always disabled.
     */
    public final void disableOrientationHandling(boolean value)
    {
        orientationLocked = true;
    }

    /**
     * getting the height of view.
     */
	@Override
	protected final int getViewHeight() 
	{
		// Reads the native view directly, so it requires the view to exist.
		return imageView.getHeight();		
	}
	
	/**
	 * The downloading and failure placeholders are set before the source so they are in place when
	 * the load starts. Sources are tried in the order src, base64, rawBytes, image, and the first
	 * one set wins; this matters when the constructor has stored both src and image.
	 */
	private void applyImageProperties()
	{
        Object imageWhileDownloadingObj = super.getTable(ATTR_IMAGE_WHILE_DOWNLOADING);
        if (imageWhileDownloadingObj != LuaNil.nil)
        {
            imageView.setImageWhileDownloading(imageWhileDownloadingObj);
        }
        
        Object imageWhenFailedObj = super.getTable(ATTR_IMAGE_WHEN_FAILED);
        if (imageWhenFailedObj != LuaNil.nil)
        {
            imageView.setImageWhenFailed(imageWhenFailedObj);
        }

        /* Setting the image */
        Object srcValue = super.getTable(ATTR_SRC);
        if (srcValue != LuaNil.nil)
        {
            /* Key = Image */
            if(srcValue instanceof String){
                String imageURL = (String) srcValue;
                imageView.setImageSource(imageURL);
            }else if(srcValue instanceof KonyImage){
                imageView.setImageBitmap(((KonyImage)srcValue).getBitmap());
            }
        }
        else
        {
            Object base64ImageObj = super.getTable(ATTR_BASE64);
            if (base64ImageObj != LuaNil.nil)
            {
                String base64Image = base64ImageObj.toString();
                imageView.setBase64Image(base64Image);
            }
            else
            {

                Object rawBytesObj = super.getTable(ATTR_RAW_BYTES);
                if (rawBytesObj != LuaNil.nil)
                {
                    setRawBytes((RawBytes) rawBytesObj);
                }
                else
                {
                    Object imageObj = super.getTable(ATTR_IMAGE);
                    if (imageObj != LuaNil.nil)
                        imageView.setImageBitmap(((KonyImage)imageObj).getBitmap());
                }
            }
        }

        Object srcFocusValue = super.getTable(ATTR_FOCUS_SRC);
        if (srcFocusValue != LuaNil.nil)
        {
            String imageNameFocus = (String) srcFocusValue;
            imageView.setFocusImage(imageNameFocus);
        }
 
        Object marginObj = super.getTable(ATTR_WIDGET_MARGIN);
        if (marginObj != LuaNil.nil)
        {
            imageView.applyMargins(convertMarginsToPixels(marginObj, parentWidget));
        }       

        Object paddingObj = super.getTable(ATTR_WIDGET_PADDING);
        if (paddingObj != LuaNil.nil)
        {
            imageView.applyPadding(convertPaddingToPixels(paddingObj, parentWidget));
        } 

        // Reference sizes are applied here unconditionally; under a flex parent getWidget then
        // re-resolves them and may send -1 instead.
        Object implicitWidthObject = super.getTable(ATTR_REFERENCE_WIDTH);
        if (implicitWidthObject != LuaNil.nil)
        {
            imageView.setReferenceWidth((int) ((Double) implicitWidthObject).doubleValue());
        } 

        Object implicitHeightObject = super.getTable(ATTR_REFERENCE_HEIGHT);
        if (implicitHeightObject != LuaNil.nil)
        {
            imageView.setReferenceHeight((int) ((Double) implicitHeightObject).doubleValue());
        }

        // Visibility is applied last, using the same mapping as setVisibility.
        Object isVisible = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (isVisible != LuaNil.nil)
        {
            boolean bValue = ((Boolean) isVisible).booleanValue();
            imageView.applyVisibility(visibilityMode, getNativeVisibility(bValue));
        } 

	}

    /**
     * Set the bytes of image.
     * 
     * @param rawBytes
     *            contains either the bytes or the path of the bytes.
     */
    private void setRawBytes(RawBytes rawBytes)
    {
        // The content type decides how the content is read: 0 clears the image, 1003 carries a
        // Uri, 1005 a byte array and 1004 a Bitmap. Any other type is opened as a stream.
        int contentType = rawBytes.getContentType();
        
        if(contentType == 0)
        {
            imageView.clearImage();
        }
        else if(contentType == 1003)
        {
            /* set path */
            Uri uri = (Uri) rawBytes.getContent();
            imageView.setImageUri(uri);
        }
        else if(contentType == 1005)
        {
              byte[] bytesArr = (byte[]) rawBytes.getContent();
              
              imageView.setImageBytes(bytesArr);            
        }
        else if (contentType == 1004)
        {
            Bitmap bmp = (Bitmap) rawBytes.getContent();
            
            imageView.setImageBitmap(bmp);
        }
        else
        {
            /* set inputstream */
            InputStream inputStream = null;

            try
            {
                inputStream = rawBytes.openInputStream2();
            }
            catch (IOException e)
            {
                // If opening the stream fails, the error is logged and the view receives a null
                // stream.
                KonyApplication.getLogger().log(0, "LuaImage2",
                        "Exception while setting rawBytes to image: " + e);
            }
            imageView.setImageStream(inputStream);
        }		
	}

    
    /**
     * The badge is replayed only when badge text is stored, and the weight only when setWeight was
     * called earlier; both run after the state becomes restore, so they reach the view.
     */
    private void applyBadgeAndWeight(){
        Object badgeTextObj = super.getTable("badgetext");
        String text = null;
        if (badgeTextObj != LuaNil.nil)
        {
            text = (String) badgeTextObj;
        }

        Object badgeSkinObj = super.getTable("badgeskin");
        String skin = null;
        if (badgeSkinObj != LuaNil.nil)
        {
            skin = (String) badgeSkinObj;
        }

        if (text != null)
        {
            setBadge(text, skin);            
        }
        
        if(weightSet){
            setWeight();
        }
        
    }
    /**
     * Retrive the default property of the widgets.
     */
    @Override
    public final String getWidgetDefaultProperty()
    {
        return ATTR_SRC;
    }

    /**
     * The src property when it names an image (a URL, path or image name); null otherwise.
     */
    public final String getSource()
    {
        // Returns null when src is unset or holds an image object instead of a name.
        Object src = super.getTable(ATTR_SRC);
        return src instanceof String ? (String) src : null;
    }

    /**
     * Method to get the value of the widgets table property.
     * 
     * @param key
     *            table key.
     */

    @Override
    public final Object getTable(Object key)
    {
        key = ((String)key).intern();
    	Object value = super.getTable(key);
    	// Only a stored RawBytes under the rawBytes key is converted; its content is wrapped in a
    	// new script object, and every other key returns the stored value unchanged.
    	if(key == ATTR_RAW_BYTES && value instanceof RawBytes)
        {
    	    Object []args  = new Object[1];
    	    args[0] = ((RawBytes) value).getContent();
        	// A new JS object is created on every call.
        	value = KonyJSVM.createJSObject("voltmx.types.RawBytes", args) ;
        }
        return value;
    }
    
    @Override
    public void applyBlurOnView(Object value)
    {
        super.applyBlurOnView(value);
        // The base class sets the blur flag and value first. An enabled value above 100 is
        // clamped, so 150 becomes 100. A disabled blur or a negative value resets the value to 0
        // and clears the view. An enabled value of exactly 0 leaves the view unchanged.
        if (mBlurEnabled && mBlurValue > 0) {
            if (mBlurValue > 100) {
                mBlurValue = 100;
            }
            imageView.applyBlur(mBlurValue, getZIndex());
        } else if (!mBlurEnabled || mBlurValue < 0) {
            mBlurValue = 0;
            imageView.clearBlur();
        }
    }

	private void applyZoom(Object zoomValueObj) {
		// Conversion to type 1 yields a Double; if it yields null the scale defaults to 1, so an
		// unparsable value resets the zoom to 1.
		Object value = CommonUtil.convertToType(zoomValueObj, 1);
        float mValue = 1; 
        if(value != null)
        	mValue = ((Double)value).floatValue();
        if(this.zoomActive)
        {
        	imageView.setZoomScale(mValue);
        	imageView.applyZoomScale();
        }
	}

	/**
	 * Linear search by widget ID, ignoring case; returns null when no overlay matches.
	 * overlayWidgets must already exist.
	 */
	private LuaWidget findOverlayWidget(String val)
	{
		LuaWidget overlayWidget = null;
		for(int i=0, size=overlayWidgets.size(); i<size; i++)
		{
			overlayWidget = overlayWidgets.get(i);
			if(overlayWidget.getTable(ATTR_WIDGET_ID).toString().equalsIgnoreCase(val))
			{
				break;
			}
			else
			{
				overlayWidget = null;
			}
		}
		return overlayWidget;
	}
	
    /**
     * args[1] is a table whose list holds the widgets. Nothing happens while zoom is off. A widget
     * whose ID is already present is skipped, so adding the same list twice changes nothing.
     * Widgets added before the view exists are attached later by getWidget.
     */
    public final void addOverlayWidgets(Object[] args)
    {
    	if(args[1] == LuaNil.nil || !this.zoomActive)
    		return;
        if(overlayWidgets == null)
            overlayWidgets = new Vector<LuaWidget>();
    	// Contains LuaWidgets
		Vector overlayWidgetTable = ((LuaTable)args[1]).list;
		for(int i=0; i< overlayWidgetTable.size(); i++)
		{
			LuaWidget overlayWidget = ((LuaWidget)overlayWidgetTable.elementAt(i));
			if(findOverlayWidget(overlayWidget.getTable(ATTR_WIDGET_ID).toString()) == null )
			{
				overlayWidgets.add(overlayWidget);
				if(widgetState == KONY_WIDGET_RESTORE)
					addOverlayWidget(overlayWidget);
			}
		}   	
    }

    /**
     * The stored instance with the same ID is removed, not the one passed in. The view is detached
     * only when it exists, and the detaching is posted to the UI thread.
     */
    public final void removeOverlayWidgets(Object[] args)
    {
    	if(args[1] == LuaNil.nil || !this.zoomActive || overlayWidgets == null)
    		return;
        // Contains LuaWidgets
		Vector overlayWidgetTable = ((LuaTable)args[1]).list;
		for(int i=0; i< overlayWidgetTable.size(); i++)
		{
			LuaWidget overlayWidget = ((LuaWidget)overlayWidgetTable.elementAt(i));
			overlayWidget = findOverlayWidget(overlayWidget.getTable(ATTR_WIDGET_ID).toString());
			if(overlayWidget != null )
			{
				overlayWidgets.remove(overlayWidget);
				if(widgetState == KONY_WIDGET_RESTORE)
				{
					overlayWidget.setAsImageViewOverlayWidget(false);
					overlayWidget.setParent(null);
					final View overlayWidgetView = overlayWidget.getWidget();
					KonyMain.postOnUiThread 
			        (new WidgetViewDetacher(this, overlayWidgetView));
				}
			}
		}
    }
    /**
     * Marking the widget as an overlay makes its isParentTypeFlex return true, so it builds a flex
     * view laid out inside the zoom layout; the view is attached on the UI thread.
     */
    private void addOverlayWidget(LuaWidget mLuaWidget)
    {
        final LuaWidget overlayWidget = mLuaWidget;
        overlayWidget.setAsImageViewOverlayWidget(true);
        overlayWidget.setParent(this);
        overlayWidget.setFlexLayoutParams();
		final View overlayWidgetView = overlayWidget.getWidget();
		
		KonyMain.postOnUiThread 
        (new WidgetViewAttacher(this, overlayWidgetView, overlayWidget));
    }

    @Override
    public void setEnabled(boolean value)
    {
    }
    
    private void replaceInParent(){
    	// The parent's child list gives this widget's index. A ContainerWidget2 parent replaces
    	// the child in place; any other parent is handled as a FlexLayout2.
    	final LuaWidget parentWidget = (ContainerWidget)getParent();
        final int index = parentWidget.getChildWidgets().indexOf(this);
        
        if(parentWidget instanceof ContainerWidget2) {
        	((ContainerWidget2)parentWidget).replaceChild(this,index,null);
        }else{
        	((FlexLayout2)parentWidget).getChildArray(this,index);
        }
    }
    
    
    @Override
    public boolean isParentTypeFlex() {
    	// Overlay widgets always report a flex parent, whatever the base class says, because they
    	// live inside the zoom layout.
    	boolean val = super.isParentTypeFlex();
    	if(isImageViewOverlayWidget)
    		return true;
    	else
    		return val;
    }
    
    @Override
    public void setChildOfModelContainer(boolean value) {
        // The flag is also pushed to the view when one exists.
        childOfModelContainer = value;
        if (imageView != null) {
            imageView.childOfModelContainer = value;    
        }
    }

    /**
     * Removes the given view from its current parent, if it has one.
     */
    void detachFromParent(View view) {
        // A view can have only one parent, so it is removed from its current parent, with a log
        // entry, before being added elsewhere.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            KonyApplication.getLogger().log(0, "LuaImage2", "The child being added already to a parent so removing it");
            parent.removeView(view);
        }
    }
    
    @Override
    public int getWidth() {
        return 0;
    }
    @Override
	public void setWidth(int width) {
	}
    @Override
    public String getType() {
        return "Image2";
    }
    @Override
    public LuaWidget getChildWidget(String id) {
        return null;
    }
    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // An image has no children, so callers receive null rather than an empty list.
        return null;
    }
}
