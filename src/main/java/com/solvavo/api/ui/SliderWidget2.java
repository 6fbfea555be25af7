/*
 * Wraps a native slider view as a script-driven widget. Property values live in the inherited
 * key/value table and are pushed onto a SliderView only while the widget is in its restore state.
 * The constructor copies selected keys from the widget, layout and skin tables. getWidget builds
 * the view from those keys, installs the shared seek listener and switches to restore state. After
 * that, setTable stores a change and hands it to onPropertyChanged, while updateWidgetProperty
 * applies individual keys to the live view. cleanup saves the current slider value back into the
 * table, drops the view and returns to backup state, so the next getWidget rebuilds it at the same
 * position.
 */
package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import app.media.AppSettings;
import app.media.AppState;
import app.media.SegUIDataChangeHolder;
import app.media.SegUIDataChangeListener;
import app.media.UuidCache;
import app.media.TouchListener;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public final class SliderWidget2 extends LuaWidget {

    /**
     * Table keys for this widget's own properties. They are string literals and therefore
     * interned, which is what the identity comparisons after intern() in setTable and
     * updateWidgetProperty rely on.
     */
    public static String selectedValueKey = "selectedValue";
    public static String onSlideKey = "onSlide";
    public static String onSelectionKey = "onSelection";
    public static String leftSkinKey = "leftSkin";
    public static String rightSkinKey = "rightSkin";
    public static String thumbImageKey = "thumbImage";
    private static String focusThumbImageKey = "focusThumbImage";
    private static String minLabelKey = "minLabel";
    private static String maxLabelKey = "maxLabel";
    private static String thumbOffsetKey = "thumbOffset";
    private static String minLabelSkinKey = "minLabelSkin";
    private static String maxLabelSkinKey = "maxLabelSkin";
    /**
     * Key for the flag that keeps the slider unmirrored under a right-to-left layout; getWidget
     * reads it to decide whether to flip the view.
     */
    private static String flowAlignmentKey = "retainFlowHorizontalAlignment";
    public boolean dragging = false;
    /**
     * Holds the slider range measured from minValue, not the absolute maximum: for min 10 and max
     * 50 it holds 40.
     */
    int maxValue = 100;
    SliderView sliderView = null;
    SegUIDataChangeListener segUIDataChangeListener;
    SegUIDataChangeHolder mSegUIWidgetDataChangeHolder;
    /**
     * Kept so that a later max value can be turned into a range; see maxValue.
     */
    private int minValue = 0;
    private LuaTable widgetTable;
    private LuaTable layoutTable;
    private LuaTable skinTable;
    private String uuid = null;
    private TouchListener touchListener = null;
    /**
     * A single listener instance is reused, so detaching with null and re-attaching it later
     * restores the same callbacks.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekListener(this);
    int renderState = 0;
    /**
     * Set once a value has been applied by defValue or by a script-set selectedValue, so getWidget
     * does not apply defValue over it again. cleanup keeps this flag, so a rebuilt view keeps the
     * saved value.
     */
    boolean defValueSet = false;
    private boolean retainFlowAlignment = false;

    /**
     * Copy constructor for createClone. The stored list and map are copied into new containers
     * holding the same entries, and the clone's sliderView starts out null.
     */
    private SliderWidget2(SliderWidget2 sliderWidget) {
        this.list = new Vector(sliderWidget.list);
        this.map = new Hashtable(sliderWidget.map);
    }

    public SliderWidget2(LuaTable params) {
        super(params, WidgetFactory.getSliderAttributes());
    }

    /**
     * Merges the three script tables into this widget's own table. The initial capacity passed to
     * the parent is the sum of the three tables' entry counts, with a null table counting as zero.
     * params must not be null, because its id is read before any check. A key is copied only when
     * its value is not nil, so absent keys stay unset and getWidget skips them. When skin
     * parameters are given and the layout has no flow-alignment entry, false is stored.
     */
    public SliderWidget2(LuaTable params, LuaTable layoutParams, LuaTable skinParams) {
        super(0, ((params != null ? params.map.size() : 0) + (layoutParams != null ? layoutParams.map.size() : 0)) + (skinParams != null ? skinParams.map.size() : 0), 1.0f, true);
        this.widgetTable = params;
        this.layoutTable = layoutParams;
        this.skinTable = skinParams;
        super.setTable(LuaWidget.ATTR_WIDGET_ID, params.getTable(LuaWidget.ATTR_WIDGET_ID));
        Object table;
        if (skinParams != null) {
            table = skinParams.getTable("thickness");
            if (table != LuaNil.nil) {
                super.setTable("thickness", table);
            }
            table = skinParams.getTable(minLabelKey);
            if (table != LuaNil.nil) {
                super.setTable(minLabelKey, table);
            }
            table = skinParams.getTable(maxLabelKey);
            if (table != LuaNil.nil) {
                super.setTable(maxLabelKey, table);
            }
            table = skinParams.getTable(minLabelSkinKey);
            if (table != LuaNil.nil) {
                super.setTable(minLabelSkinKey, table);
            }
            table = skinParams.getTable(maxLabelSkinKey);
            if (table != LuaNil.nil) {
                super.setTable(maxLabelSkinKey, table);
            }
            table = layoutParams.getTable(flowAlignmentKey);
            if (table != LuaNil.nil) {
                super.setTable(flowAlignmentKey, table);
            } else {
                super.setTable(flowAlignmentKey, Boolean.FALSE);
            }
        }
        super.init(params, layoutParams, skinParams);
        table = params.getTable("min");
        if (table != LuaNil.nil) {
            super.setTable("min", table);
        }
        table = params.getTable("max");
        if (table != LuaNil.nil) {
            super.setTable("max", table);
        }
        table = params.getTable("step");
        if (table != LuaNil.nil) {
            super.setTable("step", table);
        }
        table = params.getTable(onSlideKey);
        if (table != LuaNil.nil) {
            super.setTable(onSlideKey, table);
        }
        table = params.getTable(onSelectionKey);
        if (table != LuaNil.nil) {
            super.setTable(onSelectionKey, table);
        }
        table = params.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if (table != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, table);
        }
        table = params.getTable(leftSkinKey);
        if (table != LuaNil.nil) {
            super.setTable(leftSkinKey, table);
        }
        table = params.getTable(rightSkinKey);
        if (table != LuaNil.nil) {
            super.setTable(rightSkinKey, table);
        }
        table = params.getTable(thumbImageKey);
        if (table != LuaNil.nil) {
            super.setTable(thumbImageKey, table);
        }
        table = params.getTable(focusThumbImageKey);
        if (table != LuaNil.nil) {
            super.setTable(focusThumbImageKey, table);
        }
        table = params.getTable(selectedValueKey);
        if (table != LuaNil.nil) {
            super.setTable(selectedValueKey, table);
        }
        table = params.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if (table != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, table);
        }
        table = params.getTable(LuaWidget.ATTR_WIDGET_ENABLE);
        if (table != LuaNil.nil) {
            super.setTable(LuaWidget.ATTR_WIDGET_ENABLE, table);
        }
        if (layoutParams != null) {
            table = layoutParams.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
            if (table != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN, table);
            }
            table = layoutParams.getTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (table != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_MARGIN_IN_PIXEL, table);
            }
            table = layoutParams.getTable(LuaWidget.ATTR_WIDGET_ALIGNMENT);
            if (table != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_ALIGNMENT, table);
            }
            table = layoutParams.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (table != LuaNil.nil) {
                super.setTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, table);
            }
        }
    }

    @Override
    public final View getWidget() {
        if (this.widgetView != null) {
            return this.widgetView;
        }
        if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            this.sliderView = new SliderView(KonyMain.getActContext());
            boolean isFlipped = false;
            Object table = super.getTable(flowAlignmentKey);
            if (table != LuaNil.nil) {
                // A null conversion leaves retainFlowAlignment at its current value.
                Object obj = CommonUtil.convertToType(table, 0);
                if (obj != null) {
                    this.retainFlowAlignment = ((Boolean) obj).booleanValue();
                }
            }
            table = super.getTable("thickness");
            if (table != LuaNil.nil) {
                // Numeric script values arrive as Double and are truncated to int here and below:
                // 4.7 becomes 4.
                this.sliderView.setThickness(((Double) table).intValue());
            }
            table = super.getTable(thumbImageKey);
            if (table != LuaNil.nil) {
                this.sliderView.setThumbNormal(table);
            }
            table = super.getTable(focusThumbImageKey);
            if (table != LuaNil.nil) {
                this.sliderView.setThumbPressed(table);
            }
            table = super.getTable(leftSkinKey);
            if (table != LuaNil.nil) {
                DrawableStyle themeStyle = ThemeManager.resolveThemeStyle(table);
                if (themeStyle != null) {
                    this.sliderView.setProgressSource(themeStyle);
                }
            }
            table = super.getTable(rightSkinKey);
            if (table != LuaNil.nil) {
                DrawableStyle themeStyle2 = ThemeManager.resolveThemeStyle(table);
                if (themeStyle2 != null) {
                    this.sliderView.setBackgroundSource(themeStyle2);
                }
            }
            table = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
            // For a flex parent, container margins are skipped here, just as in
            // updateWidgetProperty and handleOrientationChange.
            if (table != LuaNil.nil && !isParentTypeFlex()) {
                this.sliderView.applyContainerMargins(convertMarginsToPixels(table, this.parentWidget));
            }
            table = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (table != LuaNil.nil) {
                this.sliderView.setPaddingRect(convertPaddingToPixels(table, this.parentWidget));
            }
            table = super.getTable(selectedValueKey);
            if (table != LuaNil.nil) {
                // The listener is cleared before the stored value is set, so restoring the value
                // reaches no seek callback; the shared listener is attached again after the
                // remaining keys are applied.
                this.sliderView.setOnSeekBarChangeListener(null);
                // The value may be a string or a number, so it is parsed from its text and
                // truncated: "42.9" gives 42.
                this.sliderView.setValue((int) Double.parseDouble(table.toString()));
            }
            table = super.getTable("step");
            if (table != LuaNil.nil) {
                // A zero or negative step is raised to 1, so a script step of 0 or -5 becomes 1.
                int intValue = ((Double) table).intValue();
                if (intValue <= 0) {
                    intValue = 1;
                }
                this.sliderView.setStep(intValue);
            }
            // min is applied before max because converting max subtracts minValue: min 10 followed
            // by max 50 sets a range of 40.
            table = super.getTable("min");
            if (table != LuaNil.nil) {
                this.minValue = ((Double) table).intValue();
                this.sliderView.setMinValue(this.minValue);
            }
            table = super.getTable("max");
            if (table != LuaNil.nil) {
                this.maxValue = (((Double) table).intValue() - this.minValue);
                this.sliderView.setMaxValue(this.maxValue);
            }
            table = super.getTable("defValue");
            // defValue runs after selectedValue and only while defValueSet is false. On a widget
            // that has not yet applied a value, defValue therefore wins over selectedValue; on a
            // later rebuild only the saved selectedValue is used.
            if (table != LuaNil.nil && !this.defValueSet) {
                int dValue = ((Double) table).intValue();
                this.sliderView.setValue(dValue);
                this.defValueSet = true;
            }
            table = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
            if (table != LuaNil.nil) {
                boolean z = ((Boolean) table).booleanValue();
                this.sliderView.setContainerVisibility(toViewVisibility(z));
            }
            table = super.getTable(LuaWidget.ATTR_WIDGET_ALIGNMENT);
            if (table != LuaNil.nil) {
                // Alignment values 1 to 9 map onto a three-by-three grid read row by row from the
                // top: 1 is top-left, 5 is centre and 9 is bottom-right. Any other number falls
                // back to centre.
                switch (((Double) table).intValue()) {
                    case 1:
                        this.sliderView.setContainerGravity(Gravity.TOP | Gravity.LEFT);
                        break;
                    case 2:
                        this.sliderView.setContainerGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 3:
                        this.sliderView.setContainerGravity(Gravity.TOP | Gravity.RIGHT);
                        break;
                    case 4:
                        this.sliderView.setContainerGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        break;
                    case 5:
                        this.sliderView.setContainerGravity(Gravity.CENTER);
                        break;
                    case 6:
                        this.sliderView.setContainerGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        break;
                    case 7:
                        this.sliderView.setContainerGravity(Gravity.BOTTOM | Gravity.LEFT);
                        break;
                    case 8:
                        this.sliderView.setContainerGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 9:
                        this.sliderView.setContainerGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        break;
                    default:
                        this.sliderView.setContainerGravity(Gravity.CENTER);
                        break;
                }
            }
            table = super.getTable(thumbOffsetKey);
            if (table != LuaNil.nil) {
                this.sliderView.setThumbInset(((Double) table).intValue());
            }
            // From this point, changes to the seek bar reach the shared listener again.
            this.sliderView.setOnSeekBarChangeListener(this.seekBarListener);
            table = super.getTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            if (table != LuaNil.nil && (table instanceof LuaTable)) {
                this.sliderView.setAccessibilityText(getAccessibilityText((LuaTable) table));
            }
            // The state switches to restore before the enable and weight steps, because setEnabled
            // and setWeight only touch the view in restore state.
            this.widgetState = LuaWidget.KONY_WIDGET_RESTORE;
            table = super.getTable(LuaWidget.ATTR_WIDGET_ENABLE);
            if (table != LuaNil.nil) {
                setEnabled(((Boolean) table).booleanValue());
            }
            // weightSet records a setWeight call made before the view existed, so the stored
            // weight is applied now.
            if (this.weightSet) {
                setWeight();
            }
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(this.sliderView);
            }
            // Mirroring requires RTL support to be on, the app to be in RTL layout and no request
            // to keep the flow alignment.
            if (KonyMain.rtlEnabled && AppSettings.rtlLayout && !this.retainFlowAlignment) {
                isFlipped = true;
            }
            // A flipped slider is mirrored, so the labels and their skins swap sides.
            if (isFlipped) {
                this.sliderView.setRotationY(180.0f);
                Object table2 = super.getTable(maxLabelKey);
                if (table2 != LuaNil.nil) {
                    this.sliderView.setLeftText(table2.toString());
                }
                Object table3 = super.getTable(minLabelKey);
                if (table3 != LuaNil.nil) {
                    this.sliderView.setRightText(table3.toString());
                }
                Object table4 = super.getTable(maxLabelSkinKey);
                if (table4 != LuaNil.nil) {
                    DrawableStyle themeStyle3 = ThemeManager.resolveThemeStyle(table4);
                    if (themeStyle3 != null) {
                        this.sliderView.setLeftLabelStyle(themeStyle3);
                    }
                }
                Object table5 = super.getTable(minLabelSkinKey);
                if (table5 != LuaNil.nil) {
                    DrawableStyle themeStyle4 = ThemeManager.resolveThemeStyle(table5);
                    if (themeStyle4 != null) {
                        this.sliderView.setRightLabelStyle(themeStyle4);
                    }
                }
            } else {
                table = super.getTable(minLabelKey);
                if (table != LuaNil.nil) {
                    this.sliderView.setLeftText(table.toString());
                }
                table = super.getTable(maxLabelKey);
                if (table != LuaNil.nil) {
                    this.sliderView.setRightText(table.toString());
                }
                table = super.getTable(minLabelSkinKey);
                if (table != LuaNil.nil) {
                    DrawableStyle themeStyle5 = ThemeManager.resolveThemeStyle(table);
                    if (themeStyle5 != null) {
                        this.sliderView.setLeftLabelStyle(themeStyle5);
                    }
                }
                table = super.getTable(maxLabelSkinKey);
                if (table != LuaNil.nil) {
                    DrawableStyle themeStyle6 = ThemeManager.resolveThemeStyle(table);
                    if (themeStyle6 != null) {
                        this.sliderView.setRightLabelStyle(themeStyle6);
                    }
                }
            }
        }
        // For a flex parent, only the seek bar is attached, refreshed and given the touch
        // listener; other parents get the full container attach.
        if (isParentTypeFlex()) {
            this.sliderView.attachSeekBar();
            this.sliderView.refresh();
            installTouchListener();
        } else {
            this.sliderView.attach();
        }
        // The container, not the seek bar itself, is cached and returned, so the early return at
        // the top gives back the same view on later calls.
        this.widgetView = this.sliderView.getContainer();
        return this.widgetView;
    }

    @Override
    public final void setTable(Object obj, Object obj2) {
        // A key equal to the flow-alignment key is stored under this class's own constant.
        if ((((String) obj).intern() == flowAlignmentKey ? 1 : null) != null) {
            super.setTable(flowAlignmentKey, obj2);
        } else {
            super.setTable(obj, obj2);
        }
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            onPropertyChanged(obj, obj2);
        }
    }

    @Override
    protected final void updateWidgetProperty(Object key, Object value) {
        if (this.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            String str = (String) key;
            // The listener is detached while the value is set and synced, so a script-set value
            // raises no seek callback. Setting defValueSet stops a later rebuild from resetting
            // the slider to defValue.
            if (str.intern() == selectedValueKey && value != LuaNil.nil) {
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    this.sliderView.setOnSeekBarChangeListener(null);
                    this.sliderView.setValue(((int) Double.parseDouble(value.toString())));
                    this.sliderView.syncProgress();
                    this.defValueSet = true;
                    this.sliderView.setOnSeekBarChangeListener(this.seekBarListener);
                }
            } else if (str.intern() == minLabelKey && value != LuaNil.nil) {
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    this.sliderView.setLeftText((String) value);
                }
            } else if (str.intern() == maxLabelKey && value != LuaNil.nil) {
                if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                    this.sliderView.setRightText((String) value);
                }
            } else if (str.intern() == onSelectionKey && value != LuaNil.nil) {
                this.sliderView.setOnSeekBarChangeListener(this.seekBarListener);
            } else if (str.intern() == onSlideKey && value != LuaNil.nil) {
                this.sliderView.setOnSeekBarChangeListener(this.seekBarListener);
            } else if (str.intern() == leftSkinKey && value != LuaNil.nil) {
                // Skins are resolved through the theme manager. A null style changes nothing; a
                // resolved style is applied and followed by a relayout.
                DrawableStyle themeStyle = ThemeManager.resolveThemeStyle(value);
                if (themeStyle != null) {
                    this.sliderView.setProgressSource(themeStyle);
                    this.sliderView.relayout();
                }
            } else if (str.intern() == rightSkinKey && value != LuaNil.nil) {
                DrawableStyle themeStyle2 = ThemeManager.resolveThemeStyle(value);
                if (themeStyle2 != null) {
                    this.sliderView.setBackgroundSource(themeStyle2);
                    this.sliderView.relayout();
                }
            } else if (str.intern() == thumbImageKey && value != LuaNil.nil) {
                this.sliderView.setThumbNormal(value);
                this.sliderView.relayout();
            } else if (str.intern() == focusThumbImageKey && value != LuaNil.nil) {
                this.sliderView.setThumbPressed(value);
                this.sliderView.relayout();
            } else if (str.intern() == LuaWidget.ATTR_WIDGET_MARGIN && value != LuaNil.nil && !isParentTypeFlex()) {
                this.sliderView.applyContainerMargins(convertMarginsToPixels(value, this.parentWidget));
                this.sliderView.relayout();
            } else if (str.intern() == LuaWidget.ATTR_WIDGET_ISVISIBLE && value != LuaNil.nil) {
                this.sliderView.setContainerVisibility(toViewVisibility(((Boolean) value).booleanValue()));
            } else if (str.intern() == thumbOffsetKey && value != LuaNil.nil) {
                this.sliderView.setThumbInset(((Double) value).intValue());
                this.sliderView.relayout();
            } else if (str.intern() == "min" && value != LuaNil.nil) {
                this.minValue = ((Double) value).intValue();
                this.sliderView.setMinValue(this.minValue);
                this.sliderView.relayout();
            } else if (str.intern() == "max" && value != LuaNil.nil) {
                // The range is computed from the current minValue: with min 20, a max of 100 gives
                // a range of 80. Changing min afterwards does not recompute the range.
                this.maxValue = (((Double) value).intValue() - this.minValue);
                this.sliderView.setMaxValue(this.maxValue);
                this.sliderView.relayout();
            } else if (str.intern() == "step" && value != LuaNil.nil) {
                int intValue = ((Double) value).intValue();
                if (intValue <= 0) {
                    intValue = 1;
                }
                this.sliderView.setStep(intValue);
                this.sliderView.relayout();
            } else if (str.intern() == LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
                // A table gives new accessibility text, null or nil clears it to an empty string,
                // and any other type leaves the text unchanged.
                if (value != null && (value instanceof LuaTable)) {
                    this.sliderView.setAccessibilityText(getAccessibilityText((LuaTable) value));
                } else if (value == null || value == LuaNil.nil) {
                    this.sliderView.setAccessibilityText("");
                }
            } else {
                super.updateWidgetProperty(str.intern(), value);
            }
        }
    }

    @Override
    public final void setFontColor(Object[] objArr) {
    }

    @Override
    public final LuaWidget createClone() {
        LuaWidget clone = new SliderWidget2(this);
        clone.copyProperties(this);
        clone.setSegUIWidgetType();
        ((SliderWidget2) clone).defValueSet = this.defValueSet;
        Object table = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
        if (table != LuaNil.nil && table != null) {
            clone.setVisibility(((Boolean) table).booleanValue());
        }
        if (!this.isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
            table = clone.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (table != LuaNil.nil) {
                table = swapRTLPaddingValues(table);
                clone.setTable(LuaWidget.ATTR_WIDGET_PADDING, table);
            }
        }
        return clone;
    }

    @Override
    public final void cleanup() {
        super.cleanup();
        if (this.sliderView != null) {
            this.sliderView.releaseDrawables();
            super.setTable(selectedValueKey, Double.valueOf((double) this.sliderView.getValue()));
            this.touchListener = null;
            this.sliderView = null;
        }
        this.widgetState = LuaWidget.KONY_WIDGET_BACKUP;
    }

    @Override
    public final LuaWidget getParent() {
        return this.parentWidget;
    }

    @Override
    public final void setEnabled(boolean z) {
        super.setTable(LuaWidget.ATTR_WIDGET_ENABLE, z);
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.sliderView.setFocusable(z);
            this.sliderView.setEnabled(z);
        }
    }

    @Override
    public final void setFocus() {
        // Touch-mode focus is allowed only for the request and then turned off again, so the
        // slider takes focus now without staying focusable in touch mode.
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.sliderView.setFocusableInTouchMode(true);
            this.sliderView.requestFocus();
            this.sliderView.setFocusableInTouchMode(false);
        }
    }

    @Override
    public final boolean isInputWidget() {
        return true;
    }

    @Override
    public final void setVisibility(boolean z) {
        super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, z);
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.sliderView.setContainerVisibility(toViewVisibility(z));
        }
    }

    @Override
    public final LuaWidget getChildWidget(String str) {
        return null;
    }

    @Override
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public final void setWidgetInSegUIDataChageListener(SegUIDataChangeListener segUIDataChangeListener, SegUIDataChangeHolder segUIDataChangeHolder) {
        this.segUIDataChangeListener = segUIDataChangeListener;
        this.mSegUIWidgetDataChangeHolder = segUIDataChangeHolder;
    }

    @Override
    public final String getType() {
        return "Slider";
    }

    @Override
    public final void setWeight() {
        this.weightSet = true;
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            Object table = super.getTable(LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT);
            if (table != LuaNil.nil) {
                float floatValue = ((Double) table).floatValue();
                if (floatValue > 0.0f) {
                    this.sliderView.setWeight(floatValue / 100.0f);
                }
            }
        }
    }

    @Override
    public final Hashtable getProperties() {
        Hashtable hashtable = new Hashtable();
        hashtable.put(selectedValueKey, "string");
        hashtable.put(minLabelKey, "string");
        hashtable.put(maxLabelKey, "string");
        hashtable.put(thumbOffsetKey, "double");
        return hashtable;
    }

    @Override
    public final Object getProperty(String str) {
        return super.getTable(str);
    }

    @Override
    public final String getID() {
        return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
    }

    @Override
    public final void handleOrientationChange(int i) {
        if (this.widgetState != LuaWidget.KONY_WIDGET_BACKUP) {
            Object table = super.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (!(table == null || table == LuaNil.nil)) {
                this.sliderView.setPaddingRect(convertPaddingToPixels(table, this.parentWidget));
            }
            table = super.getTable(LuaWidget.ATTR_WIDGET_MARGIN);
            if (!(table == null || table == LuaNil.nil || isParentTypeFlex())) {
                this.sliderView.applyContainerMargins(convertMarginsToPixels(table, this.parentWidget));
            }
        }
    }

    @Override
    public final int getWidth() {
        return 0;
    }

    @Override
    public final void setWidth(int i) {
        if (!isParentTypeFlex() && this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.sliderView.setContainerWidth(i);
            this.sliderView.relayout();
        }
    }

    @Override
    public final void setHeight(int i) {
        if (!isParentTypeFlex() && this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.sliderView.setContainerHeight(i);
            this.sliderView.relayout();
        }
    }

    @Override
    public final String toString() {
        return "Slider: " + getTable(LuaWidget.ATTR_WIDGET_ID);
    }

    @Override
    public final void setTouchListener() {
        if (KonyMain.idForAutomationEnabled) {
            super.setAutomationTouchListener();
        }
        installTouchListener();
    }

    private void installTouchListener() {
        // Creates the listener only once per view, and cleanup clears it so that the next view
        // gets a new one. sliderView must be non-null here.
        if (this.touchListener == null) {
            this.touchListener = new SliderTouchListener(this);
            this.sliderView.touchListener = (TouchListener) this.touchListener;
        }
    }

    @Override
    public final String getWidgetDefaultProperty() {
        return selectedValueKey;
    }

    @Override
    public final View getViewForAutomation() {
        return this.sliderView;
    }

    @Override
    public final String getUUID(String str, boolean z) {
        if (this.uuid == null || !UuidCache.scriptPath.equals(str)) {
            this.uuid = UUID.randomUUID().toString();
            UuidCache.scriptPath = str;
        }
        return this.uuid;
    }

    @Override
    public final String[] getWidgetDefaultEvents() {
        return CommonUtil.concatArrays(new String[]{onSlideKey, onSelectionKey}, super.getWidgetDefaultEvents());
    }
}
