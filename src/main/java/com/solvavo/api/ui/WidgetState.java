/*
 * Backs a date widget on a KonyCalendar view that getWidget builds once from the stored
 * properties: skins, alignment, padding, icon, pattern, placeholder, the two bounds and the date.
 * setTable refuses invalid dates and patterns before storing them. Once the view exists, setTable
 * sends accepted changes to updateWidgetProperty, which updates only the part of the view they
 * touch. Dates move from the script's {day, month 1-12, year} tables to {day, month from 0, year}
 * arrays through parseDateComponents and toDate. The view reports back through updateState and
 * onSelectionChanged.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;

/**
 * The Calendar widget: a KonyCalendar shows the date of dateComponents in dateFormat (or the
 * placeholder), and a tap opens the date picker dialog, bounded by validStartDate and
 * validEndDate. The view reports the picked date back through updateState, and onSelection runs.
 */
public class WidgetState extends LuaWidget implements TouchEvents, SelectionListener {
    private static final String TAG = "KonyCalendar";
    /**
     * Null until getWidget runs and after cleanup; updateWidgetProperty, clear and setEnabled
     * check it first.
     */
    private KonyCalendar calendar;

    public WidgetState(LuaTable basic, LuaTable layout, LuaTable psp) {
        super(basic, WidgetFactory.getCalendarAttributes());
        init(basic, layout, psp);
    }

    @Override
    public View getWidget() {
        if (calendar == null) {
            calendar = new KonyCalendar(KonyMain.getActContext());
            // Set before the properties are applied; from here on setTable forwards changes to the
            // view.
            widgetState = KONY_WIDGET_RESTORE;
            calendar.setWidgetDataSource(this);
            calendar.setTouchListener(this);
            applySkins();
            calendar.setRightPadding(toGravity(getTable(ATTR_WIDGET_CONTENT_ALIGNMENT)));
            Object padding = getTable(ATTR_WIDGET_PADDING);
            // LuaNil.nil marks an unset property and is compared by reference; the padding is
            // converted to pixels against the parent widget.
            if (padding != LuaNil.nil) {
                calendar.setPaddingArray(convertPaddingToPixels(padding, parentWidget));
            }
            Object icon = getTable(calendarIconKey);
            if (icon != LuaNil.nil) {
                calendar.setData(icon);
            }
            calendar.setImageSource(getTable(dateFormatKey).toString());
            applyPlaceholder(getTable(placeholderKey));
            // Start bound, end bound, then the date; refreshLayout runs once after they are all
            // in.
            applyBound(validStartDateKey, getTable(validStartDateKey));
            applyBound(validEndDateKey, getTable(validEndDateKey));
            applyDate(getTable(dateComponentsKey));
            calendar.refreshLayout();
            // Inside a flex parent the widget's view is the calendar's focus view, otherwise its
            // plain view; this is the view visibility, events and automation ids are applied to.
            widgetView = isParentTypeFlex() ? calendar.getFocusView() : calendar.getView();
            applyFlexLayout();
            checkVisibility();
            Object enabled = getTable(ATTR_WIDGET_ENABLE);
            // Only a value equal to Boolean.TRUE enables; any other set value disables, and nil
            // leaves the view's default.
            if (enabled != LuaNil.nil) {
                setEnabled(Boolean.TRUE.equals(enabled));
            }
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(widgetView);
            }
        }
        return widgetView;
    }

    private void applySkins() {
        widgetSkin = getSkin();
        focusSkin = getSkin(getTable(ATTR_WIDGET_FOCUS_SKIN));
        // The view formats its text with the normal skin, so it always has one.
        calendar.setSkin(widgetSkin != null ? widgetSkin : new DrawableStyle());
        if (focusSkin != null) {
            calendar.setHoverSkin(focusSkin);
        }
    }

    /** An empty placeholder leaves the date pattern shown while there is no date. */
    private void applyPlaceholder(Object placeholder) {
        // The result is null unless the value is a non-empty String, so both "" and non-strings
        // clear it.
        boolean given = placeholder instanceof String && ((String) placeholder).length() > 0;
        calendar.setAltText(given ? (String) placeholder : null);
    }

    /**
     * A valid date goes to the view as day, month from 0, year: setShadowColor for the start
     * bound, setBorderColor for the end. Nil or an invalid table calls onShow or onHide instead.
     * The key is compared by reference.
     */
    private void applyBound(String key, Object date) {
        int[] dmy = toDate(date);
        if (key == validStartDateKey) {
            if (dmy != null) {
                calendar.setShadowColor(dmy[0], dmy[1], dmy[2]);
            } else {
                calendar.onShow();
            }
        } else if (dmy != null) {
            calendar.setBorderColor(dmy[0], dmy[1], dmy[2]);
        } else {
            calendar.onHide();
        }
    }

    /**
     * A nil or invalid date clears the view only when getDay() is not -1, the value this code
     * treats as no date.
     */
    private void applyDate(Object components) {
        int[] dmy = toDate(components);
        if (dmy != null) {
            calendar.setColorRgb(dmy[0], dmy[1], dmy[2]);
        } else if (calendar.getDay() != -1) {
            calendar.clear();
        }
    }

    /**
     * A date components table {day, month (1-12), year, ...} as {day, month from 0, year}, as
     * Calendar.set takes them; null when the first three entries are not numbers.
     */
    public int[] parseDateComponents(LuaTable date) {
        // Fewer than three list entries gives null; entries after the third are ignored.
        if (date.list.size() < 3) {
            return null;
        }
        int[] components = new int[3];
        for (int i = 0; i < 3; i++) {
            Object value = date.list.get(i);
            // Each of the first three entries must be a Double and is truncated, so 5.9 becomes 5.
            if (!(value instanceof Double)) {
                return null;
            }
            components[i] = ((Double) value).intValue();
        }
        // Only the month shifts: {d, 3, y} becomes {d, 2, y}.
        components[1]--;
        return components;
    }

    /** The date of a components table; null when it is none or a day that does not exist. */
    private int[] toDate(Object components) {
        int[] dmy = components instanceof LuaTable ? parseDateComponents((LuaTable) components) : null;
        // Null when the value is not a table, is too short, or fails KonyCalendar.isValidDate,
        // which gets the month counted from 0.
        return dmy != null && KonyCalendar.isValidDate(dmy[0], dmy[1], dmy[2]) ? dmy : null;
    }

    /**
     * A date that does not exist and a pattern that does not parse are refused: the table keeps
     * its value and the view stays as it is.
     */
    @Override
    public void setTable(Object key, Object value) {
        if (key instanceof String) {
            // Interned first, so the reference comparisons here and in updateWidgetProperty match
            // the key constants.
            key = ((String) key).intern();
        }
        // Nil is accepted and clears the date; an invalid table is logged at level 3 and dropped
        // without being stored.
        if (key == dateComponentsKey && value != LuaNil.nil && toDate(value) == null) {
            KonyApplication.getLogger().log(3, TAG, "Invalid date components for " + getID());
            return;
        }
        // A value that is not a String is refused, nil included, and so is a string that fails
        // isValidPattern.
        if (key == dateFormatKey && !(value instanceof String && KonyCalendar.isValidPattern((String) value))) {
            KonyApplication.getLogger().log(3, TAG, "Invalid date format for " + getID() + ": " + value);
            return;
        }
        super.setTable(key, value);
        if (widgetState == KONY_WIDGET_RESTORE && key instanceof String) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        // Before the view exists nothing is applied; getWidget reads the stored values when it
        // builds the view.
        if (calendar == null) {
            return;
        }
        if (key == dateComponentsKey) {
            applyDate(value);
        } else if (key == dateFormatKey || key == placeholderKey) {
            if (key == dateFormatKey) {
                calendar.setImageSource((String) value);
            } else {
                applyPlaceholder(value);
            }
            // Both show the pattern or placeholder; a date that is set is shown again.
            if (calendar.getDay() != -1) {
                calendar.notifyDateChanged();
            }
        } else if (key == validStartDateKey || key == validEndDateKey) {
            // Safe cast: the key matched one of the two String constants.
            applyBound((String) key, value);
        } else if (key == ATTR_WIDGET_SKIN || key == ATTR_WIDGET_FOCUS_SKIN) {
            applySkins();
            // applySkins sets both skins, and the view is then asked to apply them.
            calendar.applySkin();
        } else if (key == calendarIconKey) {
            calendar.setData(value);
        } else if (key == ATTR_WIDGET_CONTENT_ALIGNMENT) {
            calendar.setRightPadding(toGravity(value));
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    /** The view's date as the table has it; the view's formatter is kept as its pattern. */
    @Override
    public void updateState(String key, Object value) {
        // A SimpleDateFormat is stored as its pattern string, for example "dd/MM/yyyy"; other keys
        // and values go to LuaWidget unchanged.
        if (key == DATE_FORMAT && value instanceof SimpleDateFormat) {
            value = ((SimpleDateFormat) value).toPattern();
        }
        super.updateState(key, value);
    }

    /** The user picked a date in the dialog. */
    @Override
    public void onSelectionChanged(boolean selected) {
        // The callback is read when the selection happens, so an onSelection set later is used; a
        // value that is not a Function does nothing.
        Object callback = getTable(onSelectionKey);
        if (callback instanceof Function) {
            postCallback((Function) callback);
        }
    }

    /** Takes the date off the view and the table. */
    public void clear() {
        // The table entries are cleared even when the view was never built.
        if (calendar != null) {
            calendar.clear();
        }
        setTableInternally(dateComponentsKey, LuaNil.nil);
        setTableInternally(formattedDateKey, LuaNil.nil);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (calendar != null) {
            calendar.setCollapsed(enabled);
        }
    }

    @Override
    public String getType() {
        return "Calendar";
    }

    @Override
    public String getWidgetDefaultProperty() {
        return dateComponentsKey;
    }

    @Override
    public LuaWidget createClone() {
        // The clone starts from an empty table with no layout or platform tables, and
        // copyProperties then fills it from this widget.
        WidgetState clone = new WidgetState(new LuaTable(), null, null);
        copyProperties(clone);
        return clone;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (calendar != null) {
            calendar.cleanup();
            calendar = null;
        }
    }
}
