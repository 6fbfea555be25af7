/*
 * Builds a tabbed container around an inflated TabHost. Callers add TabContentEntry objects with
 * addTab, and each entry lazily builds its page through its ViewProvider. Three DrawableStyle
 * objects style every tab indicator and a thin tab line: setTabDrawables turns them into drawables
 * that createTabStateDrawable combines per indicator, so styles set before addTab apply at
 * creation, while setStyles and detach reapply them to existing tabs. Selection changes go out
 * through onTabChanged to the DataSource listener, and indicator touches go to the ItemCallback.
 * The flags forceViewPager, heightOverridden and scrollFlag decide whether a page is wrapped in a
 * scrolling WrapperLayout, and cleanup releases drawables and drops the TabHost, after which
 * TabHost-based methods must not be called.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.media.AppState;
import app.media.AutoSizeView;
import app.media.DataGridHost;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.LayoutDefaults;
import com.solvavo.api.util.PaddedDrawable;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class TabWidgetLayout extends LinearLayout
        implements WidgetApi, TabHost.OnTabChangeListener, SkinnableWidget, AutoSizeView, DataGridHost {

    /**
     * Selected, unselected and pressed looks. setTabDrawables builds the selected drawables from
     * top, the unselected from middle and the pressed from bottom, and TabIndicatorView also
     * styles its label with them.
     */
    DrawableStyle topDrawableState = null;
    DrawableStyle middleDrawableState = null;
    DrawableStyle bottomDrawableState = null;
    ItemHolder contentListener;
    ItemCallback touchCallback;
    private TabHost tabHost = null;
    /**
     * Entries in the order they were added. Each addTab adds one TabWidget child, so positions
     * here match the child indices used by setStyles, cleanup and detach.
     */
    private ArrayList<TabContentEntry> tabEntries = new ArrayList<TabContentEntry>();
    private int[] weights = null;
    private int[] paddings = null;
    /**
     * Tab index reapplied to the TabHost by getView. It is updated by setBounds and getPadding.
     */
    private int currentTabIndex = 0;
    /**
     * Set by setHeight. It makes tab pages created afterwards be wrapped in a scrolling container.
     */
    private boolean heightOverridden;
    private boolean stateFlag = false;
    private final int indicatorTop = 1;
    private final int indicatorBottom = 2;
    int indicatorMode = 0;
    /**
     * Height given to each tab indicator as it is created. Changing it later does not resize tabs
     * already added.
     */
    int tabHeight = DEFAULT_TAB_HEIGHT;
    private static final int DEFAULT_TAB_HEIGHT = DrawableStyle.toPixels(64);
    /**
     * Id of the tab line view inside the inflated layout, looked up by name in the constructor.
     */
    int tabLineId = 0;
    private int tabViewLayoutId = 0;
    private DataSource tabChangeListener = null;
    /**
     * Set by onAttached. From then on, every newly created tab page is wrapped in a WrapperLayout.
     */
    boolean forceViewPager = false;
    /**
     * Set by setRightEnabled, reported by isAutoHeight and passed to flex children by
     * TabContentLayout.
     */
    boolean childrenFlag = false;
    boolean scrollFlag = false;
    /**
     * Shared params changed by setWeight, setMargins and setHeight. attach applies them to this
     * view.
     */
    LinearLayout.LayoutParams layoutParams;

    public TabWidgetLayout(KonyMain context, ItemHolder callback, ItemCallback touchCallback) {
        super(context);
        contentListener = callback;
        this.touchCallback = touchCallback;
        this.layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The layout and the tab line are found by resource name at runtime, so the package must
        // contain a layout named tabview and an id named tabline. getIdentifier returns 0 when
        // either is missing.
        tabViewLayoutId = context.getResources().getIdentifier("tabview", "layout", context.getPackageName());
        tabHost = (TabHost) View.inflate(KonyMain.getActContext(), tabViewLayoutId, null);
        // setup must run before any tab is added, because a TabHost inflated outside a TabActivity
        // has no tab widget or content frame wired until then.
        tabHost.setup();
        this.addView(tabHost);
        tabHost.setOnTabChangedListener(this);
        tabLineId = context.getResources().getIdentifier("tabline", "id", context.getPackageName());
        // On platform level 3 or lower the tab line is collapsed. This needs tabLineId, so it
        // comes after the lookup.
        if (KonyMain.sdkVersion <= 3) {
            setTabLineVisible(false);
        } 
    }
    
    public final void setTabHeight(int tabHeight) {
        // Converts the caller's value through DrawableStyle.toPixels. Only tabs added afterwards
        // use the new height.
        this.tabHeight = DrawableStyle.toPixels(tabHeight);
    }

    @Override
    public final void setVisibilityState(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public final void setBounds(int[] bounds) {
        // Treats the first element as a tab index and selects it. An empty array leaves the
        // selection unchanged.
        if (bounds.length > 0) {
            currentTabIndex = bounds[0];
            tabHost.setCurrentTab(bounds[0]);
        }
    }

    @Override
    public final int[] getPadding() {
        // Returns the TabHost's current tab as a one-element array and caches it in
        // currentTabIndex. onTabChanged uses this to report the new selection.
        currentTabIndex = tabHost.getCurrentTab();
        return new int[]{currentTabIndex};
    }

    @Override
    public final void setWeight(float weight) {
        // A zero width with a weight lets a LinearLayout parent share its free width by weight. It
        // takes effect when attach applies layoutParams.
        this.layoutParams.width = 0;
        this.layoutParams.weight = weight;
    }

    /**
     * Shows the line at toPixels(6) height, or collapses it to 0 and hides it, then requests a
     * layout so the change is measured.
     */
    private void setTabLineVisible(boolean visible) {
        final View tabLine = tabHost.findViewById(tabLineId);
        if (visible) {
            tabLine.getLayoutParams().height = DrawableStyle.toPixels(6);
            tabLine.setVisibility(VISIBLE);
        } else {
            tabLine.getLayoutParams().height = 0;
            tabLine.setVisibility(INVISIBLE);
        }

        requestLayout();
    }

    /**
     * Drawables built from the styles. Selected, unselected and pressed are rounded and go on the
     * indicators; enabledBackground and pressedBackground are unrounded and go on the tab line.
     */
    private StateListDrawable tabBackground = null;
    private Drawable selectedDrawable = null;
    private Drawable unselectedDrawable = null;
    private Drawable pressedDrawable = null;
    private Drawable enabledBackground = null;
    private Drawable pressedBackground = null;
    /**
     * True only while the last setTabDrawables call received at least two styles. It gates whether
     * indicators get custom backgrounds.
     */
    private boolean hasDrawables = false;

    /**
     * Stores the three styles, fills in a single missing one from another, then builds the
     * indicator and tab line drawables. With two or more nulls it marks drawables absent and hides
     * the tab line, keeping any drawables built by an earlier call.
     */
    public final void setTabDrawables(DrawableStyle left, DrawableStyle center, DrawableStyle right) {
        topDrawableState = left;
        middleDrawableState = center;
        bottomDrawableState = right;
        boolean stateValid;

        if (left == null || center == null || right == null) {
            if (left == null && center == null && right == null || left == null && center == null
                    || left == null && right == null || center == null && right == null) {
                stateValid = false;
            } else {
                // exactly one style is missing: reuse one of the others in its place
                if (left != null && center != null) {
                    // Example: left A, center B, right null makes the pressed style A. With left
                    // null, the selected style becomes right; with center null, the unselected
                    // style becomes right.
                    bottomDrawableState = left;
                } else if (right != null && center != null) {
                    topDrawableState = right;
                } else if (right != null && left != null) {
                    middleDrawableState = right;
                }
                stateValid = true;
            }
        } else {
            stateValid = true;
        }

        if (!stateValid) {
            hasDrawables = false;
            setTabLineVisible(false);
            return;
        }

        hasDrawables = true;

        // After the fill-in, all three states are set on this path, so each of the five drawables
        // is rebuilt.
        if (topDrawableState != null) {
            selectedDrawable = createTabDrawable(topDrawableState);
            enabledBackground = createTabDrawableNoRadius(topDrawableState);
        }

        if (middleDrawableState != null) {
            unselectedDrawable = createTabDrawable(middleDrawableState);
        }

        if (bottomDrawableState != null) {
            pressedDrawable = createTabDrawable(bottomDrawableState);
            pressedBackground = createTabDrawableNoRadius(bottomDrawableState);
        }

        View v = tabHost.findViewById(tabLineId);

        // The tab line gets its own state list: pressed shows the unrounded pressed drawable, and
        // plain enabled shows the unrounded selected one. TabIndicatorView pushes the current
        // tab's state into it.
        tabBackground = new StateListDrawable();
        tabBackground.addState(PRESSED_ENABLED_STATE_SET, pressedBackground);
        tabBackground.addState(ENABLED_STATE_SET, enabledBackground);
        v.setBackgroundDrawable(tabBackground);
    }

    @Override
    public final void setStyles(DrawableStyle left, DrawableStyle center, DrawableStyle right) {
        // Rebuilds the drawables, then gives each existing indicator a fresh state list, so styles
        // changed after tabs were added take effect.
        setTabDrawables(left, center, right);
        int count = tabEntries.size();

        for (int i = 0; i < count; i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(createTabStateDrawable());
        }
    }

    /**
     * Builds the style's drawable. When the style has a nonzero corner radius and the drawable is
     * a PaddedDrawable, the first four of eight radius values take that radius and the rest are
     * zero; radius 8 gives {8,8,8,8,0,0,0,0}.
     */
    private static Drawable createTabDrawable(DrawableStyle drw) {
        Drawable result = drw.createDrawable(true);
        int radii = drw.getCornerRadius();

        if (radii != 0 && result instanceof PaddedDrawable) {
            ((PaddedDrawable) result).setRadii(new float[]{radii, radii, radii, radii, 0, 0, 0, 0});
        }

        return result;
    }

    /**
     * Same drawable as createTabDrawable, but all eight radius values are zeroed when the style is
     * rounded. It is used for the tab line background.
     */
    private static Drawable createTabDrawableNoRadius(DrawableStyle drw) {
        Drawable result = drw.createDrawable(true);

        if (drw.getCornerRadius() != 0 && result instanceof PaddedDrawable) {
            ((PaddedDrawable) result).setRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }

        return result;
    }

    @Override
    public final void attach() {
        // Applies the shared layoutParams, including any weight, margins or height set earlier.
        setLayoutParams(layoutParams);
    }

    @Override
    public final View getView() {
        // Reapplies currentTabIndex each time the view is requested, so the TabHost shows the last
        // selection recorded by setBounds or getPadding.
        tabHost.setCurrentTab(currentTabIndex);
        return this;
    }

    /**
     * A StateListDrawable uses the first entry whose states all match, so pressed wins over
     * selected or focused, which win over plain enabled. Each call returns a new instance, so each
     * indicator tracks its own state.
     */
    private StateListDrawable createTabStateDrawable() {
        StateListDrawable result = new StateListDrawable();
        result.addState(PRESSED_FOCUSED_STATE_SET, pressedDrawable);
        result.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
        result.addState(SELECTED_STATE_SET, selectedDrawable);
        result.addState(FOCUSED_STATE_SET, selectedDrawable);
        result.addState(ENABLED_STATE_SET, unselectedDrawable);
        result.addState(ENABLED_SELECTED_STATE_SET, selectedDrawable);
        return result;
    }

    /**
     * Adds the tab with the platform title-and-icon indicator. A String icon is loaded by name
     * through loadDrawable, and any other icon object goes to DrawableStyle.toDrawable.
     */
    private void addTabWithSpec(TabContentEntry entry, TabHost.TabSpec tabSpec) {
    	Drawable dr = null;
    	if(entry.tabIcon instanceof String){
    		KonyMain.getActContext();
    		dr=KonyMain.loadDrawable((String)entry.tabIcon);
    	}else{
    		dr=DrawableStyle.toDrawable(entry.tabIcon);
    	}
        tabHost.addTab(tabSpec.setIndicator(entry.tabTitle, dr));
        final int tabCount = tabHost.getTabWidget().getChildCount();
        
        // The new indicator is the last TabWidget child, so it gets tabHeight and, when styles are
        // valid, its own state drawable.
        View tabIndicator = tabHost.getTabWidget().getChildAt(tabCount - 1);
        tabIndicator.getLayoutParams().height = tabHeight;
        
        if(hasDrawables) {
        	tabIndicator.setBackgroundDrawable(createTabStateDrawable());
        }
    }

    /**
     * Records the entry, which also serves as the page factory, and adds a tab. With valid styles
     * above level 3 it tries a custom TabIndicatorView; otherwise, or if that throws, the default
     * indicator is used.
     */
    public final void addTab(TabContentEntry entry) {
        tabEntries.add(entry);
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(entry.tabId).setContent(entry);
        if (hasDrawables) {
        	if(KonyMain.sdkVersion > 3) {
                TabIndicatorView tabIndicator = new TabIndicatorView(KonyMain.getActContext(), entry);
                
                try {
                    // setIndicator(View) is looked up by reflection; on failure the plain indicator is used
                    Method meth = tabSpec.getClass().getMethod("setIndicator", View.class);
                    meth.invoke(tabSpec, tabIndicator);
                    tabHost.addTab(tabSpec);
                } 
                catch (Exception e) {
                	addTabWithSpec(entry, tabSpec);
                }
        	}
        	else {
            	addTabWithSpec(entry, tabSpec);
        	}
        }
        else {
        	addTabWithSpec(entry, tabSpec);
        }
        // Whichever path was taken, the new indicator is the last child, and its position becomes
        // the touch listener's tab index.
        final int tabCount = tabHost.getTabWidget().getChildCount();
        tabHost.getTabWidget().getChildAt(tabCount - 1).setOnTouchListener(new TabTouchListener(tabCount - 1));
    }

    @Override
    public final void setMargins(int[] margins) {
        // Stores the array in weights and lets LayoutUtil apply it to layoutParams before they are
        // set again on this view.
        weights = margins;
        LayoutUtil.applyMargins(margins, this, layoutParams);
        this.setLayoutParams(layoutParams);
    }

    @Override
    public final void setPadding(int[] padding) {
        paddings = padding;
        // Expects at least four values in left, top, right, bottom order. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        super.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    @Override
    public final void setTextResource(int resID) {
    }

    @Override
    public final void setTextValue(String text) {
    }

    /**
     * Releases indicator drawables, then every drawable this widget built, clears the entries and
     * removes the TabHost. Afterwards tabHost and tabEntries are null, so addTab, detach and other
     * TabHost users must not be called.
     */
    @Override
    public final void cleanup() {
        if(tabHost != null && hasDrawables && KonyMain.sdkVersion > 3) {
	        // Custom indicators exist only when styles were valid above level 3. The loop stops at
	        // the first indicator that is not a TabIndicatorView.
	        for (int count = 0; count < tabEntries.size(); count++) {
	        	View tabIndiatorView = tabHost.getTabWidget().getChildAt(count);
	        	if(tabIndiatorView instanceof TabIndicatorView) {
	        		((TabIndicatorView)tabIndiatorView).releaseDrawables();
	        	}
	        	else 
	        		 break;
	        }
        }
        if (tabBackground != null) {
            // Clears the drawable's callback reference to its view before the field is dropped.
            // The same order is followed for each drawable below.
            tabBackground.setCallback(null);
            tabBackground  = null;
        }
        if (enabledBackground != null) {
            enabledBackground.setCallback(null);
            DrawableStyle.releaseDrawable(enabledBackground);
            enabledBackground = null;
        }

        if (pressedBackground != null) {
            pressedBackground.setCallback(null);
            DrawableStyle.releaseDrawable(pressedBackground);
            pressedBackground = null;
        }

        if (selectedDrawable != null) {
            selectedDrawable.setCallback(null);
            DrawableStyle.releaseDrawable(selectedDrawable);
            selectedDrawable = null;
        }

        if (unselectedDrawable != null) {
            unselectedDrawable.setCallback(null);
            DrawableStyle.releaseDrawable(unselectedDrawable);
            unselectedDrawable = null;
        }

        if (pressedDrawable != null) {
            pressedDrawable.setCallback(null);
            DrawableStyle.releaseDrawable(pressedDrawable);
            pressedDrawable = null;
        }

        if (tabEntries != null) {
            tabEntries.clear();
            tabEntries = null;
        }

        if (tabHost != null) {
            tabHost.setBackgroundDrawable(null);
            removeAllViews();
            tabHost  = null;
        }
    }

    @Override
    public final String getLabel() {
        return "KonyTabWidget";
    }
    
    /**
     * Custom tab indicator with an optional centered icon and a bottom-aligned single-line title.
     * The title is restyled from the widget's three states as its pressed and selected state
     * changes.
     */
    final class TabIndicatorView extends RelativeLayout {
        private StateListDrawable background = null;
        private Drawable iconDrawable = null;
        private TabWidgetLayout outer;
        
        public TabIndicatorView(KonyMain context, TabContentEntry tabEntry) 
        {
            super(context);
            outer = TabWidgetLayout.this; 
            /*
             * Create the top level view with zero width; the layout weight
             * distributes the free space amongst the tabs.
             */
            this.setLayoutParams(new LinearLayout.LayoutParams(
                    DrawableStyle.toPixels(0), outer.tabHeight, 1.0f));
            
            // The icon follows the same rule as addTabWithSpec: a String is loaded by name, and
            // anything else goes through DrawableStyle.toDrawable.
            if (tabEntry.tabIcon != null) {
            	if(tabEntry.tabIcon instanceof String){
            		KonyMain.getActContext();
            		iconDrawable=KonyMain.loadDrawable((String)tabEntry.tabIcon);
            	}else{
            		iconDrawable=DrawableStyle.toDrawable(tabEntry.tabIcon);
            	}
                ImageView image = new ImageView(KonyMain.getActContext());
                image.setImageDrawable(iconDrawable);
                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(image, imageParam);
                
            }

            // A null or empty title adds no label, so drawableStateChanged finds no title view and
            // skips styling.
            if (tabEntry.tabTitle != null && !tabEntry.tabTitle.equals("")) {
                LayoutParams  textParam = null;
                textParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                TextView textView = new TextView(KonyMain.getActContext());
                // The platform title id lets drawableStateChanged and setAccessibility find this
                // label.
                textView.setId(android.R.id.title);
                textView.setText(tabEntry.tabTitle);
                if (outer.middleDrawableState != null) {
                	outer.middleDrawableState.applyStyle(textView);
                }
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setHorizontallyScrolling(true);
                addView(textView, textParam);
            }

            // Each indicator gets its own state list, so its pressed and selected looks are
            // independent.
            background = outer.createTabStateDrawable();
            setBackgroundDrawable(background);

            LinearLayout.LayoutParams tabTitleAttr = (LinearLayout.LayoutParams) getLayoutParams();
            int mode = outer.indicatorMode;
        }

        @Override
        protected final void drawableStateChanged() {
            super.drawableStateChanged();
            View tabLabel = findViewById(android.R.id.title);

            if (tabLabel != null) {
                if (outer.bottomDrawableState != null && isPressed()) {
                	outer.bottomDrawableState.applyStyle((TextView) tabLabel);
                }
                else if (outer.topDrawableState != null && isSelected()) {
                	outer.topDrawableState.applyStyle((TextView) tabLabel);
                }
                else if (outer.middleDrawableState != null) {
                	outer.middleDrawableState.applyStyle((TextView) tabLabel);
                }
            }

            if (outer.tabHost.getCurrentTabView() == this) {
                outer.tabHost.findViewById(outer.tabLineId).getBackground().setState(getDrawableState());
            }
        }   
        
        
        /**
         * Clears the callbacks on its background and icon drawables and removes its background.
         * cleanup calls this for each custom indicator.
         */
        public final void releaseDrawables() {
            if (background != null) {
                background.setCallback(null);
                background = null;
            }
            if (iconDrawable != null) {
                iconDrawable.setCallback(null);
                iconDrawable = null;
            }
            setBackgroundDrawable(null);
        }
    }

    /**
     * Describes one tab and acts as its TabHost content factory. contentFactory must be assigned
     * before the TabHost asks for the page, because createTabContent calls it directly.
     */
    public final class TabContentEntry implements TabHost.TabContentFactory {
        private String tabId;
        private String tabTitle;
        private Object tabIcon;
        private int tabIndex;
        ViewProvider contentFactory;
        /**
         * Exposed so TabContentLayout can read the widget's measured height, tabHeight and
         * childrenFlag.
         */
        final TabWidgetLayout outer = TabWidgetLayout.this;

		TabContentEntry(String id, String title, Object iconUrl, int tabIndex) {
            this.tabId = id;
            this.tabTitle = title;
            this.tabIcon = iconUrl;
            this.tabIndex = tabIndex;
        }
		
		@Override
		public final View createTabContent(String tag) {
			View contentView = contentFactory.getContentView();
			ViewGroup content = new TabContentLayout(this, KonyMain.getActivityContext());
			content.addView(contentView);

			if (forceViewPager || heightOverridden || (scrollFlag && !contentFactory.isEmpty())) {
				WrapperLayout container = new WrapperLayout(KonyMain.getActContext());

			    container.setScrollContainer(true);
			    container.setFocusMode(2);
			    container.setLayoutParams(new ViewPager.LayoutParams());
				container.addView(content);
				content = container;
			}

	    	// Reports this tab's index to the content listener once its page is built.
	    	if (contentListener != null) 
	    	    contentListener.setPosition(tabIndex);
	    	
			return content;
	    }
    }

    @Override
    public final void onTabChanged(String tabId) {
        if (tabChangeListener != null) {
            tabChangeListener.updateState(WidgetBridge.SELECTED_INDEX, getPadding());
        }
    }

    @Override
    public final void setFocus() {
        // Makes the view focusable in touch mode only long enough for requestFocus to succeed,
        // then turns that off again.
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    @Override
    public final void detach() {
        // Rebuilds all drawables from the stored styles. With valid styles above level 3, it also
        // gives each tab indicator a fresh state list.
        setTabDrawables(topDrawableState, middleDrawableState, bottomDrawableState);
        
        if(tabHost != null && hasDrawables && KonyMain.sdkVersion > 3) {
	        for (int i = 0; i < tabEntries.size(); i++) {
	        	tabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(createTabStateDrawable());
	        }
        }
    }

    @Override
    public final void setLeftEnabled(boolean enable) {
        // Shows or hides the tab line.
        setTabLineVisible(enable);
    }

    @Override
    public final void setRightEnabled(boolean enable) {
        // Sets the flag returned by isAutoHeight and passed to flex children by TabContentLayout.
        childrenFlag = enable;
    }

    @Override
    public final void setAccessibility(String text, int index) {
		// Replaces the visible title text of the tab at index. An indicator without a title view
		// is left unchanged.
		View tabView = tabHost.getTabWidget().getChildTabViewAt(index);

		if (tabView.findViewById(android.R.id.title) != null) {
			((TextView) tabView.findViewById(android.R.id.title)).setText(text);
		}
	}

    @Override
    public final void setHeight(int height) {
        // Marks the height as overridden, so tab pages created later are wrapped in a
        // WrapperLayout. It then applies the height and posts a layout request that runs on a
        // later message-loop pass.
        heightOverridden = true;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        post(new RequestLayoutRunnable(this));
    }

    @Override
    public final void setTabChangeListener(DataSource tabListener) {
        this.tabChangeListener = tabListener;
    }

    @Override
    public final long getDefaultWidth() {
        // Both defaults are looked up by key in LayoutDefaults.
        return LayoutDefaults.getDefaultLength("TabWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return LayoutDefaults.getDefaultLength("TabHeight");
    }

    @Override
    public final void onAttached() {
        // From now on, pages built by createTabContent are always wrapped.
        forceViewPager = true;
    }

    @Override
    public final boolean isAutoHeight() {
    	return childrenFlag;
    }
    
    @Override
    public final void onDetached() {
        // Marks this view for a new layout on the next layout pass without requesting one itself.
        this.forceLayout();
    }

    /**
     * Per-indicator touch listener holding that indicator's position.
     */
    final class TabTouchListener implements View.OnTouchListener {
        private TabWidgetLayout outer = TabWidgetLayout.this;
        private int tabIndex;

        public TabTouchListener (int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // While touches are blocked, the callback's item is cleared and the event is consumed,
            // so the TabHost does not switch tabs.
            if(AppState.isTouchBlocked()) {
            	  outer.touchCallback.clearItem();
            	return true;
            }
            
            // Only the release reports the index. Returning false leaves the event to the
            // indicator's own handling, so the tab still switches.
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
                outer.touchCallback.setIndex(tabIndex);
            }
            return false;
        }
    }

}
