/*
 * Parses one layout measurement from a scripting value into a float and a unit code, and stores
 * the raw value, tag, kind and weight with it. The main constructor parses numbers and strings
 * ending in "dp", "%" or "px". The constructor that takes a trailing byte stores the raw value
 * without parsing it.
 */
package app.media;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;

public final class Dimension {
    public static int UNIT_NONE = 0;
    public static int UNIT_UPS = 1;
    public static int UNIT_DP = 2;
    public static int UNIT_PERCENT = 3;
    public static int UNIT_PX = 4;

    int kind;
    /**
     * Stays NaN when nothing is parsed: for null-like input, for "ups", and when the numeric
     * conversion returns null.
     */
    float value = Float.NaN;
    int unit;
    float weight;
    Object rawValue;
    Object tag;

    public Dimension(int kind, Object rawValue, Object tag, float weight) {
        // Java null and the Lua and JavaScript null or undefined sentinels all give UNIT_NONE with
        // value NaN, but rawValue is still stored exactly as passed.
        if (rawValue == null || rawValue == LuaNil.nil || rawValue == JSNull.jsNull || rawValue == JSUndefined.jsUndefined) {
            unit = UNIT_NONE;
        } else {
            if (rawValue instanceof Double) {
                // this number marks an unset value, which then stays NaN
                if (((Double)rawValue).doubleValue() != 9.221120237041091E18) {
                    value = ((Double)CommonUtil.convertToType(rawValue, 1)).floatValue();
                }
                unit = UNIT_NONE;
            } else if (rawValue instanceof Float) {
                value = ((Float)rawValue).floatValue();
                unit = UNIT_NONE;
            } else if (rawValue instanceof Integer) {
                value = ((Integer)rawValue).floatValue();
                unit = UNIT_NONE;
            } else if (rawValue instanceof WidgetTransform) {
                value = 0f;
                unit = UNIT_NONE;
            } else {
                // Any rawValue not matched above must be a String, or this cast throws
                // ClassCastException; lowercasing first lets the suffix checks below also match
                // "DP", "PX" and so on.
                String str = ((String)rawValue).toLowerCase();
                // Only the exact word matches, so "10ups" falls through to the plain-number
                // branch; value stays NaN here.
                if (str.equalsIgnoreCase("UPS")) {
                    unit = UNIT_UPS;
                } else if (str.endsWith("dp")) {
                    // Strips the two-letter suffix before converting: "12.5dp" converts "12.5",
                    // giving value 12.5 with UNIT_DP when the conversion yields a Double.
                    Object d = CommonUtil.convertToType(str.substring(0, str.length() - 2), 1);
                    if (d != null) {
                        value = ((Double)d).floatValue();
                    }
                    unit = UNIT_DP;
                } else if (str.endsWith("%")) {
                    Object d = CommonUtil.convertToType(str.substring(0, str.length() - 1), 1);
                    if (d != null) {
                        value = ((Double)d).floatValue();
                    }
                    unit = UNIT_PERCENT;
                } else if (str.endsWith("px")) {
                    Object d = CommonUtil.convertToType(str.substring(0, str.length() - 2), 1);
                    if (d != null) {
                        value = ((Double)d).floatValue();
                    }
                    unit = UNIT_PX;
                } else {
                    Object d = CommonUtil.convertToType(str, 1);
                    if (d != null) {
                        value = ((Double)d).floatValue();
                    }
                    unit = UNIT_NONE;
                }
            }
        }
        this.rawValue = rawValue;
        this.tag = tag;
        this.kind = kind;
        this.weight = weight;
    }

    public Dimension(int i, Serializable rawValue, Integer tag) {
        this(i, rawValue, tag, 0.0f);
    }

    public Dimension(int i, Object rawValue, Integer tag, boolean shouldAdjust) {
        this(i, rawValue, tag, 0.0f, (byte)0);
    }

    /**
     * Unlike the main constructor, value starts at 0 rather than NaN and rawValue is never parsed;
     * null-like sentinels are normalised to Java null before storing.
     */
    public Dimension(int i, Object rawValue, Object tag, float weight, byte dummy) {
        value = 0.0f;
        unit = UNIT_NONE;
        if (rawValue == null || rawValue == LuaNil.nil || rawValue == JSNull.jsNull || rawValue == JSUndefined.jsUndefined) {
            rawValue = null;
        }
        this.rawValue = rawValue;
        this.tag = tag;
        this.kind = i;
        this.weight = weight;
    }
}
