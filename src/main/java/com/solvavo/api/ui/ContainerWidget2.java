package com.solvavo.api.ui;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.SystemBarManager;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.SkinUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.media.FlexLayout;
import app.media.FlexLayout2;

/**
 * The form widget: a screen of widgets shown by KonyMain, with KonyFormLayout as its view. One form
 * is current at a time; showing another keeps the current one on a back stack, and the device's
 * back key returns to it. The script's callbacks run in the order init (first show only), preShow,
 * onHide of the form that was showing, postShow; destroy runs onDestroy.
 */
public class ContainerWidget2 extends ContainerWidget {
    private static final String TAG = "LuaForm";

    public static final String ATTR_INIT = "init";
    public static final String ATTR_PRE_SHOW = "preShow";
    public static final String ATTR_POST_SHOW = "postShow";
    public static final String ATTR_ON_HIDE = "onHide";
    public static final String ATTR_ON_DESTROY = "onDestroy";
    public static final String ATTR_ON_BACK_PRESS = "onDeviceBack";
    public static final String ATTR_ON_DEVICE_MENU = "onDeviceMenu";
    public static final String ATTR_ON_SWIPE = "onSwipe";

    public static final String appMenuKey = "appMenu";
    public static final String enableScrollingKey = "enableScrolling";
    public static final String bouncesKey = "bounces";
    public static final String headerPositionKey = "headerPosition";
    public static final String titleBarKey = "titleBar";
    public static final String titleBarSkinKey = "titleBarSkin";
    public static final String titleBarAlignKey = "titleBarAlignment";
    public static final String formTypeKey = "formType";
    public static final String retainScrollPositionKey = "retainScrollPosition";
    public static final String needsIndicatorKey = "needsIndicatorDuringPostShow";
    public static final String keepScreenOnKey = "keepScreenOn";
    public static final String inTransitionKey = "inTransitionConfig";
    public static final String outTransitionKey = "outTransitionConfig";
    /** The bars while the form shows (SystemBarManager); the app's own where the form sets none. */
    public static final String statusBarColorKey = "statusBarColor";
    public static final String navigationBarColorKey = "navigationBarColor";
    public static final String statusBarHiddenKey = "statusBarHidden";
    public static final String systemBarModeKey = "systemBarMode";

    public static int highlightCount = 0;
    public static int blurCount = 0;

    private static ContainerWidget2 currentForm;
    /** The activity the forms are shown in; a new one starts with no form shown. */
    private static KonyMain formsActivity;
    /** The view switch of the form that the scripts showed before the app's activity was there. */
    private static Runnable pendingShow;
    private static final ArrayList<ContainerWidget2> backStack = new ArrayList<>();

    public Object onBackPressFunction;
    public Object onDeviceMenuFunction;
    public Object onSwipeFunction;
    public Object onShowFunction;
    public boolean formActive;
    public List<LuaWidget> widgets = new ArrayList<>();
    public List<FlexLayout.FormHeightListener> resizeListeners = new ArrayList<>();
    public KonyFormLayout formLayout;
    private final List<LuaWidget> inputWidgets = new ArrayList<>();
    private int inputCount;
    private FormShowHandler backPressHandler;
    private boolean initialized;
    private long shownAt;
    private final List<LuaWidget> overlays = new ArrayList<>();

    public ContainerWidget2(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getFormAttributes());
        init(basic, layout, psp);
    }

    public static ContainerWidget2 getCurrent() {
        return currentForm;
    }

    public static ContainerWidget2 getInstance() {
        return currentForm;
    }

    /** The form with this id among the current form and those it returns to, or null. */
    public static ContainerWidget2 findForm(String id) {
        if (currentForm != null && id.equals(currentForm.getID())) {
            return currentForm;
        }
        for (ContainerWidget2 form : backStack) {
            if (id.equals(form.getID())) {
                return form;
            }
        }
        return null;
    }

    /** The form the activity shows, when the context is that activity. */
    public static ContainerWidget2 fromContext(Object context) {
        return context != null && context == KonyMain.getActContext() ? currentForm : null;
    }

    /** Applies the skins again, to the form and every widget in it, after the theme's skins changed. */
    public void refresh() {
        if (formLayout == null) {
            return;
        }
        DrawableStyle skin = getSkin();
        if (skin != null) {
            formLayout.applyStyle(skin);
        }
        refreshSkins(widgets);
    }

    private static void refreshSkins(List<LuaWidget> children) {
        for (LuaWidget widget : children) {
            if (widget.widgetState == KONY_WIDGET_RESTORE) {
                widget.onPropertyChanged(ATTR_WIDGET_SKIN, widget.getTable(ATTR_WIDGET_SKIN));
            }
            refreshSkins(widget.getChildWidgets());
        }
    }

    // ---- children ----

    /** Adds the widgets, in order; each also becomes a property of the form under its id. */
    public void add(Object[] args) {
        for (int i = 1; i < args.length; i++) {
            addAt(args[i], widgets.size());
        }
    }

    public void addAt(Object child, int index) {
        if (!(child instanceof LuaWidget)) {
            return;
        }
        final LuaWidget widget = (LuaWidget) child;
        index = Math.max(0, Math.min(index, widgets.size()));
        widgets.add(index, widget);
        children.add(index, widget);
        widget.setParent(this);
        setTableInternally(widget.getID(), widget);
        if (formLayout != null) {
            final int at = index;
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    attachChild(widget, at);
                }
            });
        }
    }

    public void remove(Object child) {
        if (child instanceof LuaWidget && widgets.remove(child)) {
            final LuaWidget widget = (LuaWidget) child;
            children.remove(widget);
            setTableInternally(widget.getID(), LuaNil.nil);
            final View view = widget.widgetState == KONY_WIDGET_RESTORE ? widget.getWidget() : null;
            if (view != null) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getParent() instanceof android.view.ViewGroup) {
                            ((android.view.ViewGroup) view.getParent()).removeView(view);
                        }
                        // As a flex container does, so that the widget builds its view anew when
                        // it is added again (an image whose zoom changed, say).
                        widget.cleanup();
                    }
                });
            }
            widget.setParent(null);
        }
    }

    public void replaceChild(LuaWidget child, int index, Object animation) {
        if (index >= 0 && index < widgets.size()) {
            remove(widgets.get(index));
        }
        addAt(child, index);
    }

    public void addFormAsync(Object[] args) {
        add(args);
    }

    private void attachChild(LuaWidget widget, int index) {
        View view = widget.getWidget();
        if (widget.flexParams == null) {
            widget.setFlexLayoutParams();
        }
        formLayout.addContentAt(view, index, widget.flexParams);
    }

    // ---- the view ----

    @Override
    public View getWidget() {
        if (formLayout == null) {
            formLayout = new KonyFormLayout(KonyMain.getActContext());
            formLayout.setFormId(getID());
            formLayout.setFormMode(0);
            backPressHandler = new FormShowHandler(this);
            formLayout.setBackPressListener(backPressHandler);
            formLayout.setSwipeListener(new FormEventHandler(this));
            formLayout.setHideListener(new DeviceMenuClickHandler(this));
            formLayout.setShowListener(new FormHideHandler(this));
            formLayout.setFormHeightListener(new FormHeightDispatcher(this));
            DrawableStyle skin = getSkin();
            if (skin != null) {
                formLayout.applyStyle(skin);
            }
            widgetView = formLayout;
            widgetState = KONY_WIDGET_RESTORE;
            for (int i = 0; i < widgets.size(); i++) {
                attachChild(widgets.get(i), i);
            }
        }
        return formLayout;
    }

    @Override
    public String getType() {
        return "Form2";
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        for (LuaWidget widget : widgets) {
            if (id.equals(widget.getID())) {
                return widget;
            }
        }
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return new ArrayList<>(widgets);
    }

    // ---- showing and hiding ----

    /**
     * Shows this form in place of the current one, which is kept to return to. Runs init on the
     * first show and preShow here; the switch of views happens on the UI thread (for a form shown
     * before the app's activity exists, once it starts: showPending), after which the hidden form's
     * onHide and this form's postShow are queued to the script thread.
     */
    public void show() {
        showForm(false);
    }

    private void showForm(boolean goingBack) {
        // A form that the scripts showed before any activity was there is kept.
        if (formsActivity != null && formsActivity != KonyMain.getActContext()) {
            formsActivity = null;
            currentForm = null;
            backStack.clear();
        }
        final ContainerWidget2 previous = currentForm;
        if (previous != null && previous != this && !goingBack) {
            backStack.add(previous);
        }
        backStack.remove(this);
        if (!initialized) {
            initialized = true;
            runCallback(ATTR_INIT);
        }
        runCallback(ATTR_PRE_SHOW);
        currentForm = this;
        KonyMain.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                KonyMain main = KonyMain.getActContext();
                if (main == null) {
                    pendingShow = this;
                    return;
                }
                pendingShow = null;
                formsActivity = main;
                View view = getWidget();
                if (view.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) view.getParent()).removeView(view);
                }
                // A transition asked for by the form coming in or by the one going plays.
                Object entryConfig = getTable(inTransitionKey);
                Object exitConfig = previous != null ? previous.getTable(outTransitionKey) : LuaNil.nil;
                View oldView = previous != null && previous != ContainerWidget2.this ? previous.formLayout : null;
                if (oldView != null && oldView.getParent() != null && (playsTransition(entryConfig) || playsTransition(exitConfig))) {
                    main.startFormTransition(previous, oldView, view, entryConfig, exitConfig);
                } else {
                    main.setContentView(view);
                    KonyMain.transitionMonitor.onTransitionsFinished();
                }
                main.setCurrentForm(view);
                applySystemBars();
                showAppLevelWidgets();
                if (previous != null && previous != ContainerWidget2.this) {
                    previous.hide();
                }
                formActive = true;
                shownAt = SystemClock.uptimeMillis();
                postCallback(ATTR_POST_SHOW);
            }
        });
    }

    /**
     * The app-level containers (setAppLevelWidget) go over the form's content, as its last
     * children; each one moves from the form shown before.
     */
    private void showAppLevelWidgets() {
        for (FlexLayout2 container : new FlexLayout2[]{KonyMain.appLevelWidgetTypeOne, KonyMain.appLevelWidget}) {
            if (container != null) {
                View view = container.getWidget();
                if (view.getParent() instanceof android.view.ViewGroup) {
                    ((android.view.ViewGroup) view.getParent()).removeView(view);
                }
                if (container.flexParams == null) {
                    container.setFlexLayoutParams();
                }
                formLayout.addContent(view, container.flexParams);
            }
        }
    }

    /**
     * Sets the bars as the form asks (a colour in the skins' format, true to hide the status bar,
     * a system bar mode 0..19); what it leaves out goes back to the app's.
     */
    private void applySystemBars() {
        int color = DrawableStyle.parseColor(getTable(statusBarColorKey));
        if (color != SkinUtil.INVALID_COLOR) {
            SystemBarManager.setStatusBarColorOverride(color);
        } else {
            SystemBarManager.resetStatusBarColor();
        }
        color = DrawableStyle.parseColor(getTable(navigationBarColorKey));
        if (color != SkinUtil.INVALID_COLOR) {
            SystemBarManager.setNavigationBarColorOverride(color);
        } else {
            SystemBarManager.resetNavigationBarColor();
        }
        Boolean hidden = CommonUtil.toBoolean(getTable(statusBarHiddenKey));
        if (hidden != null) {
            SystemBarManager.setStatusBarHiddenOverride(hidden);
        } else {
            SystemBarManager.resetStatusBarHidden();
        }
        Object mode = CommonUtil.convertToType(getTable(systemBarModeKey), 1);
        if (mode != null) {
            SystemBarManager.setSystemBarMode(((Double) mode).intValue());
        } else {
            SystemBarManager.resetSystemBarMode();
        }
    }

    /** SystemBarManager's settings changed: the form shown now puts them on the window. */
    public void updateStatusBarColor() {
        SystemBarManager.applyStatusBarColor();
    }

    public void updateNavigationBarColor() {
        SystemBarManager.applyNavigationBarColor();
    }

    public void updateStatusBarVisibility() {
        SystemBarManager.applyStatusBarHidden();
    }

    public void updateSystemBarMode() {
        SystemBarManager.applySystemBarMode();
    }

    /** The bottom sheets shown over this form; they close when the form is hidden. */
    public void registerWidget(LuaWidget widget) {
        if (!overlays.contains(widget)) {
            overlays.add(widget);
        }
    }

    public void unregisterWidget(LuaWidget widget) {
        overlays.remove(widget);
    }

    /** Runs after each layout pass of the form's view; the form keeps no work waiting for it. */
    public static void afterLayout() {
    }

    /** Runs the hide handler: the children's hide hooks, the report and the onHide callback. */
    private void hide() {
        formActive = false;
        for (LuaWidget overlay : new ArrayList<>(overlays)) {
            if (overlay instanceof BottomSheetWidget) {
                ((BottomSheetWidget) overlay).hideSheet();
            }
        }
        if (formLayout != null) {
            formLayout.notifyShow();
        }
    }

    /**
     * The device's back key: the form's onDeviceBack callback when it has one. False when it has
     * none, so the activity returns to the form shown before (PlaybackTickTask).
     */
    public boolean handleBack() {
        if (backPressHandler != null && getTable(ATTR_ON_BACK_PRESS) instanceof Function) {
            backPressHandler.onBackPress();
            return true;
        }
        return false;
    }

    /** Whether a transition config asks for a transition: its formTransition is there and not "None". */
    private static boolean playsTransition(Object config) {
        Object kind = config instanceof LuaTable ? ((LuaTable) config).getTable("formTransition") : LuaNil.nil;
        return kind != LuaNil.nil && !"None".equals(kind);
    }

    /** The id of the form shown before the current one, which the back key returns to; null for none. */
    public static String getPreviousFormId() {
        return backStack.isEmpty() ? null : backStack.get(backStack.size() - 1).getID();
    }

    /**
     * Shows the form with this id (the current one or one it returns to); it goes back to it when
     * the activity navigates back.
     */
    public static void showForm(String id) {
        ContainerWidget2 form = id == null ? null : findForm(id);
        KonyMain main = KonyMain.getActContext();
        boolean goingBack = main != null && main.navigatingBack;
        if (main != null) {
            main.navigatingBack = false;
        }
        if (form != null) {
            form.showForm(goingBack);
        }
    }

    /** The form's view has gone out at the end of its transition: its animation is let go. */
    public static void releaseForm(ContainerWidget2 form) {
        if (form != null && form.formLayout != null) {
            form.formLayout.clearAnimation();
        }
    }

    /**
     * The app's activity has started: the form that the scripts showed before it shows in it; with
     * none waiting, the form that an earlier activity of the app showed moves to it.
     */
    public static void showPending() {
        KonyMain main = KonyMain.getActContext();
        if (pendingShow != null) {
            pendingShow.run();
        } else if (currentForm != null && formsActivity != main) {
            formsActivity = main;
            View view = currentForm.getWidget();
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            main.setContentView(view);
            main.setCurrentForm(view);
            currentForm.applySystemBars();
            currentForm.showAppLevelWidgets();
        }
    }

    /** The device turned: each of the form's widgets lays itself out again for the orientation. */
    @Override
    public void handleOrientationChange(int orientation) {
        for (LuaWidget widget : widgets) {
            widget.handleOrientationChange(orientation);
        }
    }

    /** Forgets the forms to return to, as when the app shuts down. */
    public static void clearAll() {
        backStack.clear();
    }

    /** Forgets the current form, as when the app shuts down. */
    public static void clearInstance() {
        currentForm = null;
        formsActivity = null;
        pendingShow = null;
    }

    /** Runs onDestroy and lets go of the view; the form is taken off the back stack. */
    public void destroy() {
        backStack.remove(this);
        if (currentForm == this) {
            return;
        }
        runCallback(ATTR_ON_DESTROY);
        initialized = false;
        formLayout = null;
        widgetView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    /** The name of the app the form belongs to, as its appName property gives it. */
    public String getAppName() {
        Object name = getTable(ATTR_APP_NAME);
        return name == LuaNil.nil ? null : name.toString();
    }

    public void notifyShown() {
        formActive = true;
    }

    public Long getFormDuration() {
        return Long.valueOf(shownAt == 0 ? 0 : SystemClock.uptimeMillis() - shownAt);
    }

    public void reportUIEvent(String type, String id, JSONObject details) {
        KonyApplication.getLogger().log(0, TAG, type + " " + id + " " + details);
    }

    private void runCallback(String key) {
        Object callback = getTable(key);
        if (callback instanceof Function) {
            try {
                ((Function) callback).execute(new Object[]{this});
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, TAG, key + " failed: " + e.getMessage());
            }
        }
    }

    private void postCallback(final String key) {
        KonyMain.getHandler().post(new Runnable() {
            @Override
            public void run() {
                runCallback(key);
            }
        });
    }

    // ---- what ContainerWidget asks of a container ----

    /** Records the widgets under their ids on the form, and its input widgets for keyboard navigation. */
    @Override
    public void registerChildWidgets(Object[] children, boolean skipOwnAttach) {
        for (Object child : children) {
            if (child instanceof LuaWidget) {
                LuaWidget widget = (LuaWidget) child;
                setTableInternally(widget.getID(), widget);
                if (widget.isInputWidget()) {
                    registerInputWidget(widget);
                }
            }
        }
    }

    public void registerInputWidget(LuaWidget widget) {
        if (!inputWidgets.contains(widget)) {
            inputWidgets.add(widget);
        }
    }

    public void unregisterInputWidget(LuaWidget widget) {
        inputWidgets.remove(widget);
    }

    public void addInputCount(int count) {
        inputCount += count;
    }

    public void removeInputCount(int count) {
        inputCount -= count;
    }

    /** Lays the current form's content out again. */
    public static void requestCurrentLayout() {
        final ContainerWidget2 form = currentForm;
        if (form != null && form.formLayout != null) {
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    form.formLayout.requestContentLayout();
                }
            });
        }
    }

    @Override
    public void bindGestureDetector(GestureDetector detector, int type) {
        if (formLayout != null) {
            formLayout.addGestureDetector(detector, type);
        }
    }

    @Override
    public void unbindGestureDetector(GestureDetector detector, int type) {
        if (formLayout != null) {
            formLayout.removeGestureDetector(detector, type);
        }
    }

    @Override
    public void bindScaleDetector(ScaleGestureDetector detector, int type) {
        if (formLayout != null) {
            formLayout.addScaleGestureDetector(detector, type);
        }
    }

    @Override
    public void unbindScaleDetector(ScaleGestureDetector detector, int type) {
        if (formLayout != null) {
            formLayout.removeScaleGestureDetector(detector, type);
        }
    }

    /** A form is never copied as a row template: there is no copy. */
    @Override
    public LuaWidget attachWidget(LuaWidget parent, boolean updateModelData) {
        return null;
    }

    @Override
    public LuaWidget getWrappedWidget(LuaWidget parent) {
        return attachWidget(parent, false);
    }

    /** Takes the child off the form; true when it was one of the form's widgets. */
    @Override
    protected boolean isValidParent(Object child) {
        boolean had = widgets.contains(child);
        remove(child);
        return had;
    }

    @Override
    protected void restoreState(Object child, Object unused) {
        remove(child);
    }
}
