/*
 * Shows a popup window placed relative to an anchor view or the activity's root layout. Its view
 * tree is fixed: a title bar with a progress spinner, a header container, a scrolling content area
 * and a bottom bar. Callers set the style, anchor, position code and flags, then call show(),
 * which applies padding and background, computes position and size in updatePosition(), and moves
 * the window there with update(). Back presses and touches outside the root layout dismiss it
 * unless outside touches are blocked, and dismissal reaches DismissListener3 and then the optional
 * DismissCallback. On API 23 and up every update() also rewrites the window flags through
 * updateWindowLayout(), which may move the root layout straight into the WindowManager.
 */
package com.solvavo.api.ui;

import static android.view.ViewGroup.LayoutParams.FILL_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

public final class PopupDialog extends PopupWindow implements Labelled
{
    
    /**
     * Notified from DismissListener3 after the popup is dismissed; below API 16 this comes after
     * its content has lost focus.
     */
    public static interface DismissCallback 
    {
        public void onDismissed();
    };
    
    public static interface PopupTag {

    };
    
       
    /**
     * Package-private so DismissListener3 can read it; null means nobody is notified.
     */
    DismissCallback dismissCallback;
    
    private PopupTag tagListener;
    
    private RelativeLayout rootLayout;
    
    private TextView titleView;
    
    private LinearLayout titleBar;
    
    private PopupScrollView scrollView = null;
    
    private LinearLayout contentLayout;
    
    private int mode = 1;
    
    private Context context;
    
    /**
     * -1 means no height cap; any other value replaces the measured content height in
     * updatePosition().
     */
    private int maxHeight = -1;
    
    
    /**
     * Extra padding per side, added to the style's border width in applyPadding().
     */
    private Rect padding = new Rect(0, 0, 0, 0);
    
    private DrawableStyle popupStyle;
    
    /**
     * Passed to setSoftInputMode in show(). It is also compared with ADJUST_RESIZE and ADJUST_PAN
     * in updatePosition() to pick the window layout mode and how height overflow is handled.
     */
    private int softInputMode = SOFT_INPUT_ADJUST_RESIZE;
    
    /**
     * Set when the computed top edge lies within 0..screen height. The shown code only ever sets
     * it to true, so once set it stays set for later positioning passes.
     */
    private boolean inBounds = false;
    
    /**
     * On API 23 and up, the focusable setting is kept here instead of reaching PopupWindow;
     * applyWindowFlags() turns it into flag bits.
     */
    private boolean focusableState = true;
    
    private PopupWindow.OnDismissListener dismissListener = new DismissListener3(this);
    
    /**
     * Dim alpha written into the window params; setBlur() derives it.
     */
    private float dimAmount = 0.25f;
    
    /**
     * True when anchored to the activity root layout; centring and overflow clamping then use the
     * screen or root size instead of a child anchor.
     */
    private boolean atRoot;
    
    /**
     * Position code read by updatePosition(). -1, or any code without a case, leaves the previous
     * offsets (initially 0) in place before clamping.
     */
    private  int anchorPosition = -1;
    
    private int offsetX;
    
    private int offsetY;
    
    /**
     * Width and height passed to update(); they are measured first and then clamped to the screen
     * in updatePosition().
     */
    private int contentWidth;
    
    private int contentHeight;
    
    /**
     * Time of the last show() in milliseconds. Back presses within 500 ms of it are ignored, and a
     * handled back press resets it to 0.
     */
    private long lastShowTime = 0;
    
    /**
     * Package-private so TouchDismissListener can read it. When true, outside touches never
     * dismiss, and back presses dismiss only if notTouchable is set.
     */
    boolean outsideTouchBlocked = false;
    
    /**
     * Applied after showing through setTouchable(false), and on API 23 and up as a window flag
     * bit.
     */
    private boolean notTouchable;
    
    /**
     * Selects the full display size over the display metrics' height in getScreenHeight().
     */
    private boolean useRealSize;
    
    /**
     * Width bound used for measuring in updatePosition() and the content's minimum width; 0 means
     * the width is measured unbounded.
     */
    private int minWidth = 0;
    
    private float widthRatio;
    
    /**
     * Starts true and dismiss() clears it. On API 11 and up, isShowing() reports false while it is
     * clear without asking PopupWindow.
     */
    private boolean shown = true;
    
    /**
     * Its onPreDraw() resizes and refreshes this popup; IdleRemovalHandler later removes it from
     * the anchor's ViewTreeObserver.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new PreDrawListener(this);

    /**
     * True while an IdleRemovalHandler is queued, so PreDrawListener queues at most one at a time.
     */
    boolean preDrawPending;
    
    private boolean pending;
    
    private LinearLayout headerContainer;
    
    private RelativeLayout.LayoutParams scrollParams;
    
    /**
     * Package-private for IdleRemovalHandler; show() returns early while it is null.
     */
    View anchorView;
    
    private int extraHeight;
    
    private int extraWidth;

    private LinearLayout bottomBar;

    private ProgressBar progressBar;
    
    private boolean fullSize = false;

    /**
     * Chooses whether applyPadding() pads the scroll view or the inner content layout.
     */
    private boolean paddingOnScrollView = true;
    
    /**
     * Built by setPopupStyle() and set on rootLayout, not on the window, by applyBackground().
     */
    private Drawable background;

    private static  int defaultLayoutMode = 2;
    
    /**
     * Builds the view tree once. rootLayout holds titleBar (id 1), headerContainer (id 3) below
     * it, scrollView (id 5) between the header and bottomBar (id 4), and contentLayout inside the
     * scroll view. The ids tie the RelativeLayout rules together and are looked up again in
     * updatePosition(), so renumbering one breaks both.
     */
    @SuppressWarnings("deprecation")
    public PopupDialog(KonyMain activity)
    {
        super(activity);
        context = activity;
        
        // Width mode 0 uses the explicitly set width; the height wraps content until
        // setAnchorView() or updatePosition() changes the mode.
        setWindowLayoutMode(0, WRAP_CONTENT);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setClippingEnabled(true);
        
        // DismissLayout handles back presses and outside touches for the whole popup.
        rootLayout= new DismissLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT));
        titleBar = new LinearLayout(context);
        titleBar.setBackgroundColor(Color.GRAY);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));        
        titleBar.setId(1);
        
        titleView = new TextView(context);
        titleView.setVisibility(View.GONE);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        titleParams.topMargin = DrawableStyle.dpToPixels(5);
        titleParams.bottomMargin = DrawableStyle.dpToPixels(5);
        titleParams.weight = 1;
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleBar.addView(titleView);
        
        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progressBar.setBackgroundColor(Color.LTGRAY);
        progressBar.setIndeterminate(true);
        progressBar.setMinimumWidth(DrawableStyle.dpToPixels(20));
        progressBar.setMinimumHeight(DrawableStyle.dpToPixels(20));
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(progressParams);
        titleBar.addView(progressBar);
        
        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        bottomBar.setId(4);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        // Pinned to the bottom of rootLayout so the scroll view, laid out above id 4, ends where
        // the bottom bar begins.
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomParams);
        bottomBar.setVisibility(View.GONE);
                
        headerContainer = new LinearLayout(context);
        headerContainer.setId(3);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.BELOW, 1);
        headerContainer.setLayoutParams(headerParams); 

               
        scrollView = new PopupScrollView(context);
        scrollParams = new RelativeLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
        scrollParams.addRule(RelativeLayout.BELOW, 3);
        scrollParams.addRule(RelativeLayout.ABOVE, 4);
        scrollView.setLayoutParams(scrollParams);
        // Filling the viewport stretches contentLayout to the scroll view's height when the
        // content is shorter.
        scrollView.setFillViewport(true);
        scrollView.setScrollContainer(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setId(5);
        
        rootLayout.addView(titleBar);
        rootLayout.addView(headerContainer);
        rootLayout.addView(scrollView);
        rootLayout.addView(bottomBar);
      
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);       
        
        // Registered before the window is shown so every PopupWindow dismissal reaches
        // DismissListener3.
        setOnDismissListener(dismissListener);
        
        setContentView(rootLayout);
        setAnimationStyle(android.R.style.Animation_Dialog);
          
    }
    
    
    public final void setDismissCallback(DismissCallback dismissCallback)
    {
        this.dismissCallback = dismissCallback;
    }
    
    public final void setPopupStyle(DrawableStyle popupStyle)
    {
    	this.popupStyle = popupStyle;
    	// A null style keeps whatever background was built before, and applyPadding() then uses a
    	// border width of 0.
    	if(popupStyle != null)
    	{
    		background = popupStyle.getBackgroundDrawable();
    		
    		Drawable border = popupStyle.getBorderDrawable();
    		// The layered drawable is built only when both drawables exist; otherwise the plain
    		// background is used and the border drawable is ignored. Example: a border width of 3
    		// leaves 3 px of border showing around the inset background.
    		if(border != null && background != null)
    		{
    			// border layer underneath, background inset by the border width
    			LayerDrawable bkgDrawable = new LayerDrawable(new Drawable[]{border, background});
    	    	bkgDrawable.setLayerInset(1,popupStyle.getBorderWidth(),popupStyle.getBorderWidth(), popupStyle.getBorderWidth(),popupStyle.getBorderWidth());
    	    	background = bkgDrawable; 
    		}
    		
    		
    		
    	}
    }
        
    
    public final void setAnchorView(View anchor)
    {
        
        // A given anchor is kept as is, and it marks the popup as root-anchored only when it is
        // the activity's root layout. atRoot is never cleared here, so a later non-root anchor
        // keeps an earlier true.
        if(anchor != null)
        {

            this.anchorView = anchor;

            if(KonyMain.getActContext().getRootLayout() != null && anchor.equals(KonyMain.getActContext().getRootLayout()))
            {
                atRoot = true;
            }
        }

        else
        {
            // Without an anchor, the root layout is used when it exists; if it does not,
            // anchorView stays as before and show() may return early. Layout mode 0,0 makes the
            // window take the explicit width and height given later.
            if(KonyMain.getActContext().getRootLayout() != null)
            {
                this.anchorView = KonyMain.getActContext().getRootLayout(); 
            }


            setWindowLayoutMode(0, 0);

            atRoot = true;
        }
        
    }
    
    @SuppressWarnings("deprecation")
	public final void show()
    {
        KonyMain actContext = KonyMain.getActContext();
        // Nothing happens when no activity is current, when it is finishing, or when no anchor has
        // been set.
        if(actContext != null && !(actContext != null && actContext.isFinishing()))
        {
            if(this.anchorView == null) return;
            if(KonyMain.sdkVersion > 3 )
            {
                // setSoftInputMode is looked up reflectively
                try {
                	 getClass().getMethod("setSoftInputMode", int.class).invoke(this, softInputMode);
                } 
                catch (Exception e) 
                {
                	 // A failed lookup or invocation is logged, and showing continues without the
                	 // soft-input mode.
                	 KonyApplication.getLogger().log(2, "KonyPopup", Log.getStackTraceString(e));
                }
            }    
            // Padding is applied before updatePosition() so the measured size includes it.
            applyPadding();
            applyBackground();
            updatePosition();
            // The window itself gets no background; the drawable lives on rootLayout through
            // applyBackground().
            setBackgroundDrawable(null);
            // Shown at 0,0 first; the update() call below then moves and resizes the window to the
            // offsets and size computed by updatePosition().
            showAtLocation(this.anchorView, Gravity.NO_GRAVITY, 0, 0);
            shown = true;
            // The window is created touchable and only made not touchable after it is shown.
            if(notTouchable)
            {
                setTouchable(false);
            }
            ViewGroup.LayoutParams layoutParams = getContentView().getLayoutParams();
            // Only when the content view itself carries window params are its flags overwritten
            // with the single value 2 and the dim amount set.
            if(layoutParams instanceof WindowManager.LayoutParams)
            {
                WindowManager.LayoutParams wmLayoutParams = (WindowManager.LayoutParams) layoutParams;
                wmLayoutParams.flags = 2;
                wmLayoutParams.dimAmount = dimAmount;
            }
            // force=true makes PopupWindow apply the position even when it seems unchanged; on API
            // 23 and up this also runs updateWindowLayout().
            update(offsetX, offsetY, contentWidth, contentHeight, true);
        	// Starts the 500 ms span in which DismissLayout ignores back presses.
        	lastShowTime = System.currentTimeMillis();
        	getContentView().clearFocus();
            // Content focus is cleared above, and a non-root anchor gets focus back.
            if(!atRoot)
            {
                this.anchorView.requestFocus();
            }
            CommonUtil.onPopupShown(this);
        }

    }
    
    public final void setBlur(int val)
    {
        KonyApplication.getLogger().log(0, "KonyPopup", "SetBlur = " + val);
       
        // Maps a 0..100 blur value to the dim amount: 75 gives |1 - 0.75| = 0.25 and 0 gives 1.0.
        // Values above 100 fold back, so 150 gives 0.5.
        dimAmount = Math.abs(1 - (val/100f));
    }
    
    
    @Override
    public final boolean isShowing() {
		// After dismiss() clears shown, API 11 and up report false directly; otherwise
		// PopupWindow's own state decides.
		if(!shown && KonyMain.sdkVersion >= 11){
			return shown;
		}
        return super.isShowing();
    }
    
    @Override
    public final void dismiss()
    {
        // Animation style 0 turns off the exit animation, and update() applies that before the
        // window goes away.
        setAnimationStyle(0);
        update();
        // Above API 10, views still attached are removed from the WindowManager directly. On API
        // 23 and up rootLayout is removed first, because updateWindowLayout() may have added it
        // there on its own.
        if(KonyMain.sdkVersion > 10)
        {
            WindowManager wm  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(getContentView() != null && getContentView().getParent() != null) {
                if(KonyMain.sdkVersion >= 23){
                    wm.removeView(rootLayout);
                }
                wm.removeView(getContentView().getRootView());
            }
            // Below API 23 the dismiss listener runs here and shown is cleared before
            // PopupWindow.dismiss(); on 23 and up shown is cleared only after it.
            if(KonyMain.sdkVersion < 23){
            	if(dismissListener != null){
            		dismissListener.onDismiss();
            	}
            	shown = false;
            }

        }
        super.dismiss();
        if(KonyMain.sdkVersion >= 23){
        	shown = false;
        }
        

    }

    private int getScreenHeight()
    {
    	// getMetrics() may leave out system decoration, so its height can be smaller than the real
    	// display size.
    	if(useRealSize)
    	{
    		Point size = new Point();
    		KonyMain.getActContext().getWindowManager().getDefaultDisplay().getRealSize(size);
    		return size.y;
    	}
    	else
    	{
	    	DisplayMetrics dm = new DisplayMetrics();
	    	KonyMain.getActContext().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    	return dm.heightPixels;
    	}
    }
    
    private void updatePosition()
    {   	
        
        // Measures the content, derives contentWidth and contentHeight, places the window by
        // anchorPosition and clamps it into the screen, storing the results for the next update().
        // The anchor's measured size and screen location are read, so it must already be laid out.
        View v = getContentView();
        v.setMinimumWidth(minWidth);
        int sw = KonyMain.getActContext().getScreenWidth();
        int sh = getScreenHeight();
        
		// Full size forces exactly the screen size. Otherwise the height is at most the screen
		// height, and the width is unbounded when minWidth is 0 or at most minWidth when it is
		// set.
		if (fullSize) {
			v.measure(
					View.MeasureSpec.makeMeasureSpec(sw,	View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(sh,	View.MeasureSpec.EXACTLY));
		} 
		else 
		{
			if (this.minWidth == 0) {
				v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(sh, View.MeasureSpec.AT_MOST));
			} else {
				v.measure(View.MeasureSpec.makeMeasureSpec(this.minWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(sh,	View.MeasureSpec.AT_MOST));
			}
		}
        int aw = this.anchorView.getMeasuredWidth();
        int ah = this.anchorView.getMeasuredHeight();
        
        contentWidth = v.getMeasuredWidth();
        contentHeight = v.getMeasuredHeight();
        
        // A height cap replaces the measured height. RESIZE keeps wrap-content height only when
        // the cap fits the content and both header and bottom bar measured non-empty, and PAN off
        // the root switches to explicit height.
        if(maxHeight != -1)
        {
            if(this.softInputMode == SOFT_INPUT_ADJUST_RESIZE && maxHeight >= contentHeight && headerContainer.getMeasuredHeight() > 0 && bottomBar.getMeasuredHeight() > 0)
            {
                setWindowLayoutMode(0, WRAP_CONTENT);
            }
            else if(this.softInputMode == SOFT_INPUT_ADJUST_PAN && !atRoot)
            {
                setWindowLayoutMode(0, 0);
            }
            
            contentHeight = maxHeight;
            
        }
        else
        {
            if(this.softInputMode == SOFT_INPUT_ADJUST_RESIZE)
            {
                setWindowLayoutMode(0, WRAP_CONTENT);
            }
            else if(this.softInputMode == SOFT_INPUT_ADJUST_PAN && !atRoot)
            {
                setWindowLayoutMode(0, 0);
                
            }
            else
            {
            
                // With no cap and neither mode applying, the height is the sum of the four
                // children found by id: title bar, header, bottom bar and scroll view.
                View contentView = getContentView();
                contentHeight = contentView.findViewById(1).getMeasuredHeight() + contentView.findViewById(3).getMeasuredHeight() + contentView.findViewById(4).getMeasuredHeight() + contentView.findViewById(5).getMeasuredHeight();
                
            }
        }
        
        // Screen coordinates of the anchor; every case below builds on location[0] and
        // location[1].
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);        
        
        switch(anchorPosition)
        {
            // Code 3: right of the anchor, with the top edges aligned.
            case 3:
                offsetX = location[0] + aw;
                offsetY = location[1];
                break;
            // Code 5: centred. Off the root, an anchor at (100,200) sized 400x300 with 200x100
            // content gives offsetX 100 + (400-200)/2 = 200 and offsetY 200 + (300-100)/2 = 300.
            // At the root, the screen size replaces the anchor size and the location is halved
            // too.
            case 5:
                if(atRoot)
                {
                    offsetX = (sw - contentWidth + location[0])/2;
                    offsetY = (sh - contentHeight + location[1])/2;                    
                    
                }
                else
                {
                    offsetX = location[0] + (aw - contentWidth)/2;
                    offsetY = location[1] + (ah - contentHeight)/2;
                    
                }
                break;
            // Code 7: below the anchor, with the left edges aligned.
            case 7:
                offsetX = location[0];
                offsetY = location[1] + ah;
                break;
            // Code 9: the popup's top-left corner sits on the anchor's bottom-right corner.
            case 9:
                offsetX = location[0] + aw;
                offsetY = location[1] + ah;
                break;
            // Code 11: left of the anchor, with the top edges aligned.
            case 11:
                offsetX = location[0] - contentWidth;
                offsetY = location[1];
                break;
            // Code 1: the popup's top-left corner sits on the anchor's top-left corner.
            case 1:
                offsetX = location[0];
                offsetY = location[1];
                break;
            // Code 10: above the anchor, with the left edges aligned; as the last case it needs no
            // break.
            case 10:
                offsetX = location[0];
                offsetY = location[1] - contentHeight;
                
        }
        // A negative x snaps to 0. An x past the screen edge is pulled back by the content width,
        // and the width shrinks if that would go negative.
        if(offsetX < 0)
        {
            offsetX = 0;
        }
        else if(offsetX > sw)
        {
            offsetX = sw - contentWidth;
            if(offsetX < 0)
            {
                contentWidth += offsetX;
                offsetX = 0;
            }
        }
        // Right-edge overflow shifts the popup left by the excess, or makes it fill the screen
        // width from 0. Example: with sw 1080, x 1000 and width 200 overflow by 120, giving x 880;
        // x 100 with width 1200 overflows by 220, so x becomes 0 and width 1080.
        if(offsetX + contentWidth > sw)
        {
            int offset = (offsetX + contentWidth - sw);
            if(offsetX - offset < 0)
            {
                offsetX = 0;
                contentWidth = sw;
            }
            else
            {
                offsetX = offsetX - offset;
            }
        }        
        
    int[] rootLocation = new int[2];
    // Vertical clamping runs only when the activity has a root layout; otherwise offsetY stays as
    // computed.
    if(KonyMain.getActContext().getRootLayout() != null)
    {
        KonyMain.getActContext().getRootLayout().getLocationOnScreen(rootLocation);
        // For a popup above the screen top under PAN off the root, the height shrinks to the space
        // between the root layout's top and the anchor's top.
        if(offsetY < 0)
        {
            if(!atRoot && this.softInputMode == SOFT_INPUT_ADJUST_PAN)
            {
                contentHeight = location[1] - rootLocation[1];
            }
            offsetY = 0;
        }
        else if(offsetY > sh)
        {
            offsetY = sh - contentHeight;
            if(offsetY < 0)
            {
                contentHeight += offsetY;
                offsetY = 0;
            }
        }
        else
        {
            inBounds = true;
        }
        
        // If moving up by the excess would go above 0, PAN off the root with an in-bounds top
        // keeps the top and cuts the height to the screen; otherwise the window fills the screen
        // from 0.
        if(offsetY + contentHeight > sh)
        {
            int offset = (offsetY + contentHeight - sh);
            if(offsetY - offset < 0)
            {
                if(inBounds && !atRoot && this.softInputMode == SOFT_INPUT_ADJUST_PAN)
                {
                    setWindowLayoutMode(0, 0);
                    contentHeight = sh - offsetY;
                }
                else
                {
                    offsetY = 0;
                    contentHeight = sh;
                }
            }
            else
            {
                // When moving up fits, PAN off the root moves up only for codes 1, 3, 9 and 11 and
                // trims the height for the others; other modes move up by the excess. Example: sh
                // 1920, y 1800 and height 300 overflow by 180, so y becomes 1620.
                if(offsetY - offset > 0)
                {
                    if(inBounds && !atRoot && this.softInputMode == SOFT_INPUT_ADJUST_PAN)
                    {
                        setWindowLayoutMode(0, 0);
                        if(anchorPosition == 1 || anchorPosition == 3 || anchorPosition == 9 || anchorPosition == 11)
                            offsetY -= offset;
                        else 
                            contentHeight = sh - offsetY;
                    }
                    else
                    {
                        offsetY = offsetY - offset;
                    }
                    
                }
                else if(inBounds && !atRoot && this.softInputMode == SOFT_INPUT_ADJUST_PAN)
                {
                    setWindowLayoutMode(0, 0);
                    if(anchorPosition == 1 || anchorPosition == 3 || anchorPosition == 9 || anchorPosition == 11)
                        offsetY -= offset;
                    else 
                        contentHeight = sh - offsetY;
                }
                else
                {
                contentHeight = sh - offsetY;
                }
            }
            
            // After an overflow, a root-anchored popup is limited to the anchor's measured height
            // and moved to the anchor's top.
            if(atRoot && contentHeight > ah)
            {
                contentHeight = ah;
                offsetY = location[1];
            }
                
        }
        // A top edge of exactly 0 is moved to the root layout's top on screen.
        if(offsetY == 0)
        {
            offsetY = rootLocation[1];
        }
        
          
    }
    
    }
    
    
    public final void setAnchorPosition(int position)
    {
        this.anchorPosition = position;
    }
    
    
    public final View getContentLayout()
    {
        return contentLayout;
    }
    
    public final void addContentView(LinearLayout view)
    {
        contentLayout.addView(view);        
    }
    
    public final void updateWidth()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager)KonyMain.getActContext().getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        // Example: widthRatio 0.8 on a 1080 px wide display gives minWidth 864, used both as the
        // window width and as the measurement bound in updatePosition().
        this.minWidth = (int) (displayMetrics.widthPixels*widthRatio);
        this.setWidth(this.minWidth);
        
    }
    
    
    
    private void applyBackground()
    {
    	if(background != null)
    	{
    		rootLayout.setBackgroundDrawable(background);
    	}
    	        
    }
    
    public final void setOutsideTouchBlocked(boolean isBlocked)
    {
        this.outsideTouchBlocked = isBlocked;
    }
    
    public final void setNotTouchable(boolean isNotTouchable)
    {
        notTouchable = isNotTouchable;
    }
    
    public final void setUseRealSize(boolean useRealSize)
    {
        this.useRealSize = useRealSize;
    }
    
    public final void setFullSize(boolean isFullSize)
    {
    	fullSize = isFullSize;
    	
    	if(fullSize)
    	      scrollView.setLayoutParams(new RelativeLayout.LayoutParams(FILL_PARENT, FILL_PARENT));
    }
    
    private void applyPadding()
    {
    	        
        // Each side gets the border width plus its own padding; e.g. border 2 and left padding 10
        // give 12 px on the left.
        final int border = popupStyle != null ? popupStyle.getBorderWidth() : 0;
        final int bottomPadding = border + padding.bottom;
        final int leftPadding = border + padding.left;
        final int rightPadding = border + padding.right;
        final int topPadding = border + padding.top;
        if(paddingOnScrollView) scrollView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        else contentLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);        
    }
    
    public final void refresh()
    {
        // An empty content layout leaves the window untouched. Otherwise the same steps as show()
        // run without showing, and update() applies the result.
        if(!(contentLayout != null && contentLayout.getChildCount() > 0)) return;
        
        applyPadding();
        
        applyBackground();       
               
        
        updatePosition();        
        
        update(offsetX, offsetY, contentWidth, contentHeight, true);
    }
    
    
    public final void setAccessibilityDescription(String description)
    {
        if(KonyMain.sdkVersion > 3)
        {
            // On API 16 and up a null description hides the root from accessibility instead of
            // clearing its text; below 16 the text is cleared instead.
            if(description != null)
            {
                rootLayout.setContentDescription(description);
                if(KonyMain.sdkVersion >= 16) rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            else
            {
                if(KonyMain.sdkVersion >= 16) rootLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                else rootLayout.setContentDescription("");
            }
        }
    }
    
    @Override
    public final void update()
    {
        super.update();
        // On API 23 and up every update is followed by updateWindowLayout(), which rewrites the
        // dim amount and flag bits.
        if (KonyMain.sdkVersion >= 23){
        	updateWindowLayout();
        }
    }


	@Override
	public final void update(int x, int y, int width, int height, boolean force) {
		super.update(x, y, width, height, force);
		 if (KonyMain.sdkVersion >= 23){
			 updateWindowLayout();
	     }
	}
    
    private void applyWindowFlags(WindowManager.LayoutParams params){
    	params.dimAmount = dimAmount;
		// Flags restart from the single value 2, so any bit set earlier is dropped before the
		// focus and touch bits are added.
		params.flags = 2;
		if (!focusableState){
			params.flags = params.flags | 8;
			// Bit 131072 is added only when the input method mode is 1; when the popup is
			// focusable, both focus bits are cleared.
			if (getInputMethodMode() == 1) {
				params.flags = params.flags | 131072;
			}
		} else {
			params.flags = params.flags & ~8;
			params.flags = params.flags & ~131072;
		}
    	if(notTouchable){          			
			params.flags = params.flags | 16;
    	}
    }
    private void updateWindowLayout() {
    	
    	// Nothing to do until the content is attached to a window.
    	if(getContentView().getParent() == null) return;
    	ViewGroup.LayoutParams wmLayoutParams = getContentView().getLayoutParams();
    	// Full size puts the screen dimensions on the content's params before either branch uses
    	// them.
    	if(fullSize){
    		wmLayoutParams.width = KonyMain.getActContext().getScreenWidth();
    		wmLayoutParams.height = getScreenHeight();
    	}
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	// Content already added to the WindowManager directly has its params updated in place.
    	if(wmLayoutParams instanceof WindowManager.LayoutParams){
    		WindowManager.LayoutParams params = (WindowManager.LayoutParams)wmLayoutParams;
    		applyWindowFlags(params);

    		wm.updateViewLayout(rootLayout, params);
    	}
    	else{
    		// re-add the content directly to the window manager in place of the popup's decor parent
    		View parentLayout = (View) getContentView().getParent();
        	// After addView, rootLayout carries these params, so the next call takes the first
        	// branch. The former parent gets a TouchDismissListener because it no longer holds the
        	// content.
        	WindowManager.LayoutParams params = (WindowManager.LayoutParams) parentLayout.getLayoutParams();
        	if(fullSize){
        		params.height = contentHeight;
        		params.width = contentWidth;
        	}
        	applyWindowFlags(params);
        	((ViewGroup)parentLayout).removeView(getContentView());
        	wm.addView(rootLayout, params);
        	parentLayout.setOnTouchListener(new TouchDismissListener(this));
    	}
    	
    }
    
    @Override
    public final void  setFocusable (boolean focusable){
    	// On API 23 and up focusability is kept locally and reaches the window only through
    	// applyWindowFlags() on the next update.
    	if(KonyMain.sdkVersion < 23 ){
    		super.setFocusable(focusable);
    	}
    	else{
    		focusableState = focusable;
    	}
    	
    }


    @Override
    public final String getLabel() 
    {
        return "KonyPopUp";
    }
    
    /**
     * Root of the popup's view tree; it dismisses the popup on back press and on touches outside
     * its own bounds.
     */
    private final class DismissLayout extends RelativeLayout
    {
        
        private PopupDialog popup;
        
        public DismissLayout(Context context)
        {
            super(context);
            this.popup = PopupDialog.this;

        }
        
        @Override
        public final boolean dispatchKeyEvent(KeyEvent key)
        {
            // Every back key release is consumed, whether or not it dismisses.
            if(key.getKeyCode() == KeyEvent.KEYCODE_BACK && key.getAction() == KeyEvent.ACTION_UP)
            {
                if(popup.tagListener != null)
                {
                    PopupTag tag = popup.tagListener;
                    
                }

                KonyApplication.getLogger().log(0,"KonyPopup", " dismissTS = " + System.currentTimeMillis() + " mLastShowTimeStamp = " + popup.lastShowTime + " diff = " + (System.currentTimeMillis() - popup.lastShowTime));
                // ignore back presses that arrive right after the popup was shown
                if(System.currentTimeMillis() - popup.lastShowTime > 500) {


                    // Dismisses when outside touches are not blocked, or when they are blocked but
                    // the popup is not touchable. Either way lastShowTime resets to 0, so the next
                    // press is judged afresh. Example: shown at t, a press at t+300 is ignored and
                    // one at t+600 acts.
                    if (!popup.outsideTouchBlocked || popup.notTouchable) {
                        KonyMain.getActContext().prepareForDismiss();
                        popup.dismiss();
                    }
                    popup.lastShowTime = 0;
                }
                
                return true;
            }
            
            return super.dispatchKeyEvent(key);
        }
        
        @Override
        public final boolean onTouchEvent(MotionEvent event)
        {
            
            final int xOffset = (int) event.getX();
            final int yOffset = (int) event.getY();
            KonyMain.notifyUserInteraction();
            // A down event outside the layout's own width and height, or an ACTION_OUTSIDE event,
            // dismisses unless outside touches are blocked. Both are consumed even when blocked.
            if (event.getAction() == MotionEvent.ACTION_DOWN && 
                    ((xOffset < 0 || xOffset >= getWidth() || yOffset < 0 || yOffset >= getHeight()))) 
            {
                if(!popup.outsideTouchBlocked) 
                {
                    KonyMain.getActContext().prepareForDismiss();
                    popup.dismiss();
                }
                return true;
            } 
            else if(event.getAction() == MotionEvent.ACTION_OUTSIDE)
            {
                if(!popup.outsideTouchBlocked)
                { 
                    KonyMain.getActContext().prepareForDismiss();
                    popup.dismiss();
                }
                return true;
            }
            else
            {
                return super.onTouchEvent(event);
            }
        }
    }

}
