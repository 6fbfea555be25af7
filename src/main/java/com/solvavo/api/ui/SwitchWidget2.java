/*
 * Model for a two-state switch widget that keeps its properties in the inherited Lua table and
 * builds an Android switch view from them on demand. The three-table constructor copies recognised
 * keys from the basic, layout and psp configs. getWidget later reads those keys to create and
 * configure the native view, then moves the widget from the BACKUP to the RESTORE state. In
 * RESTORE state, setTable forwards each change through onPropertyChanged, and updateWidgetProperty
 * applies a change to the existing view; in BACKUP state, changes are only stored. selectedIndex 0
 * means checked and any other number means unchecked, both here and in SwitchCheckedListener;
 * cleanup drops the view and returns to BACKUP, so the next getWidget rebuilds it.
 */
package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class SwitchWidget2 extends LuaWidget {

    /**
     * Property keys. updateWidgetProperty compares interned names against them with ==, which
     * matches because these fields are initialised from string literals.
     */
    private static String LEFT_SIDE_TEXT = "leftSideText";
    private static String RIGHT_SIDE_TEXT = "rightSideText";
    public static String SELECTED_INDEX = "selectedIndex";
    private boolean enabled;
    public static String ON_SLIDE = "onSlide";
    /**
     * Created by getWidget in BACKUP state and set to null by cleanup; most setters below touch it
     * only in RESTORE state.
     */
    private SwitchWidget nativeView = null;
    private String TAG = "SWITCH";
    /**
     * Stored by setFontColor and handed on to clones; this class does not apply it to the view.
     */
    private Object[] fontColors;

    /**
     * One listener instance per widget, attached in getWidget and detached and reattached in
     * updateWidgetProperty, so reattaching restores the same handler.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new SwitchCheckedListener(this);


    /**
     * Used by createClone: copies the list and map into new containers, so later puts on the clone
     * do not change this widget's tables, while the stored values themselves are shared.
     */
    private SwitchWidget2(SwitchWidget2 widget) {
        list = new Vector<Object>(widget.list);
        map = new Hashtable<Object, Object>(widget.map);
    }

    public SwitchWidget2(LuaTable luaTable) {
        super(luaTable, WidgetFactory.getSwitchDefaults());
    }

    public SwitchWidget2(LuaTable basicConf, LuaTable layoutConf, LuaTable pspConf) {
        // The second argument is the total entry count of the non-null config tables; e.g. 6 basic
        // and 4 layout entries with no psp table give 10.
        super(0, (basicConf != null ? basicConf.map.size() : 0) + (layoutConf != null ? layoutConf.map.size() : 0) + (pspConf != null ? pspConf.map.size() : 0), 1, true);
        mBasicConfig = basicConf;
        mLayoutConfig = layoutConf;
        mPspConfig = pspConf;

        // The widget id is stored before super.init runs. After that, each known key is copied
        // only when the config holds a non-nil value, so absent keys stay unset.
        super.setTable(ATTR_WIDGET_ID, basicConf.getTable(ATTR_WIDGET_ID));
        super.init(basicConf, layoutConf, pspConf);
        Object temp = basicConf.getTable(ATTR_WIDGET_SKIN);
        if (temp != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, temp);
        }
        temp = basicConf.getTable("highlightOnParentFocus");
        if (temp != LuaNil.nil) {
            super.setTable("highlightOnParentFocus", temp);
        }

        temp = basicConf.getTable(LEFT_SIDE_TEXT);
        if (temp != LuaNil.nil) {
            super.setTable(LEFT_SIDE_TEXT, temp);
        }

        temp = basicConf.getTable(RIGHT_SIDE_TEXT);
        if (temp != LuaNil.nil) {
            super.setTable(RIGHT_SIDE_TEXT, temp);
        }

        temp = basicConf.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (temp != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, temp);
        }
        // isVisible is the only basic key given a default: when it is missing, TRUE is stored.
        temp = basicConf.getTable(ATTR_WIDGET_ISVISIBLE);
        if (temp != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, temp);
        } else {
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
        temp = basicConf.getTable(ON_SLIDE);
        if (temp != LuaNil.nil) {
            super.setTable(ON_SLIDE, temp);
        }

        // selectedIndex may stay unset here; getWidget then stores 1.0, which means unchecked.
        temp = basicConf.getTable(SELECTED_INDEX);
        if (temp != LuaNil.nil) {
            super.setTable(SELECTED_INDEX, temp);
        }

        temp = basicConf.getTable("blur");
        if (temp != LuaNil.nil) {
            super.setTable("blur", temp);
        }

        temp = basicConf.getTable("enableHapticFeedback");
        if (temp != LuaNil.nil) {
            super.setTable("enableHapticFeedback", temp);
        }

        temp = basicConf.getTable(ATTR_WIDGET_ENABLE);
        if (temp != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ENABLE, temp);
        }
        // The layout and psp tables are optional; when either is null, its keys are simply not
        // copied.
        if (layoutConf != null) {
            temp = layoutConf.getTable(ATTR_WIDGET_ALIGNMENT);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, temp);
            }
            temp = layoutConf.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, temp);
            }
            temp = layoutConf.getTable(ATTR_WIDGET_PADDING);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, temp);
            }
            temp = layoutConf.getTable(ATTR_WIDGET_MARGIN);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, temp);
            }
            temp = layoutConf.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, temp);
            }
            temp = layoutConf.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, temp);
            }
            temp = layoutConf.getTable(ATTR_WIDGET_VEXPAND);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_VEXPAND, temp);
            }

        }
        if (pspConf != null) {
            temp = pspConf.getTable(ATTR_WIDGET_ANIMATION);
            if (temp != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ANIMATION, temp);
            }
        }
    }

    /**
     * stores a value without pushing it to the native view
     */
    void setTableWithoutApply(Object key, Object value) {
        // Calls the base setTable directly, skipping the override below, which calls
        // onPropertyChanged in RESTORE state. A value coming from the view is therefore not
        // applied back to it.
        super.setTable(key, value);
    }

    /**
     * returns the widget view
     */
    @Override
    public final View getWidget() {
        // Returns the view already produced, if any, without rebuilding.
        if (widgetView != null) {
            return widgetView;
        }

        // Only the BACKUP state builds and configures a new native view from the stored table;
        // otherwise the existing nativeView is reused below.
        if (widgetState == KONY_WIDGET_BACKUP) {
            nativeView = new SwitchWidget(KonyMain.getActContext());
            // The left text becomes the off label and the right text the on label. Non-string
            // values go through toString; e.g. the number 1.0 becomes "1.0".
            Object temp = super.getTable(LEFT_SIDE_TEXT);
            if (temp != LuaNil.nil) {
                String leftText;
                if (temp instanceof String) {
                    leftText = (String) temp;
                } else {
                    leftText = temp.toString();
                }
                nativeView.setTextOffLabel(leftText);
            }

            temp = super.getTable(RIGHT_SIDE_TEXT);
            if (temp != LuaNil.nil) {
                String rightText;
                if (temp instanceof String) {
                    rightText = (String) temp;
                } else {
                    rightText = temp.toString();
                }
                nativeView.setTextOnLabel(rightText);
            }
            temp = super.getTable(ATTR_WIDGET_SKIN);
            if (temp != LuaNil.nil) {
                DrawableStyle drawableStyle = ThemeManager.resolveThemeStyle(temp);
                if (drawableStyle != null) {
                    nativeView.setSkin(drawableStyle);
                }
            }
            temp = super.getTable("highlightOnParentFocus");
            if (temp != LuaNil.nil) {
                nativeView.setDuplicateParentState(((Boolean) temp).booleanValue());
            }

            // The view is visible by default when the key is missing; the hidden case goes through
            // toVisibility together with visibilityMode.
            boolean isVisible = true;
            temp = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (temp != LuaNil.nil) {
                isVisible = ((Boolean) temp).booleanValue();
            }

            if (isVisible) {
                nativeView.setVisibilityState(visibilityMode, View.VISIBLE);
            } else {
                nativeView.setVisibilityState(visibilityMode, toVisibility(isVisible));
            }
            temp = super.getTable(LuaWidget.ATTR_WIDGET_VEXPAND);
            if (temp != LuaNil.nil) {
                // Only true turns fill-height on; false leaves the view's default.
                boolean fillHeight = ((Boolean) temp).booleanValue();
                if (fillHeight) {
                    nativeView.setFillHeight(true);
                }
            }
            temp = super.getTable(ATTR_WIDGET_ALIGNMENT);
            if (temp != LuaNil.nil) {
                // Values 1 to 9 map row by row onto a 3x3 grid: 1 to 3 top, 4 to 6 centre, 7 to 9
                // bottom, each row ordered left, centre, right. For example, 6 gives
                // RIGHT|CENTER_VERTICAL, and any other number falls back to CENTER.
                int alignment = ((Double) temp).intValue();
                switch (alignment) {
                    case 1:
                        nativeView.setContainerGravity(Gravity.LEFT | Gravity.TOP);
                        break;
                    case 2:
                        nativeView.setContainerGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        break;
                    case 3:
                        nativeView.setContainerGravity(Gravity.RIGHT | Gravity.TOP);
                        break;
                    case 4:
                        nativeView.setContainerGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                    case 5:
                        nativeView.setContainerGravity(Gravity.CENTER);
                        break;
                    case 6:
                        nativeView.setContainerGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case 7:
                        nativeView.setContainerGravity(Gravity.BOTTOM | Gravity.LEFT);
                        break;
                    case 8:
                        nativeView.setContainerGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        break;
                    case 9:
                        nativeView.setContainerGravity(Gravity.RIGHT | Gravity.BOTTOM);
                        break;
                    default:
                        nativeView.setContainerGravity(Gravity.CENTER);
                }
            }
            temp = super.getTable(ATTR_WIDGET_MARGIN);
            if (temp != LuaNil.nil) {
                // Margin and padding are converted to pixels relative to parentWidget before being
                // set on the view.
                nativeView.setMarginRect(convertMarginsToPixels(temp, parentWidget));
            }
            temp = super.getTable(ATTR_WIDGET_PADDING);
            if (temp != LuaNil.nil) {
                nativeView.setPaddingRect(convertPaddingToPixels(temp, parentWidget));
            }
            Object accessibilityTable = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            if (accessibilityTable != LuaNil.nil && accessibilityTable instanceof LuaTable) {
                temp = ((LuaTable) accessibilityTable).getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                // Tri-state flag passed to setAccessibility: -1 when a11yHidden is absent, 0 when
                // it is true and 1 when it is false.
                int isHidden = -1;
                if (temp != LuaNil.nil) {
                    if (((Boolean) temp).booleanValue()) {
                        isHidden = 0;
                    } else {
                        isHidden = 1;
                    }
                }
                // A null default text is passed here, while updateWidgetProperty passes an empty
                // string.
                nativeView.setAccessibility(getAccessibilityText((LuaTable) accessibilityTable, null), isHidden);
            }
            Object selected = super.getTable(SELECTED_INDEX);
            if (selected != LuaNil.nil) {
                // Only 0 checks the switch; e.g. 1.0 or 2.0 leave it unchecked. The listener is
                // not attached yet at this point, so this setChecked call does not fire onSlide.
                int value = ((Double) selected).intValue();
                if (value == 0) {
                    nativeView.setChecked(true);
                } else {
                    nativeView.setChecked(false);
                }
            } else {
                // With no stored index, the table is given 1.0 so that it matches the unchecked
                // view.
                super.setTable(SELECTED_INDEX, 1.0);
                nativeView.setChecked(false);
            }
            temp = super.getTable("enableHapticFeedback");
            if (temp != LuaNil.nil) {
                setEnableHapticFeedback(temp);
            }
            // The state moves to RESTORE before setEnabled and setWeight, because both of them
            // reach nativeView only in that state.
            widgetState = KONY_WIDGET_RESTORE;
            temp = super.getTable(ATTR_WIDGET_ENABLE);
            if (temp != LuaNil.nil) {
                setEnabled(((Boolean) temp).booleanValue());
            }
            if (weightSet) {
                setWeight();
            }

            // The listener is attached after the initial setChecked calls, so building the view
            // never posts onSlide.
            nativeView.setOnCheckedChangeListener(checkedChangeListener);
            setWidgetEvents();

            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(nativeView);
            }
        }

        // Under a flex parent, the switch view itself is returned after its skin is applied.
        // Otherwise the view is placed in its container and the container is returned.
        if (isParentTypeFlex()) {
            nativeView.applySkin();
            widgetView = nativeView;
        } else {
            nativeView.attachContainer();
            widgetView = nativeView.getContainer();
        }

        return widgetView;

    }


    /**
     * Stores the style and then applies it; a null style, used when the skin is cleared, is passed
     * through unchanged.
     */
    private void applySkin(DrawableStyle drawableStyle){
        nativeView.setSkin(drawableStyle);
        nativeView.applySkin();
    }


    @Override
    protected final void updateWidgetProperty(Object key, Object value) {
        // Before the view exists there is nothing to update; the stored table value is read later
        // by getWidget.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Interning lets == match the constant key fields and the string literals used below.
        String propertyName = ((String) key).intern();
        if (propertyName == ATTR_WIDGET_ISVISIBLE) {
            if (value != null && value != LuaNil.nil) {
                boolean isVisible = ((Boolean) value).booleanValue();
                nativeView.setVisibilityState(visibilityMode, toVisibility(isVisible));
            }
        } else if (propertyName == ATTR_WIDGET_SKIN) {
            // A skin that resolves to no style leaves the current skin in place, while a null or
            // nil value clears the skin through applySkin(null).
            if (value != null && value != LuaNil.nil) {
                DrawableStyle drawableStyle = ThemeManager.resolveThemeStyle(value);
                if (drawableStyle != null) {
                    applySkin(drawableStyle);
                }
            } else {
                applySkin(null);
            }
        } else if (propertyName == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            // After the rect is re-converted to pixels, prepareContainer is called; a nil margin
            // or padding value falls through to LuaWidget.
            nativeView.setMarginRect(convertMarginsToPixels(value, parentWidget));
            nativeView.prepareContainer();
        } else if (propertyName == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            nativeView.setPaddingRect(convertPaddingToPixels(value, parentWidget));
            nativeView.prepareContainer();
        } else if (propertyName == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            if (value != null && value != LuaNil.nil) {
                if (value instanceof LuaTable) {
                    LuaTable accessibilityTable = (LuaTable) value;
                    Object temp = accessibilityTable.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN);
                    int isHidden = -1;
                    if (temp != LuaNil.nil) {
                        if (((Boolean) temp).booleanValue()) {
                            isHidden = 0;
                        } else {
                            isHidden = 1;
                        }
                    }
                    nativeView.setAccessibility(getAccessibilityText(accessibilityTable, ""), isHidden);
                }
            } else {
                // Clearing the config resets the text to empty and the hidden flag to unset (-1).
                nativeView.setAccessibility("", -1);
            }
        } else if (propertyName == "highlightOnParentFocus") {
            if (value != null && value != LuaNil.nil) {
                nativeView.setDuplicateParentState(((Boolean) value).booleanValue());
            } else {
                nativeView.setDuplicateParentState(false);
            }
            // The skin is reapplied after every duplicate-parent-state change, including the reset
            // to false.
            nativeView.applySkin();
        } else if (propertyName == SELECTED_INDEX) {
            if (value != null && value != LuaNil.nil) {
                // The listener is detached around setChecked, so a programmatic change does not
                // run SwitchCheckedListener, which would rewrite the table and post onSlide.
                nativeView.setOnCheckedChangeListener(null);
                int selectedIndex = ((Double) value).intValue();
                if (selectedIndex == 0) {
                    nativeView.setChecked(true);
                } else {
                    nativeView.setChecked(false);
                }
                nativeView.setOnCheckedChangeListener(checkedChangeListener);
            }
        } else if (propertyName == LEFT_SIDE_TEXT) {
            if (value != null && value != LuaNil.nil) {
                String leftText;
                if (value instanceof String) {
                    leftText = (String) value;
                } else {
                    leftText = value.toString();
                }
                nativeView.setTextOffLabel(leftText);
            }
        } else if (propertyName == RIGHT_SIDE_TEXT) {
            if (value != null && value != LuaNil.nil) {
                String rightText;
                if (value instanceof String) {
                    rightText = (String) value;
                } else {
                    rightText = value.toString();
                }
                nativeView.setTextOnLabel(rightText);
            }
        } else if (propertyName == "enableHapticFeedback") {
            // Called for every value, including nil, unlike most branches above.
            setEnableHapticFeedback(value);
        } else {
            // Any key not handled above goes to LuaWidget.
            super.updateWidgetProperty(propertyName, value);
        }

    }

    @Override
    public final void applyBlurOnView(Object blurValue) {
        super.applyBlurOnView(blurValue);
        // Blur strength is capped at 100 before the overlay is attached; e.g. 150 becomes 100. The
        // overlay is created once and reused on later calls.
        if (mBlurEnabled && (mBlurValue > 0)) {
            if(mBlurValue > 100)
                mBlurValue = 100;
            SwitchWidget switchWidget = this.nativeView;
            if (switchWidget.drawListener == null) {
                switchWidget.drawListener = new BlurOverlay();
            }
            switchWidget.drawListener.attachToView(switchWidget, this.mBlurValue, ((int) this.getZIndex()));
            return;
        } else if(!mBlurEnabled || (mBlurValue < 0 )){
            mBlurValue = 0;
            this.nativeView.releaseLayoutListener();
        }
    }

    /**
     * This method is called to set the Focus on the underline widget
     */
    @Override
    public final void setFocus() {
        // The view is made focusable in touch mode only for the requestFocus call and then set
        // back, so focus can be taken even in touch mode.
        if (widgetState == KONY_WIDGET_RESTORE) {
            nativeView.setFocusableInTouchMode(true);
            nativeView.requestFocus();
            nativeView.setFocusableInTouchMode(false);
        }
    }

    @Override
    public final void setFontColor(Object[] args) {
        fontColors = args;
    }

    @Override
    public final void setVisibility(boolean isVisible) {
        // The value is stored first; the view is updated only once it exists.
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, isVisible);
        if (widgetState == KONY_WIDGET_RESTORE) {
            nativeView.setVisibilityState(visibilityMode, toVisibility(isVisible));
        }
    }


    @Override
    public final void setTable(Object key, Object value) {
        // The base setTable always stores the value. onPropertyChanged runs only in RESTORE state,
        // so writes made during construction in BACKUP state never touch a view.
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    public final String toString() {
        return "SwitchWidgetModel: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * returns the clone of current SwitchWidgetModel Object
     */
    @Override
    public final LuaWidget createClone() {
        SwitchWidget2 clone;
        // Extended widgets are cloned through createExtendedWidgetClone and
        // copyReferanceWidgetProperties; all others use the private copy constructor plus
        // copyProperties.
        if (super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean) super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) {
            clone = (SwitchWidget2) createExtendedWidgetClone(this);
            copyReferanceWidgetProperties(clone);
        } else {
            clone = new SwitchWidget2(this);
            clone.copyProperties(this);
        }
        clone.setSegUIWidgetType();
        clone.setFontColor(fontColors);
        Object visibleValue = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        // Visibility is reapplied through setVisibility, so the clone's table holds it as a
        // boolean.
        if (visibleValue != LuaNil.nil && visibleValue != null) {
            boolean isVisible = ((Boolean) visibleValue).booleanValue();
            clone.setVisibility(isVisible);
        }
        // RTL mirroring is applied to the clone only while this widget's layout has not been
        // swapped. The clone's padding is passed through swapRTLPaddingValues and written back
        // with setTable.
        if (!isLayoutSwaped) {
            if (isMirroringFlexPropertiesRequiredForRTL()) {
                clone.swapLeftAndRightProperties();
                Object paddingValue = clone.getTable(ATTR_WIDGET_PADDING);
                if (paddingValue != LuaNil.nil) {
                    paddingValue = swapRTLPaddingValues(paddingValue);
                    clone.setTable(ATTR_WIDGET_PADDING, paddingValue);
                }
            }
        }
        return clone;
    }

    @Override
    public final String getType() {
        return "Switch";
    }

    @Override
    public final LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public final LuaWidget getChildWidget(String widgetName) {
        // A switch has no children, so both child lookups return null.
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final int getWidth() {

        return 0;
    }

    @Override
    public final boolean isInputWidget() {
        return true;
    }


    /**
     * should set the weight for the widget
     */
    @Override
    public final void setWeight() {
        // weightSet is recorded even in BACKUP state, so that getWidget calls this again once the
        // view exists. The weight is given in percent, so 50 becomes 0.5, and zero or negative
        // weights are ignored.
        weightSet = true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            Object temp = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (temp != LuaNil.nil) {
                float weight = ((Double) temp).floatValue();
                if (weight > 0) {
                    nativeView.setLayoutWeight(weight / 100);
                }
            }
        }
    }

    /**
     * Releases the resources held by this widget
     */
    @Override
    public final void cleanup() {
        // After cleanup the state is BACKUP, so the next getWidget builds a fresh native view.
        super.cleanup();
        if (nativeView != null) {
            nativeView.releaseContainer();
        }
        nativeView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    /**
     * sets whether the widget is enabled or not
     */
    @Override
    public final void setEnabled(boolean enabled) {
        // The value is kept in the field and in the table; the view changes only in RESTORE state,
        // and getWidget applies the stored value when building.
        this.enabled = enabled;
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (widgetState == KONY_WIDGET_RESTORE) {
            nativeView.setEnabled(enabled);
        }
    }

    /**
     * This method returns properties for the widget
     */
    @Override
    public final Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        // Only label and skin are listed, each mapped to its type name.
        properties.put(LuaWidget.ATTR_WIDGET_LABEL, "string");
        properties.put(LuaWidget.ATTR_WIDGET_SKIN, "table");
        return properties;
    }

    /**
     * returns value of a property for this widget
     */
    @Override
    public final Object getProperty(String propertyName) {
        return super.getTable(propertyName);
    }

    @Override
    public final String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    /**
     * This method is called when orientation changes
     */
    @Override
    public final void handleOrientationChange(int orientation) {
        // Nothing is done before the view exists. Otherwise the stored padding and margin are
        // converted to pixels again and set on the view after the orientation change.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        //set the padding if specified
        Object temp = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
        if (temp != null && temp != LuaNil.nil) {
            nativeView.setPaddingRect(convertPaddingToPixels(temp, parentWidget));

        }
        //set the margin if specified
        temp = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
        if (temp != null && temp != LuaNil.nil) {
            nativeView.setMarginRect(convertMarginsToPixels(temp, parentWidget));

        }
    }


    /**
     * sets the provided width
     */
    @Override
    public final void setWidth(int width) {
        // Ignored until the view exists; prepareContainer follows the size change.
        if (widgetState == KONY_WIDGET_RESTORE) {
            nativeView.setWidth(width);
            nativeView.prepareContainer();
        }
    }

    /**
     * sets the provided height
     */
    @Override
    public final void setHeight(int height) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // Turns off the fill-height flag, which getWidget sets from vExpand, before the
            // explicit height is applied.
            nativeView.setFillHeight(false);
            nativeView.setHeight(height);
            nativeView.prepareContainer();
        }
    }

    /**
     * return the default events for the widget.
     */
    @Override
    public final String[] getWidgetDefaultEvents() {
        // onSlide comes first, followed by the defaults from LuaWidget.
        return CommonUtil.concatArrays(new String[]{ON_SLIDE}, super.getWidgetDefaultEvents());
    }

    /**
     * return the default property for the widget.
     */
    @Override
    public final String getWidgetDefaultProperty() {
        // selectedIndex is the default property; it holds 0 for checked and 1 for unchecked.
        return SELECTED_INDEX;
    }

    @Override
    public final View getViewForAutomation() {
        // Returns the switch view rather than its container, and null before getWidget or after
        // cleanup.
        return nativeView;
    }

}
