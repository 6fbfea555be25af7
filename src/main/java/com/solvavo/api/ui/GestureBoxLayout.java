/*
 * Lays out child views in a LinearLayout that feeds touch events to nested maps of gesture and
 * scale detectors. It builds its background once, either from a drawable source or from a pressed
 * and enabled pair, and fills a context menu from its menu entries. onInterceptTouchEvent records
 * the down point and claims the stream once movement passes the touch slop, after which
 * onTouchEvent drives the detectors. In horizontal orientation each size change queues a
 * HeightIdleHandler that later hands the inner height to FlexLayout children. While disabled,
 * touch and key events are swallowed, and menu items are matched back to entries by the hash code
 * of each entry's key.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.media.DrawableSource;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.PaddedDrawable;

import java.util.Vector;

public final class GestureBoxLayout extends LinearLayout implements Labelled, MenuItem.OnMenuItemClickListener,
																	View.OnCreateContextMenuListener
{

    /**
     * Used by setOrientation for every value other than HORIZONTAL, so no third orientation can be
     * selected.
     */
    private static int verticalOrientation = LinearLayout.VERTICAL;
    /**
     * Applied once in the constructor; setOrientation later replaces it with TOP for vertical
     * layouts.
     */
    private static int startGravity = Gravity.LEFT;
    private DrawableStyle primaryHelper = null;
    private DrawableStyle secondaryHelper = null;
    private int spareInt = 0;
    private static int spareStaticInt;
    /**
     * MATCH_PARENT width and WRAP_CONTENT height, installed as this view's own layout params by
     * applyBackground.
     */
    private LinearLayout.LayoutParams defaultLayoutParams = null;
    /**
     * applyBackground reads this without a null check when the drawable source yields a drawable,
     * so it must be set before that call.
     */
    private Rect paddingRect = null;

    /**
     * Only the inner values are iterated, so the keys never affect dispatch; a non-empty map in
     * either field switches touch handling over to the detectors.
     */
    private SparseArray<SparseArray<GestureDetector>> gestureDetectors =
        new SparseArray<SparseArray<GestureDetector>>();
    private SparseArray<SparseArray<ScaleGestureDetector>> scaleDetectors =
        new SparseArray<SparseArray<ScaleGestureDetector>>();
    /**
     * Point of the last DOWN or POINTER_DOWN seen in onInterceptTouchEvent; MOVE distances are
     * measured from it.
     */
    private float lastTouchY;
    private float lastTouchX;
    /**
     * Device-scaled touch slop in pixels, read once in the constructor.
     */
    private int touchSlop;

    /**
     * One instance per layout, so onSizeChanged can remove and re-add the same handler on the
     * looper queue.
     */
    private MessageQueue.IdleHandler idleHandler = new HeightIdleHandler(this);
    private Runnable layoutRunnable = new LayoutRequester(this);

    private DrawableSource backgroundProvider;
    private Drawable enabledBackground;
    private Drawable pressedBackground;
    private android.os.AsyncTask<?, ?, ?> loadTask;
    /**
     * Set by the first applyBackground; later calls return at once without re-reading the
     * drawables.
     */
    private boolean backgroundApplied = false;

    private Object childOverflowListener;
    private boolean firstFlag = false;
    private boolean secondFlag = false;
    private boolean extraFlag;

    //menuItem related
    private Vector<MenuEntry> menuItems = null;
    /**
     * Receives the MenuEntry matching a clicked item; clicks are handled only while both this and
     * menuItems are non-null.
     */
    private MenuActionHandler menuItemListener = null;

    public GestureBoxLayout(Context context) {
        super(context);
        // With baseline alignment off, horizontal children are not shifted to line up their text
        // baselines.
        super.setBaselineAligned(false);
        defaultLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setGravity(startGravity);
        setDrawingCacheEnabled(false);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Detector handling runs only while at least one detector map is non-empty; otherwise the
        // base result is returned unchanged.
        int s1 = gestureDetectors.size();
        int s2 = scaleDetectors.size();
        int act;
        boolean retVal = super.onInterceptTouchEvent(ev);
        if (s1 > 0 || s2 > 0) {
            KonyApplication.getInstance().log(0, "KonyBoxLayout",
                    "onInterceptTouchEvent Action is--------" +ev.getAction() + "x " + ev.getX() + "y " + ev.getY());
            final float y = ev.getY();
            final float x = ev.getX();
            // getActionMasked strips the pointer index, so POINTER_DOWN and POINTER_UP match the
            // cases below.
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouchY = y;
                lastTouchX = x;

                // Detectors see the down event here because onTouchEvent only receives events
                // after interception starts; their return values are ignored, since feeding only
                // primes their state.
                if (s1 > 0 || s2 > 0) {
                    for (int i = 0; i < s1; i++) {
                        SparseArray<GestureDetector> store = gestureDetectors.valueAt(i);
                        int ss = store.size();
                        for (int j = 0; j < ss; j++) {
                            act = store.valueAt(j).onTouchEvent(ev)? 1: 0;
                        }

                    }
                    for (int i = 0; i < s2; i++) {
                        SparseArray<ScaleGestureDetector> store = scaleDetectors.valueAt(i);
                        int ss = store.size();
                        for (int j = 0; j < ss; j++) {
                            act = store.valueAt(j).onTouchEvent(ev)? 1 : 0;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured against the DOWN point, so interception triggers once
                // the total movement exceeds the touch slop.
                final int curImageY = (int) Math.abs(y - lastTouchY);
                final int curImageX = (int) Math.abs(x - lastTouchX);
                if (curImageY > touchSlop || curImageX > touchSlop) {
                    // Stops ancestors such as scroll containers from taking the gesture; returning
                    // true routes the rest of the stream to onTouchEvent and sends ACTION_CANCEL
                    // to the child.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    retVal = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A copy is changed so the incoming event keeps its real action; the detectors get
                // a CANCEL, so they reset the gesture tracked since the down.
                final MotionEvent cancelEvent = MotionEvent.obtain(ev);
                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

                if (s1 > 0 || s2 > 0) {
                    for (int i = 0; i < s1; i++) {
                        SparseArray<GestureDetector> store = gestureDetectors.valueAt(i);
                        int ss = store.size();
                        for (int j = 0; j < ss; j++) {
                            act = store.valueAt(j).onTouchEvent(cancelEvent)
                                                        ? 1 : 0;
                        }

                    }
                    for (int i = 0; i < s2; i++) {
                        SparseArray<ScaleGestureDetector> store = scaleDetectors.valueAt(i);
                        int ss = store.size();
                        for (int j = 0; j < ss; j++) {
                            act = store.valueAt(j).onTouchEvent(cancelEvent)
                                                        ? 1 : 0;
                        }
                    }
                }
                break;
            }
        }
        return retVal;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        int s1 = gestureDetectors.size();
        int s2 = scaleDetectors.size();
        int act;
        boolean retVal = false;
        // With no detectors this behaves as a plain LinearLayout.
        if (s1 <= 0 && s2 <= 0) {
            retVal = super.onTouchEvent(ev);
        } else {
            // Every detector sees every event, and handled becomes true if any one of them reports
            // consuming it.
            boolean handled = false;
            for (int i = 0; i < s1; i++) {
                SparseArray<GestureDetector> store = gestureDetectors.valueAt(i);
                int ss = store.size();
                for (int j = 0; j < ss; j++) {
                    act = store.valueAt(j).onTouchEvent(ev)? 1 : 0;
                    if (act == 1) {
                        handled = true;
                    }
                }
            }
            for (int i = 0; i < s2; i++) {
                SparseArray<ScaleGestureDetector> store = scaleDetectors.valueAt(i);
                int ss = store.size();
                for (int j = 0; j < ss; j++) {
                    act = store.valueAt(j).onTouchEvent(ev)? 1 : 0;
                    if (act == 1) {
                        handled = true;
                    }
                }
            }
            // When a detector consumed the release, the caller's event is rewritten to CANCEL; a
            // fling ending in UP therefore reaches the base handling as a cancel and fires no
            // click.
            if (handled && (ev.getActionMasked() == MotionEvent.ACTION_UP ||
                                    ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
                ev.setAction(MotionEvent.ACTION_CANCEL);
                // the turned-into-cancel event still goes to the default handling
                handled = false;
            }
            if (!handled) {
                super.onTouchEvent(ev);
            }
            // Returns true whenever detectors exist, so this view keeps receiving the rest of the
            // gesture even when none consumed DOWN.
            retVal = true;
        }
        return retVal;
    }

    @Override
    public final void setOrientation(int vertical) {
        // Any value other than HORIZONTAL is treated as vertical and also resets gravity to TOP,
        // replacing the start gravity.
        if (vertical == LinearLayout.HORIZONTAL) {
            super.setOrientation(vertical);
        } else {
            super.setOrientation(verticalOrientation);
            super.setGravity(Gravity.TOP);
        }
    }

    public final void addChildView(View child) {
        // A view can have only one parent, and adding one that already has a parent throws
        // IllegalStateException, so it is detached first.
        ViewGroup vg = (ViewGroup) child.getParent();
        if (vg != null) {
            KonyApplication.getInstance().log(0, "KonyBoxLayout",
                                                        "The child being added already has a parent so removing it");
            vg.removeView(child);
        }
        // Uses the child's own layout params, or generated defaults if it has none, not
        // defaultLayoutParams.
        super.addView(child);
        if (childOverflowListener != null) {
            // the listener is never set, so this is never expected to run
            throw null;
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only horizontal layouts push their height down to children.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            MessageQueue q = null;
            // Looper.myQueue would fail with no looper on the current thread, so the queue is
            // fetched only when one exists.
            if (Looper.myLooper() != null) {
                q = Looper.myQueue();
            }
            if (q != null) {
                // Removing before adding keeps a single pending registration when sizes change
                // several times before the queue idles; the handler returns false, so it runs
                // once.
                q.removeIdleHandler(idleHandler);
                q.addIdleHandler(idleHandler);
            }
        }
    }

    public final void applyBackground() {
        if (backgroundApplied) {
            return;
        }
        Drawable bgDrawable = null;
        // A drawable from the source takes priority over the enabled and pressed pair.
        if (backgroundProvider != null) {
            bgDrawable = this.backgroundProvider.getDrawable();
        }
        if (bgDrawable != null) {
            setBackgroundDrawable(bgDrawable);
            setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
        } else {
            if (paddingRect!= null) {
                // Padding is pushed into padded drawables first, so their own getPadding reports
                // it later.
                if (this.pressedBackground instanceof PaddedDrawable) {
                    ((PaddedDrawable) this.pressedBackground).applyPadding(paddingRect);
                }
            }
            if (paddingRect!= null) {
                if (this.enabledBackground instanceof PaddedDrawable) {
                    ((PaddedDrawable) this.enabledBackground).applyPadding(paddingRect);
                }
            }
            if (pressedBackground != null) {
                // StateListDrawable picks the first matching set, so the order matters: focused,
                // then pressed and enabled, then enabled; a focused but unpressed view shows the
                // pressed drawable.
                final StateListDrawable dr = new StateListDrawable();
                dr.addState(FOCUSED_STATE_SET, this.pressedBackground);
                dr.addState(PRESSED_ENABLED_STATE_SET, this.pressedBackground);
                dr.addState(ENABLED_STATE_SET, this.enabledBackground);
                setBackgroundDrawable(dr);
            } else {
                setBackgroundDrawable(this.enabledBackground);
                if (paddingRect != null) {
                    // After applyPadding above, a padded drawable reports paddingRect through
                    // getPadding; other drawables get paddingRect directly.
                    if (this.enabledBackground instanceof PaddedDrawable) {
                        Rect p = new Rect();
                        ((PaddedDrawable) this.enabledBackground).getPadding(p);
                        setPadding(p.left, p.top, p.right, p.bottom);
                    } else {
                        setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
                    }
                }
            }
        }
        // Replaces any params a parent assigned with MATCH_PARENT width and WRAP_CONTENT height.
        super.setLayoutParams(defaultLayoutParams);
        backgroundApplied = true;
    }

    @Override
    public final String getLabel() {
        return "KonyBoxLayout";
    }

    public final void releaseResources() {
        // cancel(true) may interrupt the task's worker thread if it is already running.
        if (this.loadTask != null) {
            loadTask.cancel(true);
        }
        if (enabledBackground != null) {
            // Clearing the callback drops the drawable's reference back to this view before
            // release.
            enabledBackground.setCallback(null);
            DrawableStyle.releaseDrawable(enabledBackground);
        }
        if (pressedBackground != null) {
            pressedBackground.setCallback(null);
        }
        setBackgroundDrawable(null);
        this.enabledBackground = null;
        this.pressedBackground = null;
        // Children are detached too, so the layout is empty after release.
        removeAllViews();
    }

    public final void setFirstFlag(boolean firstFlag) {
        this.firstFlag = true;
    }

    public final void setSecondFlag(boolean secondFlag) {
        this.secondFlag = true;
    }

    public final boolean isFirstFlag() {
        return firstFlag;
    }

    public final boolean isSecondFlag() {
        return secondFlag;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (menuItemListener != null && menuItems != null) {
            for (final MenuEntry items : menuItems) {
                // Items were added with the key's hash code as their id, so the first entry whose
                // key hash equals the id wins; two keys with equal hashes resolve to the earlier
                // entry.
                if (item.getItemId() == items.key.hashCode()) {
                    menuItemListener.onMenuAction(items);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (this.menuItems != null) {
            // Items are added only to an empty menu, so a menu that already holds items gets none
            // from here; hidden entries get no item.
            if (menu.size() == 0) {
                for (final MenuEntry entry :  menuItems) {
                	if(entry.visible) {
	                    final MenuItem item = menu.add(Menu.NONE, entry.key.hashCode(), Menu.NONE, entry.title);
	                    item.setOnMenuItemClickListener(this);
                	}
                }
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled layout reports touch events as consumed without passing them on, so no child
        // reacts.
        if (isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key events follow the same rule as touches: consumed and dropped while disabled.
        if (isEnabled()) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    public final boolean isExtraFlag() {
        return extraFlag;
    }
}
