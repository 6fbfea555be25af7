/*
 * Builds one lookup table of default widget lengths when the class loads and only reads it
 * afterwards. Each key is a widget name joined with "Width" or "Height". putFixed pairs a
 * fill-parent width with a dp height, and the loop gives each listed view a fill width and a half
 * height.
 */
package com.solvavo.api.util;

import app.media.FlexLayout;

import java.util.HashMap;

/**
 * Default lengths of widgets whose width or height the script left out, by key
 * ("FlexContainerWidth", "MapHeight", ...). Values are FlexLayout.FlexMath encoded lengths.
 * Widths fill the parent. A flex container's height follows its content (PREFERRED). The other
 * keys belong to views with a default size of their own (DataGridHost), which flex containers
 * size exactly, so their heights are definite: a text line, a text area, a slider and a line get
 * a fixed height, views without content size (web, map, canvas, AR, native, grid, tabs) half the
 * parent.
 */
public final class LayoutDefaults {
    private static final HashMap<String, Long> DEFAULTS = new HashMap<>();

    static {
        // Both percentages are encoded once and shared by every entry.
        long fill = FlexLayout.FlexMath.encode(Double.valueOf(100.0D), FlexLayout.FlexMath.UNIT_PERCENT);
        long half = FlexLayout.FlexMath.encode(Double.valueOf(50.0D), FlexLayout.FlexMath.UNIT_PERCENT);
        DEFAULTS.put("FlexContainerWidth", fill);
        DEFAULTS.put("FlexContainerHeight", FlexLayout.FlexMath.PREFERRED);
        putFixed("TextBox", 40.0D, fill);
        putFixed("TextArea", 100.0D, fill);
        putFixed("Slider", 40.0D, fill);
        putFixed("Line", 1.0D, fill);
        String[] halfHigh = {"Browser", "Map", "Canvas", "ARRenderer", "NativeContainer", "DataGrid", "Tab"};
        for (String name : halfHigh) {
            DEFAULTS.put(name + "Width", fill);
            DEFAULTS.put(name + "Height", half);
        }
    }

    private static void putFixed(String name, double heightDp, long width) {
        DEFAULTS.put(name + "Width", width);
        DEFAULTS.put(name + "Height", FlexLayout.FlexMath.encode(Double.valueOf(heightDp), FlexLayout.FlexMath.UNIT_DP));
    }

    private LayoutDefaults() {
    }

    /** Returns the default length for key, or FlexMath.UNSET for an unknown key. */
    public static long getDefaultLength(String key) {
        // For example, "TextAreaHeight" gives 100 dp encoded, "MapHeight" gives 50 percent, and a
        // name not listed here, such as "ButtonHeight", gives UNSET.
        Long value = DEFAULTS.get(key);
        return value != null ? value.longValue() : FlexLayout.FlexMath.UNSET;
    }
}
