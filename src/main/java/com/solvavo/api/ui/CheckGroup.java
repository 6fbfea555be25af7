/*
 * Builds a horizontal or vertical row of check boxes, one per CheckItem, inside a wrapper
 * LinearLayout that callers place in their own layout. The skins from setSkin and setHoverSkin
 * decide each box's unfocused and focused backgrounds. FocusChangeAdapter and CheckChangeAdapter
 * switch boxes between these looks and forward check changes to an OnItemCheckListener. addItem
 * reads styles, padding and tick images when it runs, so set them before adding items; setTabIndex
 * and updateItemStates reapply padding and backgrounds to existing boxes. The group sits inside
 * its wrapper only after attachToParent has run.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;

import app.media.AppState;
import app.media.TouchListener;

public final class CheckGroup extends LinearLayout implements FocusableWidget {

    // Extra padding shared by all items, taken once from the larger skin inset
    private static int itemPadding = -1;

    /**
     * Optional image for the unchecked state; if only the checked image is set, addItem uses a
     * bundled image here.
     */
    private Drawable untickedDrawable;

    /**
     * Last percentage passed to setTabIndex, reused by resetFocus.
     */
    private int paddingPercent;

    /**
     * Params for the wrapper within its parent; the width, weight, gravity and height setters edit
     * them, and they take effect through applyLayoutParams or attachToParent.
     */
    private LinearLayout.LayoutParams wrapperParams = null;
    /**
     * Params under which this group itself sits inside the wrapper.
     */
    private LinearLayout.LayoutParams childParams = null;
    /**
     * Skin for boxes without focus; it also supplies each item's own background in addItem and
     * updateItemStates.
     */
    private DrawableStyle unfocusedStyle = null;
    /**
     * Hover skin, set only by setHoverSkin.
     */
    private DrawableStyle focusedStyle = null;

    /**
     * Single background built from focusedStyle and placed behind whichever box is focused or
     * checked.
     */
    private Drawable focusDrawable = null;

    /**
     * Optional image for the checked state.
     */
    private Drawable tkdDrawable;

    /**
     * Items in the order added; addItem and clearItems keep one child view per item in the same
     * order.
     */
    ArrayList<CheckItem> items;

    /**
     * Copy of the four values last passed to setOuterMargins.
     */
    private int[] outerMargins = {0, 0, 0, 0};

    /**
     * Extra padding per side in left, top, right, bottom order, added on top of itemPadding.
     */
    private int[] innerPadding = {0, 0, 0, 0};

    /**
     * Default padding of the last box added, in left, top, right, bottom order; setTabIndex builds
     * every box's padding from it.
     */
    private int[] basePadding = {0, 0, 0, 0};

    /**
     * Outer layout that holds this group and is what getWrapperView hands to callers.
     */
    private LinearLayout wrapper = null;

    private Context context;

    /**
     * Told about each unmuted check change by CheckChangeAdapter; null means no one is told.
     */
    OnItemCheckListener listener = null;

    /**
     * Optional overlay informed of layout and drawing, dropped by releaseDrawCallback.
     */
    BlurOverlay drawCallback = null;

    /**
     * Keeps attachToParent from adding the group to the wrapper more than once.
     */
    private boolean attached = false;

    /**
     * One instance of each adapter is shared by every box, and each holds a reference back to this
     * group.
     */
    private OnFocusChangeListener focusListener = new FocusChangeAdapter(this);
    private CompoundButton.OnCheckedChangeListener checkListener = new CheckChangeAdapter(this);
    // Set while items are checked programmatically so the listener is not notified
    boolean suppressListener;


    /**
     * One entry: key identifies it for checkByKey, text is the label, and addItem fills in
     * checkBox.
     */
    public final class CheckItem {

        private CheckGroup outer = CheckGroup.this;
        CheckBox checkBox;

        public String key;
        public String text;
        /**
         * Becomes the box's content description; empty unless a caller changes it.
         */
        public String description = "";

        /**
         * Unfocused background built for this item, restored by applyUnfocusDrawable.
         */
        Drawable itemDrawable = null;

        public CheckItem(String key, String text) {

            this.key = key;
            this.text = text;

        }

        /**
         * Returns the label, so checked items print as their text; a null text throws here.
         */
        @Override
        public final String toString() {
            return this.text.toString();
        }
    }

    /**
     * setItemWidth and setItemHeight read this orientation to decide which dimension to split
     * among the boxes.
     */
    public final void applyOrientation(int orientation) {
        super.setOrientation(orientation);
    }

    /**
     * The focused background is built once here; a null style is ignored and the previous hover
     * skin stays.
     */
    @Override
    public final void setHoverSkin(DrawableStyle style) {
        if (style != null) {
            this.focusedStyle = style;
            this.focusDrawable = style.createBackground(true);
        }

    }

    /**
     * Only stores the style; existing boxes change when updateItemStates or applySkin runs while
     * the group lacks focus.
     */
    @Override
    public final void setSkin(DrawableStyle style) {
        this.unfocusedStyle = style;

    }

    /**
     * Copies the first four values, then applies the whole array to the wrapper; an array shorter
     * than four throws before the margins are applied.
     */
    public final void setOuterMargins(int[] margins) {
        int index = 0;
        while (true) {
            if (index < 4) {
                this.outerMargins[index] = margins[index];
                ++index;
            } else {
                LayoutUtil.applyMargins(margins, this.wrapper, this.wrapperParams);
                return;
            }
        }
    }

    /**
     * Stored only; takes effect on items added later or through setTabIndex.
     */
    public final void setInnerPadding(int[] padding) {
        int index = 0;
        while (index < 4) {
            this.innerPadding[index] = padding[index];
            ++index;
        }
    }

    /**
     * Does nothing until setHoverSkin has supplied a style.
     */
    public final void applyFocusDrawable(TextView view) {

        if (this.focusedStyle != null) {

            this.focusedStyle.applyTo(view);

            view.setBackgroundDrawable(this.focusDrawable);

        }

    }

    /**
     * Finds the item through the view's tag to restore its own background; with no skin set, the
     * view is left unchanged.
     */
    public final void applyUnfocusDrawable(TextView view) {

        if (this.unfocusedStyle != null) {
            this.unfocusedStyle.applyTo(view);
            CheckItem item = (CheckItem) view.getTag();
            if (item != null) {
                view.setBackgroundDrawable(item.itemDrawable);
            }
        }

    }

    /**
     * Creates the box for the item, wires the shared listeners, applies tick images, skin and
     * padding, and appends the box as the last child.
     */
    public final void addItem(CheckItem item) {

        // itemPadding is static, so the first addItem in any group fixes it for all groups: the
        // larger of the two skin insets, ignoring a negative unfocused inset. Example: insets 4
        // and 6 give 6; insets 4 and -1 give 4.
        if (itemPadding == -1) {
            int inset;
            int padding = 0;

            if (this.unfocusedStyle != null && (inset = this.unfocusedStyle.getInset()) >= 0) {
                padding = inset;
            }

            if (this.focusedStyle != null) {
                inset = this.focusedStyle.getInset();
                if (inset >= padding) {
                    padding = inset;
                }
            }

            itemPadding = padding;
        }

        this.items.add(item);
        item.checkBox = new CheckBox(this.context);
        item.checkBox.setText(item.text);

        // description starts empty, so this branch runs unless a caller set it to null.
        if (item.description != null) {
            item.checkBox.setContentDescription(item.description);
        } else if (KonyMain.apiLevel >= 16) {
            item.checkBox.setImportantForAccessibility(2);
        }

        if (this.unfocusedStyle != null) {
            item.itemDrawable = this.unfocusedStyle.createBackground(true);
        }

        // The tag lets both adapters and applyUnfocusDrawable find the item from its box.
        item.checkBox.setTag(item);
        item.checkBox.setOnCheckedChangeListener(this.checkListener);

        // A custom image for either state replaces the default button, and a bundled image fills
        // the state that has none.
        if (this.tkdDrawable != null || this.untickedDrawable != null) {
            CheckBox box = item.checkBox;
            StateListDrawable states = new StateListDrawable();
            Drawable drawable;
            if ((drawable = this.tkdDrawable) != null) {
                states.addState(new int[]{16842912}, drawable);
            } else {
                KonyMain.getActContext();
                drawable = KonyMain.loadDrawable("btn_check_on.png");
                states.addState(new int[]{16842912}, drawable);
            }

            if ((drawable = this.untickedDrawable) != null) {
                states.addState(new int[]{-16842912}, drawable);
            } else {
                KonyMain.getActContext();
                drawable = KonyMain.loadDrawable("btn_check_off.png");
                states.addState(new int[]{-16842912}, drawable);
            }

            // mutate gives this box its own drawable state.
            drawable = states.mutate();

            box.setButtonDrawable(drawable);

        }


        item.checkBox.setOnFocusChangeListener(this.focusListener);

        // Starts the box in the unfocused look before it joins the layout.
        this.applyUnfocusDrawable(item.checkBox);


        int padding = itemPadding;
        if (item != null) {
            // Records the defaults of the latest box so setTabIndex can rebuild from them.
            this.basePadding[0] = item.checkBox.getPaddingLeft();
            this.basePadding[2] = item.checkBox.getPaddingRight();
            this.basePadding[1] = item.checkBox.getPaddingTop();
            this.basePadding[3] = item.checkBox.getPaddingBottom();
            // Each side is default + itemPadding + innerPadding; example: default left 8,
            // itemPadding 6, innerPadding left 4 gives 18.
            item.checkBox.setPadding(this.basePadding[0] + (padding + this.innerPadding[0]), this.basePadding[1] + (padding + this.innerPadding[1]), this.basePadding[2] + (padding + this.innerPadding[2]), this.basePadding[3] + (padding + this.innerPadding[3]));
        }

        this.addView(item.checkBox);

    }

    /**
     * Item backgrounds are rebuilt only while the group itself lacks focus.
     */
    @Override
    public final void applySkin() {
        this.updateItemStates(this.isFocused());
    }

    /**
     * With focused true nothing happens. Otherwise each item gets a fresh background from the
     * current skin, or null without one, and applyUnfocusDrawable shows it when a skin exists.
     */
    public final void updateItemStates(boolean focused) {
        if (!focused) {

            int size = this.items.size();
            for (int i = 0; i < size; ++i) {

                CheckItem item;
                if ((item = (CheckItem) this.items.get(i)) != null) {
                    if (this.unfocusedStyle != null) {
                        item.itemDrawable = this.unfocusedStyle.createBackground(true);
                    } else {
                        item.itemDrawable = null;
                    }

                    this.applyUnfocusDrawable(item.checkBox);
                }

            }


        }
    }

    /**
     * Views and items are cleared together so they stay aligned; basePadding and itemPadding keep
     * their values.
     */
    public final void clearItems() {
        this.removeAllViews();
        this.items.clear();
    }

    /**
     * Checks the first item whose key equals the argument, with the listener muted, and logs a
     * missing key. Other boxes stay checked, so several can be checked at once. An item with a
     * null key throws.
     */
    public final void checkByKey(String key) {
        int index = 0;
        CheckItem item = null;

        boolean found = false;
        while (true) {
            if (index < this.items.size()) {
                item = (CheckItem) this.items.get(index);
                if (!item.key.equals(key)) {
                    ++index;
                    continue;
                }

                found = true;
            }

            if (found) {
                this.suppressListener = true;
                item.checkBox.setChecked(true);
                this.suppressListener = false;
            } else {

                KonyApplication.getLogger().log(3, "KonyCheckGroup", "CheckGroup: key not found - " + key);
            }

            return;
        }
    }

    /**
     * Hides or shows both this group and its wrapper.
     */
    public final void setVisibilityAll(int visibility) {
        this.setVisibility(visibility);
        this.wrapper.setVisibility(visibility);
    }

    /**
     * A width of 0 with a weight lets the wrapper's parent divide space by weight; it takes effect
     * after applyLayoutParams or attachToParent.
     */
    public final void setItemWeight(float weight) {
        this.wrapperParams.width = 0;
        this.wrapperParams.weight = weight;

    }

    /**
     * Gravity goes on the params for the parent and on the wrapper for placing this group inside
     * it.
     */
    public final void setItemGravity(int gravity) {
        this.wrapperParams.gravity = gravity;
        this.wrapper.setGravity(gravity);
    }

    public final void applyLayoutParams() {
        this.wrapper.setLayoutParams(this.wrapperParams);
    }


    /**
     * Puts this group inside its wrapper with the current params; later calls do nothing.
     */
    public final void attachToParent() {

        if (attached) return;

        this.wrapper.setLayoutParams(this.wrapperParams);

        this.wrapper.addView(this, this.childParams);
        attached = true;

    }

    public final View getWrapperView() {
        return this.wrapper;
    }

    /**
     * Creates the wrapper and both sets of wrap-content params; the group is not inside the
     * wrapper until attachToParent.
     */
    public CheckGroup(KonyMain context) {

        super(context);

        this.context = context;

        this.wrapper = new LinearLayout(context);

        this.wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.items = new ArrayList();


    }

    public final void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the focus background, each item's own background, the touch listener and the draw
     * overlay.
     */
    public final void release() {
        if (this.focusDrawable != null) {
            // Detaches the drawable from any view before it is released.
            this.focusDrawable.setCallback(null);
            DrawableStyle.release(this.focusDrawable);
        }

        if (this.items != null) {
            int size = this.items.size();

            for (int i = 0; i < size; ++i) {
                CheckItem item;
                if ((item = (CheckItem) this.items.get(i)) != null) {
                    item.itemDrawable = null;
                }
            }
        }


        this.touchListener = null;

        this.releaseDrawCallback();
    }

    /**
     * A String is loaded as a named image and anything else is converted by DrawableStyle; only
     * boxes added later use it.
     */
    public final void setTickedImage(Object image) {
        KonyApplication.getLogger().log(0, "KonyCheckGroup", "Setting the ticked Image ");
        if (image instanceof String) {
            this.tkdDrawable = DrawableStyle.loadDrawable((String) image);
        } else {
            this.tkdDrawable = DrawableStyle.toDrawable(image);
        }
    }

    /**
     * Same as setTickedImage but for the unchecked state.
     */
    public final void setUntickedImage(Object image) {

        KonyApplication.getLogger().log(0, "KonyCheckGroup", "Setting the Unticked Image ");

        if (image instanceof String) {
            this.untickedDrawable = DrawableStyle.loadDrawable((String) image);
        } else {
            this.untickedDrawable = DrawableStyle.toDrawable(image);
        }
    }

    /**
     * Clears every checked box with the listener muted, so this produces no onItemChecked calls.
     */
    public final void uncheckAll() {

        this.suppressListener = true;

        for (int i = 0; i < this.items.size(); ++i) {
            CheckItem item;
            if ((item = (CheckItem) this.items.get(i)).checkBox.isChecked()) {
                item.checkBox.setChecked(false);
            }
        }

        this.suppressListener = false;

    }

    /**
     * Returns the checked CheckItem objects in insertion order as an Object array, which is empty
     * when nothing is checked.
     */
    public final Object[] getCheckedItems() {

        ArrayList checked = new ArrayList();

        for (int i = 0; i < this.items.size(); ++i) {
            CheckItem item;
            if ((item = (CheckItem) this.items.get(i)).checkBox.isChecked()) {
                checked.add(item);
            }
        }

        return checked.toArray();
    }

    /**
     * Rebuilds the focus background from the current hover skin, then refreshes item backgrounds;
     * when the group has focus, that second step does nothing.
     */
    public final void refresh() {
        this.unfocusedStyle = this.unfocusedStyle;
        this.setHoverSkin(this.focusedStyle);
        if (this.isFocused()) {
            this.updateItemStates(true);
        } else {

            this.updateItemStates(false);

        }

    }

    /**
     * In horizontal orientation the width is split with integer division, so 300 over 4 items
     * gives 75 each. In vertical orientation each box gets the full width. With no items, no
     * division happens.
     */
    public final void setItemWidth(int width) {
        this.wrapperParams.width = width;
        int size = this.items.size();
        int orientation = this.getOrientation();

        if (orientation == 0) {

            for (int i = 0; i < size; ++i) {
                (this.items.get(i)).checkBox.setWidth(width / size);
            }

        } else {

            for (int i = 0; i < size; ++i) {
                (this.items.get(i)).checkBox.setWidth(width);
            }

        }
    }

    /**
     * In vertical orientation the height is split with integer division, so 100 over 3 items gives
     * 33 each with 1 left over. In horizontal orientation each box gets the full height.
     */
    public final void setItemHeight(int height) {
        this.wrapperParams.height = height;
        int size = this.items.size();
        int orientation = this.getOrientation();

        if (orientation == 1) {

            for (int i = 0; i < size; ++i) {
                (this.items.get(i)).checkBox.setHeight(height / size);
            }

        } else {

            for (int i = 0; i < size; ++i) {
                (this.items.get(i)).checkBox.setHeight(height);
            }


        }
    }

    /**
     * Non-null text makes the group focusable and gives it a description; null removes it from
     * accessibility and focus.
     */
    public final void setAccessibilityText(String text) {
        if (text != null) {
            this.setContentDescription(text);
            if (KonyMain.apiLevel >= 16) {
                this.setImportantForAccessibility(1);
            }

            this.setFocusable(true);
        } else if (KonyMain.apiLevel >= 16) {
            this.setImportantForAccessibility(2);
            this.setFocusable(false);
        } else {

            this.setContentDescription("");
            this.setFocusable(false);
        }

    }


    /**
     * While touches are blocked app-wide, every event is intercepted and the boxes get none.
     * Otherwise the touch listener sees the event first and LinearLayout decides.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (AppState.isTouchBlocked()) {
            return true;
        } else {
            if (this.touchListener != null) {
                this.touchListener.handleTouch(event);
            }
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Reapplies the last padding percentage.
     */
    @Override
    public final void resetFocus() {
        this.setTabIndex(this.paddingPercent);
    }

    /**
     * The argument scales innerPadding as a percentage. Each side becomes innerPadding*percent/100
     * + basePadding + itemPadding. Example: inner 10, percent 50, base 8 and itemPadding 6 give
     * 19; inner 7 at 50% gives 3 before the base is added.
     */
    @Override
    public final void setTabIndex(int percent) {
        this.paddingPercent = percent;
        int[] padding = new int[]{0, 0, 0, 0};
        padding[0] = this.innerPadding[0] * percent / 100;
        padding[1] = this.innerPadding[1] * percent / 100;
        padding[2] = this.innerPadding[2] * percent / 100;
        padding[3] = this.innerPadding[3] * percent / 100;

        int extra = itemPadding;
        padding[0] = padding[0] + (this.basePadding[0] + extra);
        padding[1] = padding[1] + (this.basePadding[1] + extra);
        padding[2] = padding[2] + (this.basePadding[2] + extra);
        padding[3] = padding[3] + (extra + this.basePadding[3]);

        this.applyPadding(padding);

    }

    /**
     * Every child gets the same four values.
     */
    private void applyPadding(int[] padding) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            this.getChildAt(i).setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }



    /**
     * Only stores a flag that hasFocus2 reports; view focusability is unchanged.
     */
    @Override
    public final void setFocusable2(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final boolean hasFocus2() {
        return this.flag;
    }

    private boolean flag = false;

    /**
     * Elevation goes to each existing box rather than to this layout; boxes added later do not get
     * it.
     */
    @Override
    public final void setElevation(float elevation) {
        int size = this.items.size();

        for (int i = 0; i < size; ++i) {

            CheckBox box = (this.items.get(i)).checkBox;
            if (box != null) {
                box.setElevation(elevation);
            }

        }

    }

    /**
     * The provider goes to each existing box rather than to this layout.
     */
    @Override
    public final void setOutlineProvider(ViewOutlineProvider provider) {
        int size = this.items.size();

        for (int i = 0; i < size; ++i) {

            CheckBox box = (this.items.get(i)).checkBox;
            if (box != null) {
                box.setOutlineProvider(provider);
            }

        }
    }

    /**
     * After the normal layout, the overlay receives this view's new bounds.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        if (this.drawCallback != null) {
            this.drawCallback.layoutBlur(left, top, right, bottom);
        }

    }

    /**
     * Children draw first, then the overlay's cache is cleared.
     */
    @Override
    protected final void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        if (this.drawCallback != null) {
            this.drawCallback.clearCache();
        }

    }

    /**
     * Detaches the overlay and forgets it; a second call does nothing.
     */
    public final void releaseDrawCallback() {
        if (this.drawCallback != null) {
            this.drawCallback.detachFromView();
            this.drawCallback = null;
        }

    }

    @Override
    public final String getLabel() {
        return "KonyCheckGroup";
    }

    /**
     * Set from outside this class; it sees every intercepted touch and is cleared by release.
     */
    TouchListener touchListener;

    /**
     * Receives the item whose box changed state, whether it was checked or unchecked.
     */
    public interface OnItemCheckListener {
        void onItemChecked(CheckItem item);
    }
}
