/*
 * Builds and manages one full-screen form as a RelativeLayout that stacks a background view, a
 * title bar, an optional toolbar, top and bottom bars, a FlexLayout content area with a progress
 * spinner, and an optional side drawer. setFormMode must run before any content method, because it
 * creates the content container and its layout params. Children then arrive through appendChild,
 * insertChildAt, addTopView and addBottomView, and applyPresentation pushes padding, menu items,
 * background, title and drawer setup to the activity. Flagged GestureBoxLayout children are routed
 * to the top or bottom bar and all others go to the content. dispatchTouchEvent applies an
 * optional clip rectangle and passes each event to every registered gesture detector, while
 * FormDrawerToggle relays drawer events to a DrawerCallback.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.media.FlexLayout;
import app.media.FlexLayoutParams;
import app.media.PermissionQueryListener;
import app.media.PullPushView;
import app.media.ScrollListener;
import app.media.TouchListener;
import com.solvavo.android.ActionBarHelper;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class KonyFormLayout extends RelativeLayout implements MenuItem.OnMenuItemClickListener,
		View.OnCreateContextMenuListener, SkinnableWidget {

	/**
	 * View ids come from KonyMain.getViewId. TITLE_LAYOUT anchors the BELOW rules for the toolbar
	 * and top bar, and SCROLL_LAYOUT is given to the content container in setFormMode.
	 */
	public static final int TITLE_LAYOUT = KonyMain.getViewId("TITLE_LAYOUT");
	public static final int SCROLL_LAYOUT = KonyMain.getViewId("SCROLL_LAYOUT");
	/**
	 * Id given to the activity toolbar when the constructor moves it into this form, so the top
	 * bar can be placed BELOW it.
	 */
	private static int ACTIONBAR_LAYOUT = KonyMain.getViewId("ACTIONBAR_LAYOUT");
	private boolean dimOverlay;

	/**
	 * Detectors grouped by event type. Each inner array holds detectors under increasing keys from
	 * addGestureDetector, and dispatchTouchEvent feeds every touch event to all of them, across
	 * all event types.
	 */
	private SparseArray<SparseArray<GestureDetector>> gestureDetectors = new SparseArray<SparseArray<GestureDetector>>();
	private SparseArray<SparseArray<ScaleGestureDetector>> scaleGestureDetectors = new SparseArray<SparseArray<ScaleGestureDetector>>();

	// Title Layout
	LinearLayout titleBar;
	TextView titleView;

	private String caption;

	// Top Layout
	LinearLayout topBar;

	// Bottom Layout
	LinearLayout bottomBar;

	// Title Drawable Styled
	private DrawableStyle titleStyle;

	// Content
	private FlexLayout content;
	// ContentLayout
	private RelativeLayout.LayoutParams contentLayoutParams = null;
	/**
	 * Stored here so that setFormMode can hand them to the content when it creates it later. The
	 * setters also forward them at once if the content already exists.
	 */
	private FlexLayout.ContentListener contentListener;
	private FlexLayout.FormHeightListener formHeightListener;
	private ScrollListener scrollListener;

	// background
	private DrawableStyle currentStyle;
	/**
	 * Built from the title style by setTitleStyle. It is applied to the title bar only while no
	 * custom background has been set.
	 */
	private Drawable titleBackground;

	private Drawable backgroundDrawable;
	private View backgroundView;

	/**
	 * Raw Vector of MenuEntry objects. applyPresentation hands it to KonyMain.setMenuItems, and
	 * onMenuItemClick searches it by title.
	 */
	private Vector menuItems = new Vector();
	private Context context = null;

	private MenuActionHandler menuHandler = null;
	/**
	 * Once setCustomBackground sets this, setCaption and setTitleStyle no longer replace the title
	 * bar background with the styled one. Nothing in this class sets it back to false.
	 */
	private boolean hasCustomBackground;
	/**
	 * Number of views added through addTopView and addBottomView. insertChildAt uses them as
	 * offsets so that inserted views keep clear of those views.
	 */
	private int topChildCount = 0;
	private int bottomChildCount = 0;
	private String formId;
	private boolean barsDetached;

	private ProgressBar progressBar;
	private PaintDrawable spinnerBackground;

	/**
	 * The color takes effect only after setProgressColor also sets progressTinted. Until then,
	 * each show of the spinner clears its color filter.
	 */
	private int progressColor = 0;
	private boolean progressTinted = false;

	public boolean stateFlag;
	private int viewMode = 1;

	/**
	 * Read by setLayoutExpanded and compared in setFormLayoutMode, which returns early when the
	 * requested mode equals this value.
	 */
	public int layoutMode = 0;// FormLayoutModeDefault
	/**
	 * Set by setFormMode. Any non-zero value stops setFormLayoutMode from moving views, and makes
	 * setLayoutExpanded toggle content visibility instead.
	 */
	private int formMode = 0;
	private int orientation;
	/**
	 * Integer.MIN_VALUE marks that no override is set, and getEffectiveOrientation then returns
	 * the plain orientation.
	 */
	private int orientationOverride = Integer.MIN_VALUE;
	private String orientationName;

	private OpenStateListener openStateListener;
	private DrawerLockListener drawerLockListener;
	private SwipeListener swipeListener;
	private ShowListener showListener;
	private HideListener hideListener;
	private DataSource formHandler;
	private TouchListener touchInterceptor;
	private boolean topBarAttached = false;
	private boolean bottomBarAttached = false;

	private BackPressListener backPressListener;

	private FrameLayout.LayoutParams scrollLayoutParams;
	private Rect insets = new Rect(0, 0, 0, 0);
	/**
	 * Holds the content container's own padding, recorded once by setFormMode. applyPadding adds
	 * the skin border to these values, so padding does not grow when applyPadding is called again.
	 */
	private Rect contentPadding = new Rect(0, 0, 0, 0);
	private boolean touchEnabled = true;
	public int extraOffset = 0;

	private int fontSize = 16;
	private String accessibilityHint = null;

	private DrawerLayout drawerLayout = null;
	private DrawerLayout.LayoutParams drawerLayoutParams;
	private int drawerWidth;
	private boolean drawerEnabled = false;
	private String drawerOpenHint;
	private String drawerCloseHint;
	private String drawerAlign;
	private LuaWidget drawerWidget;
	private DrawerCallback drawerCallback;
	private GestureDetector wearGestureDetector = null;
	private boolean wearGestureEnabled = false;
	private Rect systemGestureRect;
	private boolean lastGestureEnabled = true;
	private boolean systemGestureEnabled = true;
	private List<Rect> gestureExclusionRects = new ArrayList<Rect>();
	private GestureDetector touchGestureDetector = null;

	/**
	 * When non-null, dispatchTouchEvent consumes any touch outside this rectangle without passing
	 * it on. setFocusArea sets it, and releaseViews clears it.
	 */
	private Rect clipRect = null;
	private View focusedView = null;

	/**
	 * Constructor for KonyFormLayout to create form layout.
	 * 
	 * @param konyMain
	 */
	public KonyFormLayout(KonyMain konyMain) {
		// Children are added in z-order: the background view first so it is drawn behind
		// everything, then the title bar and toolbar. The bars, content and spinner are added
		// later by setBarsDetached and setFormMode.
		super(konyMain);
		context = konyMain;
		setLayoutParams(new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// Create Title Bar
		titleBar = new LinearLayout(context);
		titleBar.setBackgroundColor(Color.GRAY);
		titleBar.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleBar.setLayoutParams(rParams);
		titleBar.setId(TITLE_LAYOUT);

		// Title
		titleView = new TextView(context);
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = DrawableStyle.toPixels(5);
		titleParams.bottomMargin = DrawableStyle.toPixels(5);
		titleParams.weight = 1;
		titleView.setLayoutParams(titleParams);
		// Set Default text
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleBar.addView(titleView);

		/**
		 * Progressbar
		 */
		progressBar = new ProgressBar(context);
		// Layout params for the spinner, which setFormMode adds after the content container so
		// that it is drawn above the content.
		rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		rParams.addRule(RelativeLayout.CENTER_IN_PARENT, SCROLL_LAYOUT);
		spinnerBackground = new PaintDrawable(Color.argb(128, 192, 192, 192));
		spinnerBackground.setCornerRadius(6f);
		progressBar.setBackgroundDrawable(spinnerBackground);

		progressBar.setIndeterminate(true);
		progressBar.setMinimumWidth(DrawableStyle.toPixels(8));
		progressBar.setMinimumHeight(DrawableStyle.toPixels(8));
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(rParams);

		bottomBar = new LinearLayout(context);
		bottomBar.setOrientation(LinearLayout.VERTICAL);
		// Id 4 is the anchor that setBottomBarAttached(false) uses in its ABOVE rule for the
		// content.
		bottomBar.setId(4);// BOTTOM_LAYOUT
		rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar.setLayoutParams(rParams);
		bottomBar.setVisibility(View.GONE);
		backgroundView = new View(context);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rp.addRule(ALIGN_PARENT_TOP);
		addView(backgroundView, rp);
		addView(titleBar);
		// Create Top Bar
		topBar = new LinearLayout(context);
		// Id 3 is the anchor that setTopBarAttached(false) uses in its BELOW rule for the content.
		topBar.setId(3);// TOP_LAYOUT
		topBar.setOrientation(LinearLayout.VERTICAL);

		rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// actionBarEnabled is already true here: field initializers run before the constructor
		// body even though the field is declared below. The toolbar is detached from its old
		// parent first, because adding a view that still has a parent throws
		// IllegalStateException.
		if (ActionBarHelper.isActionBarEnabled() && actionBarEnabled) {
			KonyMain.getActContext();
			toolbar = KonyMain.getToolbar();
			if (toolbar != null) {
				toolbar.setId(ACTIONBAR_LAYOUT);
				if (toolbar.getParent() != null)
					((ViewGroup) toolbar.getParent()).removeView(toolbar);
				RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ActionBarHelper.getActionBarSize());
				toolbarParams.addRule(RelativeLayout.BELOW, TITLE_LAYOUT);
				toolbar.setLayoutParams(toolbarParams);
				this.addView(toolbar);
			}
			rParams.addRule(RelativeLayout.BELOW, ACTIONBAR_LAYOUT);
		} else
			rParams.addRule(RelativeLayout.BELOW, TITLE_LAYOUT);
		topBar.setLayoutParams(rParams);
		// With the action bar on, the form's own title bar is hidden, and captions go to the
		// action bar through setCaption and applyPresentation.
		if (ActionBarHelper.isActionBarEnabled()) {
			setTitleVisible(false);
			ActionBarHelper.setHomeAsUpEnabled(false);
			ActionBarHelper.setActionBarBackground((Drawable) null);
		}
		// Only wear devices get this detector. While it exists, onInterceptTouchEvent lets it
		// decide interception.
		if (KonyApplication.isWearDevice) {
			wearGestureDetector = new GestureDetector(new SwipeGestureListener());
		}

	}

	/**
	 * Declared after the constructor, but their initializers still run before the constructor
	 * body.
	 */
	private Toolbar toolbar;
	private boolean actionBarEnabled = true;

	public void setFormId(String id) {
		formId = id;
	}

	public String getFormId() {
		return formId;
	}

	/**
	 * The screen is kept awake while the spinner is visible. The tint is applied at each show, so
	 * a color set while the spinner is showing appears at the next show. MULTIPLY blends the color
	 * with the drawable's pixels.
	 */
	public void setProgressVisible(boolean flag) {
		progressBar.setKeepScreenOn(flag);
		progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);

		if (flag) {
			// colour settings
			if (progressTinted) {
				progressBar.getIndeterminateDrawable().setColorFilter(progressColor,
						PorterDuff.Mode.MULTIPLY);
			} else {
				progressBar.getIndeterminateDrawable().clearColorFilter();

			}
		}

	}

	public void setProgressColor(int color) {
		progressColor = color;
		progressTinted = true;
	}

	/**
	 * Used by appendChild and insertChildAt so that a view moved between containers does not
	 * trigger the single-parent IllegalStateException.
	 */
	private static void removeFromParent(View v) {
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			KonyApplication.getLogger().log(0, "KonyForm",
					"The child being added already has a parent so removing it");
			parent.removeView(v);
		}
	}

	/**
	 * Requires setFormMode to have created the content first.
	 */
	public void addContentView(View v) {
		content.addView(v);
	}

	/**
	 * A WrapperLayout is classified by its first child, so a wrapped GestureBoxLayout flagged for
	 * the top bar still lands in the top bar.
	 */
	public void appendChild(View child) {
		removeFromParent(child);
		GestureBoxLayout boxLayout = null;
		if (child instanceof GestureBoxLayout) {
			boxLayout = (GestureBoxLayout) child;
		} else if (child instanceof WrapperLayout) {
			WrapperLayout wLayout = (WrapperLayout) child;
			View c = wLayout.getChildAt(0);
			if (c instanceof GestureBoxLayout) {
				boxLayout = (GestureBoxLayout) c;
			}
		}
		// Flagged box layouts go to the top or bottom bar. Every other child is added to the
		// content.
		if (boxLayout != null) {
			if (boxLayout.isFirstFlag()) {
				topBar.addView(child);
				topBar.setVisibility(View.VISIBLE);
			} else if (boxLayout.isSecondFlag()) {
				bottomBar.addView(child);
				bottomBar.setVisibility(View.VISIBLE);
			} else {
				content.addView(child);
			}
		} else {
			content.addView(child);
		}
	}

	public void insertChildAt(View child, int index) {
		removeFromParent(child);
		GestureBoxLayout boxLayout = null;
		if (child instanceof GestureBoxLayout) {
			boxLayout = (GestureBoxLayout) child;
		} else if (child instanceof WrapperLayout) {
			WrapperLayout wLayout = (WrapperLayout) child;
			// As in appendChild, the wrapper's first child is used only if it is a
			// GestureBoxLayout.
			View c = wLayout.getChildAt(0);
			if (c instanceof GestureBoxLayout) {
				boxLayout = (GestureBoxLayout) c;
			}
		}
		// Top bar example: topChildCount 2, index 1 and four children give idx 3. A larger index
		// is clamped to the child count, so it appends.
		int idx;
		if (boxLayout != null) {
			if (boxLayout.isFirstFlag()) {
				idx = index + topChildCount;
				int max = topBar.getChildCount();
				if (idx > max) {
					idx = max;
				}
				topBar.addView(child, idx);
				topBar.setVisibility(View.VISIBLE);
			} else if (boxLayout.isSecondFlag()) {
				// Bottom bar: the index is clamped to childCount minus bottomChildCount. With 5
				// children and bottomChildCount 2, index 9 becomes 3.
				idx = bottomBar.getChildCount() - bottomChildCount;
				if (index > idx) {
					index = idx;
				}
				bottomBar.addView(child, index);
				bottomBar.setVisibility(View.VISIBLE);
			} else {
				// The limit comes from the root container's child count, so an index past the end
				// appends instead of throwing.
				idx = content.getRootContainer().getChildCount();
				if (index > idx) {
					index = idx;
				}
				content.addView(child, index);
			}
		} else {
			idx = content.getRootContainer().getChildCount();
			if (index > idx) {
				index = idx;
			}
			content.addView(child, index);
		}
	}

	/**
	 * The GestureBoxLayout flag or FlexLayout marker set here lets a later appendChild or
	 * insertChildAt of the same view route it back to the top bar.
	 */
	public void addTopView(View child) {
		ViewGroup parent = (ViewGroup) child.getParent();
		if (parent != null)
			parent.removeView(child);
		topBar.addView(child);
		topBar.setVisibility(View.VISIBLE);
		topChildCount++;
		if (child instanceof GestureBoxLayout) {
			((GestureBoxLayout) child).setFirstFlag(true);
		} else if (child instanceof FlexLayout) {
			((FlexLayout) child).setInTopBar(true);
		}
	}

	/**
	 * Mirror of addTopView for the bottom bar, using the second flag and bottomChildCount.
	 */
	public void addBottomView(View child) {
		ViewGroup parent = (ViewGroup) child.getParent();
		if (parent != null)
			parent.removeView(child);
		bottomBar.addView(child);
		bottomBar.setVisibility(View.VISIBLE);
		bottomChildCount++;
		if (child instanceof GestureBoxLayout) {
			((GestureBoxLayout) child).setSecondFlag(true);
		} else if (child instanceof FlexLayout) {
			((FlexLayout) child).setInBottomBar(true);
		}
	}

	public void addContentAt(View v, int position,
			FlexLayoutParams params) {
		content.addChildAtWithParams(v, position, params);
	}

	public void addContent(View v, FlexLayoutParams atts) {
		content.addChildWithParams(v, atts);
	}

	/**
	 * Without the action bar, a null caption hides the title view. Otherwise the text is shown,
	 * the styled title background is applied unless a custom one exists, and the caption is
	 * announced only when no accessibility hint is set. With the action bar, a null caption leaves
	 * the action bar title unchanged.
	 */
	public void setCaption(String text) {
		caption = text;
		if (!ActionBarHelper.isActionBarEnabled()) {
			if (text == null) {
				titleView.setVisibility(View.GONE);

			} else {
				titleView.setText(text);
				titleView.setVisibility(View.VISIBLE);
				if (titleStyle != null && !hasCustomBackground && titleBackground != null) {
					titleBar.setBackgroundDrawable(titleBackground);
				}
				if (accessibilityHint == null) {
					LuaWidget.announceAccessibilityHint(text, null);
				}
			}
		} else {
			if (caption != null)
				ActionBarHelper.setActionBarTitle(caption, titleStyle);
		}
	}

	public String getCaption() {
		return caption;
	}

	public void addMenuItem(MenuEntry action) {
		menuItems.add(action);
	}

	@Override
	public void setSkin(DrawableStyle style) {
		// Only stores the drawable. Nothing changes on screen until applySkin or applyPresentation
		// runs.
		this.currentStyle = style;
		if (style != null) {
			backgroundDrawable = style.getBackgroundDrawable();
		} else {
			// *** Reset to default ***
			backgroundDrawable = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo contextMenuInfo) {
		// Every context menu gets the same single fixed item.
		menu.add("Context Menu");
	}

	/**
	 * Order matters: padding and menus first, then the background, title and drawer toggle, and
	 * last the registration with the activity as the current form.
	 */
	public void applyPresentation() {
		applyPadding();
		// Adds menus to Options menu
		KonyMain.setMenuItems(menuItems);
		// Adds background to KonyForm
		if (backgroundDrawable != null) {
			if (titleBar.getVisibility() == View.VISIBLE) {
				// measure(0, 0) passes UNSPECIFIED specs, giving the title bar's natural height
				// even before layout. If that height is 48 px, the background starts 48 px down,
				// so it is not drawn under the bar.
				titleBar.measure(0, 0);
				int yDiff = titleBar.getMeasuredHeight();
				InsetDrawable drawable = new InsetDrawable(backgroundDrawable, 0, yDiff, 0, 0);
				backgroundView.setBackgroundDrawable(drawable);
			} else
				backgroundView.setBackgroundDrawable(backgroundDrawable);
		}
		ActionBarHelper.setActionBarTitle(caption != null ? caption : "", titleStyle);
		if (drawerEnabled) {
			String packageName = context.getPackageName();
			Resources resources = context.getResources();
			// getIdentifier returns 0 when no string of that name exists in the app package.
			int openHintResId = resources.getIdentifier("open_drawer_hint", "string", packageName);
			int closeHintResId = resources.getIdentifier("close_drawer_hint", "string", packageName);
			KonyMain actContext = KonyMain.getActContext();
			// The previous form's toggle is removed before a new one is added, so drawer events
			// reach only the current toggle.
			if (actContext.drawerToggle != null) {
				drawerLayout.removeDrawerListener(actContext.drawerToggle);
			}
			// Requires drawerLayout to exist, so initDrawer or setDrawerWidget must have run
			// before applyPresentation.
			actContext.drawerToggle = new FormDrawerToggle(KonyMain.getActContext(), drawerLayout,
					KonyMain.getAppContext().getResources()
							.getIdentifier(KonyMain.getDrawerIconName(), "drawable",
									KonyMain.getAppContext().getPackageName()),
					openHintResId, closeHintResId);
			drawerLayout.addDrawerListener(actContext.drawerToggle);
			// Temporary (0) and persistent (1) show the drawer indicator. Permanent (2) locks the
			// drawer open with no scrim and needs drawerAlign to be set.
			switch (drawerType) {
			case 0:
				actContext.drawerToggle.setDrawerIndicatorEnabled(true);
				break;
			case 1:
				actContext.drawerToggle.setDrawerIndicatorEnabled(true);
				break;
			case 2:
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				drawerLayout.setScrimColor(0);
				if (drawerAlign.equalsIgnoreCase("left")) {
					// Example for the permanent type: screen 1080 px and drawer 300 px give
					// content 780 px wide, shifted right by 300 px when the drawer is on the left.
					getContentView().setTranslationX(drawerWidth);
				}
				getContentView().getLayoutParams().width = KonyMain.getAppContext()
						.getResources().getDisplayMetrics().widthPixels - drawerWidth;
				getContentView().requestLayout();
				break;
			}
		}
		KonyMain.getActContext().setCurrentForm(this);
	}

	/**
	 * Directions 1 to 5 use built-in slide animations at 800 ms. Directions 6 to 10 load app
	 * animation resources by name at 400 ms. Any other value, or a missing resource, leaves the
	 * form without an animation.
	 */
	public void playAnimation(int fromDirection) {
		Animation anim = null;
		long duration = 800;
		switch (fromDirection) {
		case 1:
			anim = AnimationUtils.makeInChildBottomAnimation(context);
			break;
		case 2:
			anim = AnimationUtils.makeInAnimation(context, true);
			break;
		case 3:
			anim = AnimationUtils.makeInAnimation(context, false);
			break;
		case 4:
			anim = AnimationUtils.makeOutAnimation(context, true);
			break;
		case 5:
			anim = AnimationUtils.makeOutAnimation(context, false);
			break;
		case 6:
			anim = findAnimation("grow_fade_from_center");
			duration = 400;
			break;
		case 7:
			anim = findAnimation("grow_fade_from_topright");
			duration = 400;
			break;
		case 8:
			anim = findAnimation("grow_fade_from_bottomleft");
			duration = 400;
			break;
		case 9:
			anim = findAnimation("fancy_anim");
			duration = 400;
			break;
		case 10:
			anim = findAnimation("slide_in_down");
			duration = 400;
			break;
		}
		if (anim == null) {
			return;
		}
		anim.setDuration(duration);
		setAnimation(anim);
	}

	private Animation findAnimation(String animationName) {
		Animation ani = null;
		// getIdentifier yields 0 for a missing resource, which makes this return null.
		int id = context.getResources().getIdentifier(animationName, "anim", context.getPackageName());
		if (id > 0) {
			ani = AnimationUtils.loadAnimation(context, id);
		}
		return ani;
	}

	public void setFontSize(int size) {
		fontSize = size;
	}

	public int getFontSize() {
		return fontSize;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (menuHandler != null) {
			for (int i = 0; i < menuItems.size(); i++) {
				MenuEntry ca = (MenuEntry) menuItems.elementAt(i);
				if (item.getTitle().toString().compareTo(ca.title) == 0) {
					menuHandler.onMenuAction(ca);
					return true;
				}
			}
		}
		return false;
	}

	public void setMenuHandler(MenuActionHandler eventSource) {
		menuHandler = eventSource;
	}

	/**
	 * Only hides the title bar. Passing true leaves its visibility as it was.
	 */
	public void setTitleVisible(boolean visible) {
		if (!visible) {
			titleBar.setVisibility(View.GONE);
		}
	}
	/**
	 * The background is built once here and kept in titleBackground, which setCaption reuses. Text
	 * styling reaches only the form's own title view; with the action bar, only the background is
	 * forwarded.
	 */
	public void setTitleStyle(DrawableStyle style) {
		titleStyle = style;
		if (titleStyle != null) {
			titleBackground = (style.createBackground(true));
			if (!ActionBarHelper.isActionBarEnabled()) {
				titleView.setTextColor(titleStyle.getFontColor());
				titleView.setTextSize(titleStyle.getFontSize());
				titleView.setBackgroundColor(Color.TRANSPARENT);
				titleView.setTypeface(titleStyle.getTypeface(), titleStyle.getFontStyle());
				if (titleStyle.getGradientBottomColor() == Color.TRANSPARENT) {
					titleStyle.setGradientTopColor(titleStyle.getBackgroundColor());
					titleStyle.setGradientBottomColor(titleStyle.getBackgroundColor() + 0xFFFFFF);
				}
				if (!hasCustomBackground && titleBackground != null)
					titleBar.setBackgroundDrawable(titleBackground);
			} else {
				if (titleBackground != null)
					ActionBarHelper.setActionBarBackground(titleBackground);
			}
		}
	}

	/**
	 * Sets hasCustomBackground permanently, so later title styles keep this drawable in place.
	 */
	public void setCustomBackground(Drawable drawable) {
		hasCustomBackground = true;
		if (!ActionBarHelper.isActionBarEnabled())
			titleBar.setBackgroundDrawable(drawable);
		else {
			ActionBarHelper.setActionBarBackground(drawable);

		}
	}

	/**
	 * sets form layout Mode
	 * 
	 * @param mode
	 */
	public void setFormLayoutMode(int mode) {
		// Requires setFormMode to have run, because content and contentLayoutParams are used.
		if (layoutMode == mode)
			return;

		layoutMode = mode;
		// In any non-zero form mode only the value is recorded, and the view tree is left alone.
		if (formMode != 0)
			return;
		switch (mode) {
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			// Modes 5 to 10 pull the root container out of the content container and place it
			// directly in this form at the container's index, with the container's layout params.
			ViewGroup group = content.getContentContainer();
			int index = indexOfChild(group);
			removeView(group);
			content.getRootContainer().setLayoutParams(contentLayoutParams);
			group.removeView(content.getRootContainer());
			addView(content.getRootContainer(), index, contentLayoutParams);
			break;
		case 0:
			// Mode 0 reverses that: the root goes back inside the content container, and the
			// container takes the root's former index.
			index = indexOfChild(content.getRootContainer());
			removeView(content.getRootContainer());
			content.getContentContainer().addView(content.getRootContainer());
			addView(content.getContentContainer(), index);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets form orientation -- PORTRAIT, LANDSCAPE, BOTH
	 * 
	 * @param value
	 */
	public void setOrientation2(int value) {
		// 0 is portrait, 1 is landscape and 2 is both, each with its name kept for
		// getEffectiveOrientation. Other values leave both fields unchanged.
		switch (value) {
		case 0:
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			orientationName = "portrait";
			break;
		case 1:
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			orientationName = "landscape";
			break;
		case 2:
			orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
			orientationName = "both";
			break;
		default:
			break;
		}
	}

	public void setOrientationOverride(String override) {
		// Passes the ActivityInfo class name and the given name to CommonUtil.getStaticFieldValue.
		// Only an Integer result is kept, so any other result leaves the previous override in
		// place.
		Object o = CommonUtil.getStaticFieldValue(ActivityInfo.class.getName(), override);
		if (o instanceof Integer) {
			orientationOverride = (Integer) o;
		}
	}

	/**
	 * Gets form orientation
	 * 
	 * @return
	 */
	public int getOrientation() {
		return orientation;
	}

	public int getEffectiveOrientation() {
		if (orientationOverride == Integer.MIN_VALUE)
			return orientation;
		return CommonUtil.resolveOrientation(orientation, orientationOverride, orientationName);
	}

	/**
	 * Calls OpenStateListener
	 * 
	 * @param state
	 */
	public void notifyOpenState(int state) {
		if (openStateListener != null) {
			// Only state 2 is reported as true; every other state is reported as false.
			openStateListener.onOpenStateChanged(state == 2 ? true : false);
		}
	}

	/**
	 * 
	 * Sets OpenListener
	 * 
	 * 
	 * @param openStateListener
	 */
	public void setOpenStateListener(OpenStateListener openStateListener) {
		this.openStateListener = openStateListener;
	}

	/**
	 * Checks if OpenStateListener is not null.
	 * 
	 * @return
	 */
	public boolean hasOpenStateListener() {
		return (openStateListener == null ? false : true);
	}

	/**
	 * Calls DrawerLockListener
	 * 
	 * @param state
	 */
	public void notifyDrawerLock(int state) {
		if (drawerLockListener != null) {
			// Same mapping as notifyOpenState: state 2 is true, anything else is false.
			drawerLockListener.onDrawerLockChanged(state == 2 ? true : false);
		}
	}

	/**
	 * 
	 * Sets DrawerLockListener
	 * 
	 * 
	 * @param drawerLockListener
	 */
	public void setDrawerLockListener(DrawerLockListener drawerLockListener) {
		this.drawerLockListener = drawerLockListener;
	}

	/**
	 * Checks if DrawerLockListener is not null.
	 * 
	 * @return
	 */
	public boolean hasDrawerLockListener() {
		return (drawerLockListener == null ? false : true);
	}

	/**
	 * Sets SwipeListener
	 * 
	 * @param swipeListener
	 * 
	 */
	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	/**
	 * returns swipe listener
	 * 
	 * @return
	 */

	public SwipeListener getSwipeListener() {
		return swipeListener;
	}

	/**
	 * @param showListener
	 */
	public void setShowListener(ShowListener showListener) {
		this.showListener = showListener;
	}

	/**
	 * @param hideListener
	 */
	public void setHideListener(HideListener hideListener) {
		this.hideListener = hideListener;
	}

	/**
	 * Calls Swipe Listener if not null
	 * 
	 * @return
	 */
	public boolean handleSwipe(boolean canSwipe) {
		// With no listener this returns false. When canSwipe is true, the listener's answer is
		// returned. When it is false, the listener is told to cancel and true is returned.
		if (swipeListener != null) {
			if (canSwipe) {
				return swipeListener.canSwipe();
			} else {
				swipeListener.onSwipeCancel();
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls Show Listener if not null
	 */
	public void notifyShow() {
		if (showListener != null) {
			showListener.onShow();
		}
	}

	/**
	 * Calls Hide Listener, if not null
	 */
	public void notifyHide() {
		if (hideListener != null) {
			hideListener.onHide();
		}
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void setTouchEnabled(boolean flag) {
		touchEnabled = flag;
	}

	/**
	 * Drawable callbacks are cleared before release so they no longer point at this form's views.
	 * Afterwards the content object still exists, but its root and every bar are empty.
	 */
	public void releaseViews() {
		focusedView = null;
		clipRect = null;
		content.getRootContainer().removeAllViews();
		if (backgroundDrawable != null) {
			backgroundDrawable.setCallback(null);
		}
		DrawableStyle.releaseDrawable(backgroundDrawable);
		if (titleBackground != null) {
			titleBackground.setCallback(null);
		}
		DrawableStyle.releaseDrawable(titleBackground);
		backgroundView.setBackgroundDrawable(null);
		backgroundDrawable = null;
		titleBar.setBackgroundDrawable(null);
		this.removeAllViews();
		topBar.removeAllViews();
		bottomBar.removeAllViews();
		accessibilityHint = null;
	}

	public void refreshContent() {
		content.refresh();
	}

	@Override
	public void applySkin() {
		// A null skin leaves the background view's current drawable in place.
		if (backgroundDrawable != null)
			backgroundView.setBackgroundDrawable(backgroundDrawable);
	}

	public void applyStyle(DrawableStyle style) {
		setSkin(style);
		applySkin();
	}

	/**
	 * This method is over ridden in order to avoid key events from getting hanlded when device native hard keys are
	 * pressed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and menu key events return false without reaching any child. All other keys are
		// dispatched normally.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU)
			return super.dispatchKeyEvent(event);

		return false;
	}

	public void setWearSwipeEnabled(boolean enabled) {
		wearGestureEnabled = enabled;
	}

	/**
	 * A new inner array is created on the first add for an event type and stored back under that
	 * type.
	 */
	public void addGestureDetector(GestureDetector gestureDetector, int eventType) {
		SparseArray<GestureDetector> gestureArray;
		if (gestureDetectors.indexOfKey(eventType) < 0) {
			gestureArray = new SparseArray();
		} else {
			gestureArray = gestureDetectors.get(eventType);
		}
		// The new detector is stored under the key one above the largest key in use, so keys run
		// 0, 1, 2 and so on while only additions happen, and an add after a removal never
		// replaces an existing detector.
		int key = gestureArray.size() == 0 ? 0 : gestureArray.keyAt(gestureArray.size() - 1) + 1;
		gestureArray.put(key, gestureDetector);
		gestureDetectors.put(eventType, gestureArray);
	}

	public void removeGestureDetector(GestureDetector gestureDetector, int eventType) {
		SparseArray<GestureDetector> gestureArray = gestureDetectors.get(eventType);
		if(gestureArray != null){
			// The detector's key is found through its value, so the same detector registered twice
			// is removed one entry at a time.
			gestureArray.remove(gestureArray.keyAt(gestureArray.indexOfValue(gestureDetector)));
			if(gestureArray.size() == 0){
				gestureDetectors.remove(eventType);
			}
		}
	}
	
	public void addScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int eventType) {
		SparseArray<ScaleGestureDetector> scaleGestureArray;
		if (scaleGestureDetectors.indexOfKey(eventType) < 0) {
			scaleGestureArray = new SparseArray();
		} else {
			scaleGestureArray = scaleGestureDetectors.get(eventType);
		}
		// Stored one above the largest key in use, as addGestureDetector does.
		int key = scaleGestureArray.size() == 0 ? 0 : scaleGestureArray.keyAt(scaleGestureArray.size() - 1) + 1;
		scaleGestureArray.put(key, scaleGestureDetector);
		scaleGestureDetectors.put(eventType, scaleGestureArray);
	}

	public void removeScaleGestureDetector(ScaleGestureDetector scaleGestureDetector, int eventType) {
		SparseArray<ScaleGestureDetector> scaleGestureArray = scaleGestureDetectors.get(eventType);
		if(scaleGestureArray != null){
			scaleGestureArray.remove(scaleGestureArray.keyAt(scaleGestureArray.indexOfValue(scaleGestureDetector)));
			if(scaleGestureArray.size() == 0){
				scaleGestureDetectors.remove(eventType);
			}
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On wear devices the swipe detector's result alone decides interception, and the normal
		// RelativeLayout logic is skipped.
		if (wearGestureDetector != null)
			return wearGestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (clipRect != null) {
			// The event point is shifted by this view's scroll offset before the test. With a clip
			// of (0,0,500,800), a touch at y 900 is consumed here and reaches no child or
			// detector.
			int dx = (int) ev.getX() + getScrollX();
			int dy = (int) ev.getY() + getScrollY();
			if (!clipRect.contains(dx, dy)) {
				return true;
			}
		}
		boolean retVal = true;
		// retVal stays true if the normal dispatch throws. LuaError is rethrown so script errors
		// still propagate, while other exceptions are only logged.
		try {

			retVal = super.dispatchTouchEvent(ev);

			if (touchGestureDetector != null) {
				touchGestureDetector.onTouchEvent(ev);
				if (KonyMain.sdkVersion < 8) {
					retVal = true;

				}
			}
		} catch (Exception ex) {
			KonyApplication.getLogger().log(0, "KonyForm", " onTouchEvent Exception -- " + ex);
			if (ex instanceof LuaError) {
				throw (LuaError) ex;
			}
		}
		// The interceptor and every detector see each event after the children do, whatever the
		// children returned.
		if (touchInterceptor != null)
			touchInterceptor.handleTouch(ev);

		int sz = gestureDetectors.size();
		for (int i = 0; i < sz; i++) {
			SparseArray<GestureDetector> ga = gestureDetectors.valueAt(i);
			for (int j = 0; j < ga.size(); j++) {
				ga.valueAt(j).onTouchEvent(ev);
			}
		}

		sz = scaleGestureDetectors.size();
		for (int i = 0; i < sz; i++) {
			SparseArray<ScaleGestureDetector> sa = scaleGestureDetectors.valueAt(i);
			for (int j = 0; j < sa.size(); j++) {
				sa.valueAt(j).onTouchEvent(ev);
			}
		}
		
		// The wear detector also gets each event in dispatch, but only while wear swipes are
		// enabled.
		if (wearGestureEnabled && wearGestureDetector != null) {
			wearGestureDetector.onTouchEvent(ev);
		}
		return retVal;
	}

	final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			// A fling with a missing start or end event is consumed without action.
			if (event1 == null || event2 == null) {
				return true;
			}
			KonyApplication.getLogger().log(0, "KonyForm", "SwipeGestureListner:OnFling is called");
			float diffY = event1.getY() - event2.getY();
			float diffX = event1.getX() - event2.getX();
			float x = event1.getX();
			// The fling must be mostly horizontal and end to the right of where it started.
			if (Math.abs(diffX) > Math.abs(diffY) && (event2.getX() > event1.getX())) {
				KonyApplication.getLogger().log(0, "KonyForm", "KonyForm onFling left to right swipe gesture is called ");
				if (wearGestureEnabled) {
					int pixels = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
					// With wear swipes on, only flings starting in the left 10% of the screen
					// count. At 400 px width, x must be 40 or less.
					if (!(x <= (pixels * 0.1f))) {
						return true;
					}
				}

				// Posting defers the listener call until the detector has finished handling the
				// event.
				post(new SwipeRunnable(this));

			}
			return true;
		}
	}

	/**
	 * @param formHeightListener
	 */
	public void setFormHeightListener(FlexLayout.FormHeightListener formHeightListener) {
		this.formHeightListener = formHeightListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		View view = (View) getParent();
		if (view == null) {
			return;
		}
		View rootContainer = view.getRootView();
		if (rootContainer == null) {
			return;
		}
		int totalHeight = rootContainer.getHeight();
		// The height is reported only when the parent is at least three quarters of the root's
		// height. With root 2000, a parent of 1800 (difference 200 is at most 500) is reported,
		// while 1200 is not.
		if ((totalHeight - view.getHeight()) <= (totalHeight / 4)) {
			if (KonyMain.platformVersion < 7000) {
				// Example: measured 1000, title 100, top 80 and bottom 60 give 760.
				formHeightListener.onFormHeightChanged(getMeasuredHeight() - titleBar.getMeasuredHeight()
						- topBar.getMeasuredHeight() - bottomBar.getMeasuredHeight());
			} else {
				// From platform version 7000, a bar marked attached is not subtracted, so its
				// height stays in the reported value.
				int eH = getMeasuredHeight() - titleBar.getMeasuredHeight();
				if (!topBarAttached) {
					eH -= topBar.getMeasuredHeight();
				}
				if (!bottomBarAttached) {
					eH -= bottomBar.getMeasuredHeight();
				}
				formHeightListener.onFormHeightChanged(eH);
			}
		}
	}

	/**
	 * values must hold at least four entries, in the order left, top, right, bottom.
	 */
	public void setInsets(int[] values) {
		insets.left = values[0];
		insets.top = values[1];
		insets.right = values[2];
		insets.bottom = values[3];
	}

	public void applyPadding() {
		// add padding for skin
		int extra = currentStyle != null ? currentStyle.getBorderWidth() : 0;
		int bottom = contentPadding.bottom + extra;
		int left = contentPadding.left + extra;
		int right = contentPadding.right + extra;
		int top = contentPadding.top + extra;
		content.getContentContainer().setPadding(left, top, right, bottom);
	}

	public void reapplyStyle() {
		applyStyle(currentStyle);
	}

	public void setTopBarAttached(boolean attached) {
		topBarAttached = attached;
		if (!attached) {
			// Requires contentLayoutParams, so setFormMode must run first. A detached top bar
			// pushes the content below view id 3; passing true does not remove an earlier rule.
			contentLayoutParams.addRule(RelativeLayout.BELOW, 3);
		}
	}

	public void setBottomBarAttached(boolean attached) {
		bottomBarAttached = attached;
		if (!attached) {
			// As with the top bar, a detached bottom bar keeps the content above view id 4, and
			// true does not clear the rule.
			contentLayoutParams.addRule(RelativeLayout.ABOVE, 4);
		}
	}

	public void setBarsDetached(boolean state) {
		barsDetached = state;
		if (!state) {
			// Adds both bars as children of this form. A second false call would add views that
			// already have a parent, which throws IllegalStateException.
			addView(bottomBar);
			addView(topBar);
		}
	}

	public boolean isBarsDetached() {
		return barsDetached;
	}

	public View getTopBar() {
		return topBar;
	}

	public View getBottomBar() {
		return bottomBar;
	}

	public void replaceContent(PermissionQueryListener bl) {
		// The content container moves inside a PullPushView at the same index and with the same
		// layout params, so it keeps its place in the form.
		int index = indexOfChild(content.getContentContainer());
		removeView(content.getContentContainer());
		PullPushView ppView = new PullPushView(context, bl.isClosed(), bl.hasPending(), null);
		addView(ppView, index, contentLayoutParams);
		ppView.setContentView(content.getContentContainer());
		ppView.setListener(bl);
	}

	public static void setImmersive(boolean flag) {
		ActionBarHelper.setActionBarShown(flag);

	}

	public static void setOverlayEnabled(boolean flag) {
		ActionBarHelper.setHomeButtonEnabled(flag);

	}

	public static void applyTheme(String iconPath) {
		ActionBarHelper.setActionBarIcon(iconPath);
	}

	public void setBackPressListener(BackPressListener backPressListener) {
		this.backPressListener = backPressListener;
		// A null listener is stored but does not turn the up button back off.
		if (backPressListener != null)
			ActionBarHelper.setHomeAsUpEnabled(true);
	}

	public void notifyBackPress() {
		if (backPressListener != null) {
			backPressListener.onBackPress();
		}

	}

	public void setAccessibilityLabel(String label) {
		// Below SDK 16, a null label clears the description instead of changing the importance
		// flag. At SDK 3 or lower nothing changes.
		if (KonyMain.sdkVersion > 3) {
			if (label != null) {
				this.setContentDescription(label);
				if (KonyMain.sdkVersion >= 16) {
					this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				if (KonyMain.sdkVersion >= 16) {
					this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					this.setContentDescription("");
				}
			}
		}
	}

	public void setAccessibilityHint(String hint) {
		accessibilityHint = hint;
		// A non-null hint is announced at once. Storing it also stops setCaption from announcing
		// the caption.
		if (hint != null) {
			LuaWidget.announceAccessibilityHint(hint, null);
		}
	}

	public void clearAccessibilityHint() {
		accessibilityHint = null;
		setContentDescription(null);
	}

	/**
	 * Boxed so that null can mean the flag was never set. It is read only when setFormMode creates
	 * the content, so it must be set before then.
	 */
	private Boolean pageFlag = null;
	public void setPageFlag(boolean pageFlag) {
		this.pageFlag = pageFlag;
	}


	/**
	 * 
	 * @param h
	 */
	public void setFormMode(int h) {
		// The first call creates the content container, adds it and the progress bar, and records
		// the container's default padding for applyPadding. Later calls only record the mode.
		formMode = h;
		if (content == null) {
			content = new FlexLayout(context);
			content.setFocusable(true);
			content.applyVisibility(View.VISIBLE);
			content.setMinimumHeight(2);
			content.setScrollable(false);
			if (pageFlag != null && content instanceof FlexLayout) {
				((FlexLayout) content).setPagingEnabled(pageFlag);
			}
			content.setRefreshListener(contentListener);
			content.setDataSource(formHandler);
			scrollLayoutParams = new FrameLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			content.getRootContainer().setLayoutParams(scrollLayoutParams);
			content.getContentContainer().setId(SCROLL_LAYOUT);
			contentLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			content.getContentContainer().setLayoutParams(contentLayoutParams);
			addView(content.getContentContainer());
			addView(progressBar);
			contentPadding.left = content.getContentContainer().getPaddingLeft();
			contentPadding.right = content.getContentContainer().getPaddingRight();
			contentPadding.top = content.getContentContainer().getPaddingTop();
			contentPadding.bottom = content.getContentContainer().getPaddingBottom();
		}
	}

	public void resetContent() {
		if (content != null) {
			content.removeAllViews();
		}
	}

	/**
	 * @param x
	 * @param y
	 */
	public void scrollContentTo(int x, int y) {
		if (content != null) {
			content.getContentContainer().scrollTo(x, y);
		}
	}

	public int getContentScrollX() {
		return content != null ? content.getContentContainer().getScrollX() : 0;
	}

	public int getContentScrollY() {
		return content != null ? content.getContentContainer().getScrollY() : 0;
	}

	public View getContentView() {
		return content != null ? content.getContentContainer() : null;
	}

	public ViewGroup getContentGroup() {
		return (ViewGroup) content;
	}

	/**
	 * @param callback
	 */
	public void setScrollCallback(ScrollListener callback) {
		if (content != null) {
			content.setScrollPositionCallback(true, callback);
		}
	}

	/**
	 * @param x
	 * @param y
	 */
	public void animateScroll(long x, long y, boolean flag) {
		if (content != null)
			content.setContentOffset(x, y, flag);
	}

	/**
	 * @param flag
	 */
	public void setLayoutExpanded(boolean flag) {
		// In form mode 0, expanding switches to layout mode 0, and collapsing from mode 0 switches
		// to mode 10. Other form modes only show or hide the content.
		if (formMode == 0) {
			if (flag) {
				if (layoutMode != 0) {
					setFormLayoutMode(0);
				}
			} else if (layoutMode == 0) {
				setFormLayoutMode(10);
			}
		} else {
			if (content != null) {
				content.applyVisibility(flag ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * @param val
	 */
	public void setMinHeightValue(int val) {
		if (content != null) {
			content.setMinimumHeight(val);
		}
	}

	/**
	 * @param flag
	 */
	public void setContentClipping(boolean flag) {
		if (content != null) {
			content.setClipChildrenBounds(flag);
		}
	}

	/**
	 * @param flag
	 */
	public void setContentScrollable(boolean flag) {
		if (content != null) {
			content.setScrollingEnabled(flag);
		}
	}

	/**
	 * @param flag
	 */
	public void setContentFocusable(boolean flag) {
		if (content != null) {
			content.setFocusable(flag);
		}
	}

	/**
	 * @param lGestureHelper
	 */
	public void setContentListenerHelper(ContainerWidget2 lGestureHelper) {
		// The cast throws ClassCastException unless the helper also implements
		// FlexLayout.ContentListener. It is stored for a content created later.
		contentListener = (FlexLayout.ContentListener) lGestureHelper;
		if (content != null) {
			content.setRefreshListener((FlexLayout.ContentListener) lGestureHelper);
		}
	}

	/**
	 * @param lGestureHelper
	 */
	public void setFormHandler(ContainerWidget2 lGestureHelper) {
		// Same pattern as setContentListenerHelper, except the helper must also implement
		// DataSource.
		formHandler = (DataSource) lGestureHelper;
		if (content != null) {
			content.setDataSource((DataSource) lGestureHelper);
		}
	}

	/**
	 * @param x
	 */
	public void setContentDuration(long x) {
		if (content != null) {
			content.setScrollDuration(x);
		}
	}

	public void requestContentLayout() {
		if (content != null) {
			// Marks the layout dirty until the next onLayout, which clears the flag.
			layoutDirty = true;
			content.getRootContainer().requestLayout();
		}
	}

	public void setTouchInterceptor(TouchListener value) {
		touchInterceptor = value;
	}

	protected void setActionBarEnabled(boolean flag) {
		actionBarEnabled = flag;
	}

	public boolean isActionBarEnabled() {
		return actionBarEnabled;
	}

	// THIS IS THE CLASS WHICH EXTENDS FROM Drawer Layout FOR PERSISTENT AND TEMPORARY DRAWER TYPES
	protected final class TouchDrawerLayout extends DrawerLayout {

		public TouchDrawerLayout(KonyMain arg0) {
			super(arg0);
		}

		private boolean consumeTouch = false;
		private View touchedView = null;

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			return super.dispatchTouchEvent(ev);
		}
	}

	// THIS IS THE CLASS WHICH EXTENDS FROM Drawer Layout FOR PERMANENT TYPE i.e. FOR -> DRAWER TYPE = PERMANENT
	protected final class NonInterceptDrawerLayout extends DrawerLayout {

		public NonInterceptDrawerLayout(KonyMain arg0) {
			super(arg0);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent arg0) {
			return false; // Never intercepts touch events.
		}

	}

	/**
	 * Reads the static drawerType, so setDrawerType must run first. The permanent type gets a
	 * layout that never intercepts touches, and any other value, including the initial -1, gets
	 * TouchDrawerLayout.
	 */
	protected final void initDrawer() {
		ActionBarHelper.setHomeAsUpEnabled(true);
		if (drawerType != 2)
			drawerLayout = new TouchDrawerLayout(KonyMain.getActContext());
		else
			drawerLayout = new NonInterceptDrawerLayout(KonyMain.getActContext());
		drawerLayoutParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	protected final void setDrawerWidth(String dWidth) {
		if (dWidth.endsWith("%")) {
			// A percentage is taken of the screen width: "30%" on a 1000 px screen gives 300 px.
			Double percentage = (Double) CommonUtil.convertToType(dWidth.substring(0, dWidth.length() - 1), 1);
			drawerWidth = (int) (KonyMain.getActContext().getScreenWidth() * percentage / 100);
		} else {
			// Any other value has its last two characters dropped as a unit and is treated as dp.
			// "250dp" at density 2.0 gives 250*2+0.5 = 500.5, truncated to 500 px.
			Double pixels = (double) Math
					.round((Double) CommonUtil.convertToType(dWidth.substring(0, dWidth.length() - 2), 1));

			// Get the screen's density scale
			final float scale = getContext().getResources().getDisplayMetrics().density;
			// Convert the dps to pixels, based on density scale
			drawerWidth = (int) (pixels * scale + 0.5f);
		}
		// Requires drawerLayoutParams, created by setDrawerAlign or initDrawer.
		drawerLayoutParams.width = drawerWidth;

	}

	public final void setDrawerEnabled(boolean flag) {
		drawerEnabled = flag;
	}

	public final boolean isDrawerEnabled() {
		return drawerEnabled;
	}

	protected final void setDrawerWidget(LuaWidget drawerWidget) {
		drawerEnabled = true;
		ActionBarHelper.setHomeAsUpIcon(drawerCloseHint);
		drawerWidget.setFlexLayoutParams();
		View view = drawerWidget.getWidget();
		ViewGroup parent = ((ViewGroup) view.getParent());
		if (parent != null) {
			parent.removeView(view);
		}
		int index = 0;
		// If a drawer view is already in place at index 1, it is replaced there. Otherwise the new
		// view goes first, at index 0.
		if (drawerLayout != null && drawerLayout.getChildCount() > 1) {
			drawerLayout.removeViewAt(1);
			index = 1;
		}
		this.drawerWidget = drawerWidget;
		// initDrawer replaces drawerLayoutParams, so params set earlier by setDrawerAlign are
		// restored if the layout is first created here.
		if (drawerLayout == null) {
			DrawerLayout.LayoutParams savedParams = drawerLayoutParams;
			initDrawer();
			if (savedParams != null)
				drawerLayoutParams = savedParams;
		}
		// The listener consumes touches on the drawer view while the drawer is enabled.
		view.setOnTouchListener(new DrawerTouchListener(this));
		drawerLayout.addView(view, index, drawerLayoutParams);
	}

	protected final void setDrawerAlign(String drawerAlign) {
		this.drawerAlign = drawerAlign;
		if (this.drawerLayoutParams == null) {
			drawerLayoutParams = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Left maps to START and right to END gravity. Any other value throws a LuaError with code
		// 101, and the comparison ignores case.
		if (drawerAlign.equalsIgnoreCase("left")) {
			drawerLayoutParams.gravity = Gravity.START;
		} else if (drawerAlign.equalsIgnoreCase("right")) {
			drawerLayoutParams.gravity = Gravity.END;
		} else {
			throw new LuaError(101, "Error",
					"Invalid 'drawerAlign' value passed: '" + drawerAlign
							+ "'. Valid values are 'left' or 'right'");
		}
	}

	/**
	 * Static, so every form shares one drawer type, and the last setDrawerType call applies to all
	 * of them.
	 */
	private static byte drawerType = -1;

	protected final void setDrawerType(String drawerTypeString) {
		if (drawerTypeString.equalsIgnoreCase("temporary")) {
			KonyFormLayout.drawerType = 0;
		} else if (drawerTypeString.equalsIgnoreCase("persistent")) {
			KonyFormLayout.drawerType = 1;
		} else if (drawerTypeString.equalsIgnoreCase("permanent")) {
			KonyFormLayout.drawerType = 2;
		} else {
			throw new LuaError(101, "Error",
					"Invalid 'drawerType' value passed: '" + drawerTypeString
							+ "'. Valid types are 'Temporary', 'Persistent' or 'Permanent'");
		}
	}

	protected final void setDrawerScrim(String drawerScrimColor) {
		// Requires drawerLayout. Color.parseColor throws IllegalArgumentException for a string it
		// cannot parse.
		drawerLayout.setScrimColor(Color.parseColor(drawerScrimColor));
	}

	protected final void setDrawerOpenHint(String drawerOpenHint) {
		this.drawerOpenHint = drawerOpenHint;
	}

	protected final void setDrawerCloseHint(String drawerCloseHint) {
		this.drawerCloseHint = drawerCloseHint;
	}

	protected final void notifyDrawerOpened() {
		if (drawerCallback != null) {
			drawerCallback.onDrawerOpened2();
		}
	}

	protected final void notifyDrawerClosed() {
		if (drawerCallback != null) {
			drawerCallback.onDrawerClosed2();
		}
	}

	protected final void notifyDrawerSlide(float slideOffset) {
		if (drawerCallback != null) {
			drawerCallback.onDrawerSlide2(slideOffset);
		}

	}

	protected final void notifyDrawerState(int newState) {
		if (drawerCallback != null) {
			drawerCallback.onDrawerState(newState);
		}
	}

	protected final void setDrawerCallback(DrawerCallback drawerCallback) {
		this.drawerCallback = drawerCallback;
	}

	public final void openDrawer() {
		// With no alignment set, or a value other than left or right, nothing happens.
		if (drawerAlign != null) {
			if (drawerAlign.equalsIgnoreCase("left")) {
				drawerLayout.openDrawer(Gravity.START);
			} else if (drawerAlign.equalsIgnoreCase("right")) {
				drawerLayout.openDrawer(Gravity.END);
			}
		}
	}

	public final void closeDrawer() {
		if (drawerAlign != null) {

			if (drawerAlign.equalsIgnoreCase("left")) {
				drawerLayout.closeDrawer(Gravity.START);
			} else if (drawerAlign.equalsIgnoreCase("right")) {
				drawerLayout.closeDrawer(Gravity.END);
			}
		}

	}

	public final boolean isDrawerOpen() {
		boolean retVal = false;
		// False when drawerAlign is null or is neither left nor right.
		if (drawerAlign != null) {
			if (drawerAlign.equalsIgnoreCase("left")) {
				retVal = drawerLayout.isDrawerOpen(Gravity.START);
			}
			if (drawerAlign.equalsIgnoreCase("right")) {
				retVal = drawerLayout.isDrawerOpen(Gravity.END);

			}
		}
		return retVal;

	}

	protected interface DrawerCallback {
		void onDrawerOpened2();

		void onDrawerClosed2();

		void onDrawerSlide2(float slideOffset);

		void onDrawerState(int newState);
	}

	/**
	 * @param value
	 */
	public void setDimOverlay(boolean value, ScrollListener scrollListener) {
		this.dimOverlay = value;
		// The listener passed in is kept only in form modes 1 and 3. Otherwise the stored
		// listener, possibly null, goes to the content.
		if (formMode == 1 || formMode == 3) {
			this.scrollListener = scrollListener;
		}
		((FlexLayout) content).applyDimOverlay(dimOverlay, this.scrollListener);

	}

	/**
	 * Walks the tree depth first. A FlexLayout is marked and searched; wrapper and gesture box
	 * layouts are searched without a mark; a Labelled view is searched only if its label names one
	 * of two list views; everything else is skipped.
	 */
	public void markScrollableChildren(ViewGroup rootContainer) {
		int childCount = rootContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			android.view.View child = rootContainer.getChildAt(i);
			if (child instanceof FlexLayout) {
				((FlexLayout) child).scrollMode = 1;
			} else if (!(child instanceof WrapperLayout) && !(child instanceof GestureBoxLayout)) {
				if (child instanceof Labelled) {
					String label = ((Labelled) child).getLabel();
					// intern() makes the labels comparable by reference with the string literals.
					if (label.intern() != "KonyRecyclerView"
							&& label.intern() != "KonyCollectionView") {
						continue;
					}
				} else {
					continue;
				}
			}
			markScrollableChildren(((ViewGroup) child));
		}
	}

	public void setSystemGestureEnabled(boolean systemGestureEnabled) {
		this.systemGestureEnabled = systemGestureEnabled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set on every measure and cleared in onLayout, so it stays true between the two passes.
		layoutDirty = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean layoutDirty = false;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutDirty = false;
		ContainerWidget2.afterLayout();
		// Excludes the form area from system back gestures, keeping the edges free when system gestures are enabled.
		if (KonyMain.sdkVersion >= Build.VERSION_CODES.Q) {
			// The exclusion rectangle is rebuilt only when the bounds change or the setting has
			// flipped since the last layout.
			if (changed||lastGestureEnabled != systemGestureEnabled) {
				lastGestureEnabled = systemGestureEnabled;
				if(!lastGestureEnabled){
					// Disabled: the whole form width from 0 to r is excluded.
					systemGestureRect = new Rect(0, t, r, b);
				}else{
					// Enabled: the system gesture insets are left free at each edge. With a left
					// inset of 48 and right inset of 48 at r = 1080, the rectangle spans 48 to
					// 1032.
					systemGestureRect = new Rect(new WindowInsets(getRootWindowInsets()).getSystemGestureInsets().
							left, t, r - new WindowInsets(getRootWindowInsets()).getSystemGestureInsets().
							right, b);
				}
				gestureExclusionRects.clear();
				gestureExclusionRects.add(systemGestureRect);
				setSystemGestureExclusionRects(gestureExclusionRects);	
			}
		}
	}

	public Rect getInsets(){
		return insets;
	}

	@Override
	public String getLabel() {
		return "KonyForm";
	}

	public interface OpenStateListener {
		public void onOpenStateChanged(boolean state);
	}

	public interface DrawerLockListener {
		public void onDrawerLockChanged(boolean state);
	}

	public interface HideListener {
		public void onHide();
	}

	public interface ShowListener {
		public void onShow();
	}

	public interface SwipeListener {
		public void onSwipeCancel();

		public boolean canSwipe();
	}

	public interface BackPressListener {
		public boolean onBackPress();
	}

	/**
	 * Sets allowFocusSearch on every EditField at any depth below the group.
	 */
	private void propagateHighlight(ViewGroup group, boolean z) {
		if (group == null)
			return;

		int cnt = group.getChildCount();
		for (int i = 0; i < cnt; i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				propagateHighlight((ViewGroup) v, z);
			} else if (v instanceof TextBoxView.EditField) {
				((TextBoxView.EditField) v).allowFocusSearch = z;
			}
		}
	}

	public void setFocusArea(Rect rect, View view) {
		// The old focused view's fields lose the flag before the new view's fields gain it. Both
		// views must be ViewGroups, or the cast throws.
		clipRect = rect;
		if (focusedView != null) {
			propagateHighlight((ViewGroup) focusedView, false);
		}
		if (view != null) {
			propagateHighlight((ViewGroup) view, true);
		}
		this.focusedView = view;
	}

	public boolean hasFocusedView() {
		return focusedView != null ? true : false;
	}

	public View getFocusedView() {
		return focusedView;
	}

	/**
	 * True while the form limits focus moves to EditFields flagged allowFocusSearch; stateFlag
	 * holds this setting.
	 */
	public boolean isFocusRestricted() {
		return stateFlag;
	}

	public final class FormDrawerToggle extends ActionBarDrawerToggle {
		private KonyFormLayout form;
		private KonyMain activity;
		private DrawerLayout drawer;
		private int openIconRes, openHintRes, closeHintRes;

		public FormDrawerToggle(KonyMain activity, DrawerLayout drawerLayout, int openIconRes,
				int openHintRes, int closeHintRes) {
			// A null toolbar is passed, so the toggle uses the activity's action bar.
			super(activity, drawerLayout, null, openHintRes, closeHintRes);
			this.form = KonyFormLayout.this;
			this.activity = activity;
			this.drawer = drawerLayout;
			this.openIconRes = openIconRes;
			this.openHintRes = openHintRes;
			this.closeHintRes = closeHintRes;
			ActionBarHelper.setHomeAsUpIcon(KonyFormLayout.this.drawerCloseHint);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			form.notifyDrawerClosed();
			ActionBarHelper.setHomeAsUpIcon(form.drawerCloseHint);

		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			// Brings the opened drawer in front of the content so it is drawn above it.
			drawerView.bringToFront();
			form.notifyDrawerOpened();
			ActionBarHelper.setHomeAsUpIcon(form.drawerOpenHint);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			super.onDrawerSlide(drawerView, slideOffset);
			// Only the persistent type (1) moves the whole form with the drawer. A 300 px drawer
			// at offset 0.5 shifts the form 150 px, to the right for a left drawer and to the left
			// for a right one.
			switch (drawerType) {
			case 1:
				if (form.drawerAlign.equalsIgnoreCase("left")) {
					form.setTranslationX(drawerView.getWidth() * slideOffset);
				}
				if (form.drawerAlign.equalsIgnoreCase("right")) {
					form.setTranslationX(-(drawerView.getWidth() * slideOffset));
				}
				this.drawer.requestLayout();
				break;
			default:
				break;
			}
			form.notifyDrawerSlide(slideOffset);

		}

		@Override
		public void onDrawerStateChanged(int newState) {
			super.onDrawerStateChanged(newState);
			// A permanent drawer is locked open again on every state change, with its indicator
			// hidden.
			switch (drawerType) {
			case 2:
				form.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				setDrawerIndicatorEnabled(false);
				ActionBarHelper.setHomeAsUpIcon(form.drawerCloseHint);
				syncState();
				break;
			default:
				break;
			}
			// When the drawer starts settling, the up icon is switched by the drawer's current
			// open state. The callback is always notified last.
			if (newState == DrawerLayout.STATE_SETTLING && drawerType != 2) {
				if (form.isDrawerOpen()) {
					ActionBarHelper.setHomeAsUpIcon(form.drawerOpenHint);
				} else
					ActionBarHelper.setHomeAsUpIcon(form.drawerCloseHint);
			}
			form.notifyDrawerState(newState);
		}
	}


	/** Reports a left-to-right swipe on the form to its swipe listener. */
	final class SwipeRunnable implements Runnable {
		SwipeRunnable(SwipeGestureListener source) {
		}

		@Override
		public void run() {
			// handleSwipe(false) calls the listener's onSwipeCancel when a listener is set.
			handleSwipe(false);
		}
	}

	/** Keeps touches on the side drawer from reaching the form's content beneath it. */
	static final class DrawerTouchListener implements View.OnTouchListener {
		private final KonyFormLayout form;

		DrawerTouchListener(KonyFormLayout form) {
			this.form = form;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so it goes no further while the drawer is
			// enabled.
			return form.isDrawerEnabled();
		}
	}
}
