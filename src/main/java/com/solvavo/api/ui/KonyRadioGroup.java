/*
 * A radio group widget that makes one RadioButton per RadioItem, skins each button with a checked
 * or an unchecked DrawableStyle, and wraps itself in a LinearLayout container. addItem builds and
 * tags the button, records its native padding, attaches the shared CheckedChangeListener and
 * applies the unchecked style and padding. After that, check changes come back through that
 * listener into applyCheckedStyle and applyUncheckedStyle. Layout setters only change
 * groupLayoutParams and selfLayoutParams, which take effect through applyContainerParams or
 * attachToContainer. dispose clears the items, recycles the drawables and releases the blur
 * overlay.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.media.AppState;
import app.media.TouchListener;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class KonyRadioGroup extends RadioGroup implements FocusableWidget {

    /**
     * Layout params of the wrapping container inside its own parent; the weight, width, height and
     * gravity setters write here.
     */
    private LinearLayout.LayoutParams groupLayoutParams = null;
    /**
     * Layout params this group uses inside container; they are applied only in attachToContainer.
     */
    private LinearLayout.LayoutParams selfLayoutParams = null;

    /**
     * Skin for unchecked buttons; setSkin only stores it, and buttons are restyled later by
     * applySkin, refreshSkins or updateFocusState.
     */
    private DrawableStyle uncheckedSkin = null;
    private DrawableStyle checkedSkin = null;
    /**
     * Built once in setHoverSkin and shared by whichever button is currently checked.
     */
    private Drawable checkedBackground = null;

    // padding left, top, right, bottom
    private int[] containerPadding = {0, 0, 0, 0};
    /**
     * Extra per-side padding added to every button on top of its native padding and the border
     * inset.
     */
    private int[] itemPadding = {0, 0, 0, 0};
    /**
     * Scratch copy of the native padding, refilled in applyItemPadding; setTabIndex reads it
     * afterwards.
     */
    private int[] defaultPadding = {0, 0, 0, 0};

    /**
     * Native padding of the most recently created RadioButton; each addItem overwrites these, and
     * every item is padded from them.
     */
    private int defaultPaddingLeft;
    private int defaultPaddingRight;
    private int defaultPaddingBottom;
    private int defaultPaddingTop;

    /**
     * Outer layout returned by getContainer; this group is added to it only by attachToContainer.
     */
    private LinearLayout container = null;
    private float weight = 0;

    private RadioItem selectedItem = null;

    /**
     * Indicator images merged into a per-item StateListDrawable in addItem, so they affect only
     * items added after they are set.
     */
    private Drawable uncheckedDrawable, checkedDrawable;
    /**
     * Blur overlay that is told about each layout and each draw pass; releaseOverlay detaches it.
     */
    BlurOverlay decorator = null;

    private Context context;
    ArrayList<RadioItem> items;

    /**
     * -1 means not yet computed; it is set once from maxInset on the first addItem and is not
     * reset by clearItems.
     */
    private int baseInset = -1;
    private boolean fillWidth;
    /**
     * Cached copy of the orientation, which addItem reads to choose each button's layout params.
     */
    private int orientation;

    /**
     * One listener instance is shared by every button; it finds the item through the button's tag.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CheckedChangeListener(this);
    /**
     * Guards attachToContainer so that this view is added to container only once.
     */
    private boolean attached = false;
    /**
     * Last index passed to setTabIndex, used as a percentage of itemPadding; resetFocus applies it
     * again.
     */
    private int paddingPercent;
    /**
     * Receives every intercepted touch unless touches are blocked.
     */
    TouchListener touchListener;

    /**
     * Both layout params start as -2 (WRAP_CONTENT); the container stays empty until
     * attachToContainer.
     */
    public KonyRadioGroup(KonyMain context) {
        super(context);
        this.context = context;
        this.container = new LinearLayout(context);
        this.groupLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        this.selfLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        this.items = new ArrayList<KonyRadioGroup.RadioItem>();
    }

    /**
     * One choice: key is matched by checkItemByKey, text is the label, and button and background
     * are filled in by addItem.
     */
    public final class RadioItem {
        public String key;
        public String text;
        /**
         * Defaults to empty, so addItem sets an empty content description unless the caller sets
         * this to null.
         */
        public String description = "";
        RadioButton button;
        Drawable background = null;
        private KonyRadioGroup outer = KonyRadioGroup.this;

        public RadioItem(String key, String value) {
            this.key = key;
            this.text = value;
        }

        @Override
        public final String toString() {
            // text must be non-null here.
            return this.text.toString();
        }
    }

    /**
     * style must be non-null; the checked background is created at once rather than on each check.
     */
    @Override
    public final void setHoverSkin(DrawableStyle style) {
        this.checkedSkin = style;
        checkedBackground = this.checkedSkin.createBackground(true);
    }

    @Override
    public final void setSkin(DrawableStyle style) {
        this.uncheckedSkin = style;
    }

    /**
     * padding needs at least four entries (left, top, right, bottom); they are copied, then
     * applied to container along with groupLayoutParams.
     */
    public final void setContainerPadding(int[] padding) {
        for (int i = 0; i < 4; i++) {
            containerPadding[i] = padding[i];
        }

        LayoutUtil.applyPadding(containerPadding, this.container, this.groupLayoutParams);
    }

    /**
     * Repads buttons that already exist using the current maxInset, not baseInset; e.g. a native
     * left padding of 10, an item left of 4 and an inset of 2 give 16.
     */
    public final void setItemPadding(int[] padding) {
        for (int i = 0; i < 4; i++) {
            itemPadding[i] = padding[i];
        }

        int size = items.size();
        if (size > 0) {
            int inset = maxInset();
            for (int i = 0; i < size; i++) {
                applyItemPadding(items.get(i), inset);
            }
        }
    }

    /**
     * Does nothing without a checked skin, so the button keeps its unchecked look.
     */
    public final void applyCheckedStyle(RadioButton button) {
        if (checkedSkin != null) {
            checkedSkin.applyTo(button);
            button.setBackgroundDrawable(checkedBackground);
        }
    }

    /**
     * With nothing checked the id is -1 (View.NO_ID), findViewById returns null, and so does this
     * method.
     */
    public final RadioItem getCheckedItem() {
        View view = findViewById(getCheckedRadioButtonId());
        if (view == null) {
            return null;
        }

        return (RadioItem) view.getTag();
    }

    /**
     * Restores the item's own background; a button without a RadioItem tag gets the skin but keeps
     * its current background.
     */
    public final void applyUncheckedStyle(RadioButton button) {
        if (uncheckedSkin != null) {
            uncheckedSkin.applyTo(button);
            RadioItem item = (RadioItem) button.getTag();
            if (item != null) {
                button.setBackgroundDrawable(item.background);
            }
        }
    }

    /**
     * Returns the larger border width of the two skins and never goes below 0: unchecked 3 and
     * checked 5 give 5; unchecked -1 with no checked skin gives 0.
     */
    private int maxInset() {
        int insets = 0;

        if (uncheckedSkin != null) {
            insets = uncheckedSkin.getBorderWidth();
            if (insets < 0) {
                insets = 0;
            }
        }

        if (checkedSkin != null) {
            int inset = checkedSkin.getBorderWidth();
            if (inset >= insets) {
                insets = inset;
            }
        }

        return insets;
    }

    /**
     * Each side is native padding + item padding + inset, e.g. top 8 + 4 + 2 = 14; the native
     * values come from the last button created.
     */
    private void applyItemPadding(RadioItem item, int inset) {
        if (item != null) {
            defaultPadding[0] = defaultPaddingLeft;
            defaultPadding[2] = defaultPaddingRight;
            defaultPadding[1] = defaultPaddingTop;
            defaultPadding[3] = defaultPaddingBottom;
            item.button.setPadding(defaultPadding[0] + itemPadding[0] + inset, defaultPadding[1] + itemPadding[1] + inset,
                defaultPadding[2] + itemPadding[2] + inset, defaultPadding[3] + itemPadding[3] + inset);
        }
    }

    /**
     * Skins and indicator drawables should be set before this call, because the background, the
     * inset and the state drawable are all taken from them here.
     */
    public final void addItem(RadioItem item) {

        // The border inset is fixed by the skins present at the first addItem.
        if (baseInset == -1) {
            baseInset = maxInset();
        }

        items.add(item);
        item.button = new RadioButton(context);
        item.button.setText(item.text);

        // Read before any padding is set, so this is the RadioButton's own theme padding.
        defaultPaddingLeft = item.button.getPaddingLeft();
        defaultPaddingRight = item.button.getPaddingRight();
        defaultPaddingBottom = item.button.getPaddingBottom();
        defaultPaddingTop = item.button.getPaddingTop();

        // Without a description the button is hidden from accessibility services
        if (item.description != null) {
            item.button.setContentDescription(item.description);
        } else if (KonyMain.sdkVersion >= 16) {
            // setImportantForAccessibility exists only from API 16, so older devices skip this
            // step.
            item.button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        if (uncheckedSkin != null) {
            item.background = uncheckedSkin.createBackground(true);
        }

        // The tag links the button back to its item for CheckedChangeListener, getCheckedItem and
        // applyUncheckedStyle.
        item.button.setTag(item);
        item.button.setOnCheckedChangeListener(checkListener);

        if (checkedDrawable != null || uncheckedDrawable != null) {
            RadioButton button = item.button;

            // Each button gets its own copies made through getConstantState().newDrawable(), so
            // buttons do not share drawable state.
            StateListDrawable stateListDrawable = new StateListDrawable();

            int[] stateChecked = {android.R.attr.state_checked};
            stateListDrawable.addState(stateChecked,
                checkedDrawable != null ? checkedDrawable.getConstantState().newDrawable() : checkedDrawable);

            // A negated attribute matches when the state is absent, i.e. the unchecked button.
            int[] defaultState = {-(android.R.attr.state_checked)};
            stateListDrawable.addState(defaultState,
                uncheckedDrawable != null ? uncheckedDrawable.getConstantState().newDrawable() : uncheckedDrawable);
            button.setButtonDrawable(stateListDrawable);
        }
        // New buttons always start with the unchecked style.
        applyUncheckedStyle(item.button);
        applyItemPadding(item, baseInset);

        // Horizontal fill uses width 0 and weight 1, so buttons split the row equally; vertical
        // fill matches the parent width; otherwise each button wraps its content.
        if (fillWidth) {
            if (orientation == HORIZONTAL) {
                addView(item.button, new RadioGroup.LayoutParams(0, -2, 1.0f));
            } else {
                addView(item.button, new RadioGroup.LayoutParams(-1, -2));
            }
        } else {
            addView(item.button, new RadioGroup.LayoutParams(-2, -2));
        }
    }

    @Override
    public final void setOrientation(int orientation) {
        // Cached for addItem before the layout itself is updated.
        this.orientation = orientation;
        super.setOrientation(orientation);
    }

    /**
     * baseInset and the indicator drawables stay as they are.
     */
    public final void clearItems() {
        removeAllViews();
        items.clear();
        selectedItem = null;
    }

    @Override
    public final void applySkin() {
        updateFocusState(isFocused());
    }

    /**
     * When unfocused, every item's background is rebuilt from the current skin (null without one)
     * and all buttons except the checked one are restyled; when focused, only the checked button
     * gets the checked style.
     */
    public final void updateFocusState(boolean focused) {
        if (!focused) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                RadioItem item = items.get(i);
                if (item != null) {
                    if (uncheckedSkin != null) {
                        item.background = uncheckedSkin.createBackground(true);
                    } else {
                        item.background = null;
                    }

                    RadioItem item1 = getCheckedItem();
                    if (item1 == null || item1.button != item.button) {
                        applyUncheckedStyle(item.button);
                    }
                }
            }
        } else {
            RadioItem item = getCheckedItem();
            if (item != null) {
                applyCheckedStyle(item.button);
            }
        }
    }

    /**
     * A null key clears any selection; otherwise the first item with an equal key is checked, and
     * an unknown key changes nothing. Every item key must be non-null.
     */
    public final void checkItemByKey(String key) {
        if (key == null) {
            if (this.getCheckedRadioButtonId() != -1) {
                this.clearCheck();
            }
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            RadioItem item = items.get(i);
            if (item.key.equals(key)) {
                // RadioGroup unchecks the previous button, and checkListener restyles both.
                item.button.setChecked(true);
                return;
            }
        }
    }

    /**
     * Sets both views, so the group and its wrapper are shown or hidden together.
     */
    public final void setContainerVisibility(int visibility) {
        this.setVisibility(visibility);
        container.setVisibility(visibility);
    }

    /**
     * Width 0 lets the weight decide the width; it takes effect only once the params are applied
     * to container.
     */
    public final void setWeight(float weight) {
        groupLayoutParams.width = 0;
        groupLayoutParams.weight = weight;
    }

    public final void setContainerGravity(int gravity) {
        groupLayoutParams.gravity = gravity;
        container.setGravity(gravity);
    }

    /**
     * Affects only items added later, since addItem reads fillWidth.
     */
    public final void setFillWidth(boolean fillWidth) {
        this.selfLayoutParams.width = fillWidth ? -1 : -2;
        this.groupLayoutParams.width = fillWidth ? -1 : -2;
        this.fillWidth = fillWidth;
    }

    public final void setFillHeight(boolean fillHeight) {
        this.selfLayoutParams.height = fillHeight ? -1 : -2;
    }

    /**
     * Needed after the layout setters change groupLayoutParams once the container is already
     * attached.
     */
    public final void applyContainerParams() {
        container.setLayoutParams(this.groupLayoutParams);
    }

    /**
     * Adding the same view to a parent twice throws IllegalStateException, so the flag keeps the
     * call to one add.
     */
    public final void attachToContainer() {
        if (this.attached) {
            return;
        }

        container.setLayoutParams(this.groupLayoutParams);
        container.addView(this, this.selfLayoutParams);
        this.attached = true;
    }

    public final View getContainer() {
        return container;
    }

    /**
     * Item backgrounds are dropped before clearItems; the shared drawables then lose their
     * callbacks before they are recycled.
     */
    public final void dispose() {
        if (items != null) {
            for (int i = 0, s = items.size(); i < s; i++) {
                RadioItem _item = items.get(i);
                if (_item != null) {
                    _item.background = null;
                }
            }
        }

        this.clearItems();
        if (uncheckedDrawable != null) {
            uncheckedDrawable.setCallback(null);
            DrawableStyle.recycle(uncheckedDrawable);
        }

        if (checkedDrawable != null) {
            checkedDrawable.setCallback(null);
            DrawableStyle.recycle(checkedDrawable);
        }

        if (checkedBackground != null) {
            checkedBackground.setCallback(null);
            DrawableStyle.recycle(checkedBackground);
        }
        touchListener = null;
        releaseOverlay();
    }

    /**
     * A String is loaded as an image and any other value is converted to a drawable; only buttons
     * added later use the result.
     */
    public final void setCheckedDrawable(Object style) {
        if (style instanceof String) {
            checkedDrawable = DrawableStyle.loadImage((String) style);
        } else {
            checkedDrawable = DrawableStyle.toDrawable(style);
        }
    }

    public final void setUncheckedDrawable(Object style) {
        if (style instanceof String) {
            uncheckedDrawable = DrawableStyle.loadImage((String) style);
        } else {
            uncheckedDrawable = DrawableStyle.toDrawable(style);
        }
    }

    /**
     * Rebuilds checkedBackground through setHoverSkin, then restyles every button for the current
     * focus state.
     */
    public final void refreshSkins() {
        if (uncheckedSkin != null) {
            uncheckedSkin = uncheckedSkin;
        }

        if (checkedSkin != null) {
            setHoverSkin(checkedSkin);
        }

        if (isFocused()) {
            updateFocusState(true);
        } else {
            updateFocusState(false);
        }

    }

    /**
     * A horizontal group splits the width evenly by integer division (301 over 3 items gives 100
     * each); a vertical group gives each button the full width. With no items the loops do not
     * run, so nothing is divided.
     */
    public final void setCheckedSize(int width) {
        groupLayoutParams.width = width;
        int size = items.size();

        if (this.getOrientation() == HORIZONTAL) {
            for (int i = 0; i < size; i++) {
                RadioItem _item = items.get(i);
                _item.button.setWidth(width / size);
            }
        } else {
            for (int i = 0; i < size; i++) {
                RadioItem _item = items.get(i);
                _item.button.setWidth(width);
            }
        }
    }

    /**
     * The mirror of setCheckedSize: a vertical group divides the height among its items, and a
     * horizontal one gives each button the full height.
     */
    public final void setCheckedHeight(int height) {
        groupLayoutParams.height = height;
        int size = items.size();

        if (this.getOrientation() == VERTICAL) {

            for (int i = 0; i < size; i++) {
                RadioItem _item = items.get(i);
                _item.button.setHeight(height / size);
            }
        } else {
            for (int i = 0; i < size; i++) {
                RadioItem _item = items.get(i);
                _item.button.setHeight(height);
            }
        }
    }

    /**
     * Non-null text makes the group focusable and announced; null hides it from accessibility,
     * which before API 16 is done by clearing the description.
     */
    public final void setAccessibilityDescription(String a11yText) {
        if (a11yText != null) {
            this.setContentDescription(a11yText);
            this.setFocusable(true);
            if (KonyMain.sdkVersion >= 16) {
                this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        } else {
            if (KonyMain.sdkVersion >= 16) {
                this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                this.setFocusable(false);
            } else {
                this.setContentDescription("");
                this.setFocusable(false);
            }
        }
    }

    /**
     * While AppState blocks touches, returning true keeps every event from reaching the buttons;
     * otherwise touchListener sees the event before normal handling.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (AppState.isTouchBlocked()) {
            return true;
        }

        if (touchListener != null) {
            touchListener.handleTouch(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final String getLabel() {
        return "KonyRadioGroup";
    }

    @Override
    public final void resetFocus() {
        this.setTabIndex(paddingPercent);
    }

    /**
     * index is a percentage of itemPadding, truncated by integer division: left 20 at 50 gives 10,
     * plus baseInset 2 and native 8 gives 20. The result goes to every child view.
     */
    @Override
    public final void setTabIndex(int index) {
        paddingPercent = index;
        int[] padding = {0, 0, 0, 0};
        padding[0] = (itemPadding[0] * index / 100);
        padding[1] = (itemPadding[1] * index / 100);
        padding[2] = (itemPadding[2] * index / 100);
        padding[3] = (itemPadding[3] * index / 100);

        padding[0] = padding[0] + baseInset + defaultPadding[0];

        padding[1] = padding[1] + baseInset + defaultPadding[1];

        padding[2] = padding[2] + baseInset + defaultPadding[2];

        padding[3] = padding[3] + baseInset + defaultPadding[3];
        applyPaddingToChildren(padding);
    }

    private void applyPaddingToChildren(int[] padding) {
        for (int i = 0; i < getChildCount(); i++) {
            View _child = getChildAt(i);
            _child.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    private boolean overlayEnabled = false;

    /**
     * Only records the flag that hasFocus2 reports; the real focusability is left unchanged.
     */
    @Override
    public final void setFocusable2(boolean isFocusable) {
        overlayEnabled = isFocusable;
    }

    @Override
    public final boolean hasFocus2() {
        return overlayEnabled;
    }

    /**
     * Elevation goes to the existing buttons, not to the group itself; items added later do not
     * get it.
     */
    @Override
    public final void setElevation(float elevation) {
        for (int i = 0, size = items.size(); i < size; i++) {
            items.get(i).button.setElevation(elevation);
        }
    }

    /**
     * Forwarded to existing buttons only, just as setElevation is.
     */
    @Override
    public final void setOutlineProvider(ViewOutlineProvider outlineProvider) {
        for (int i = 0, size = items.size(); i < size; i++) {
            items.get(i).button.setOutlineProvider(outlineProvider);
        }
    }

    /**
     * The overlay lays out after the children have their positions.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (decorator != null) {
            decorator.layoutBlur(left, top, right, bottom);
        }
    }

    /**
     * The overlay cache is cleared after the children are drawn.
     */
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (decorator != null) {
            decorator.clearCache();
        }
    }

    /**
     * Calling this again does nothing once decorator is null.
     */
    public final void releaseOverlay() {
        if (decorator != null) {
            decorator.detachFromView();
            decorator = null;
        }
    }
}
