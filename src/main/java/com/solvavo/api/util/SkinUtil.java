/*
 * Translates skin property tables handed over from the Lua VM into setter calls on a
 * DrawableStyle, covering background, border, font, text shadow and shadow. Each property comes in
 * two forms: a widget form with camelCase keys and numeric type codes, and a theme-constant form
 * with snake_case or short keys, string type names and values that may be "$" references resolved
 * through ThemeManager. The public process methods check their inputs, read the table's backing
 * map and dispatch to apply helpers, which parse colours with parseColor and compare the result
 * against INVALID_COLOR. Most changes that reach the skin also set the shared static
 * ThemeManager.skinUpdated flag.
 */
package com.solvavo.api.util;

import android.graphics.Typeface;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.SkinHelper;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members. The one piece of shared state its methods write is the static
 * ThemeManager.skinUpdated flag, which they set to true; nothing in this class sets it back to
 * false.
 */
public final class SkinUtil {

    private static String TAG = "SkinUtil";      // Class name

    /**
     * Reads backgroundType as a numeric code and applies one of four background kinds: 1 a single
     * colour from backgroundColor, 2 a two-step gradient table, 3 a multi-step gradient table, and
     * 4 an image name. A null table or skin, a missing type, a value of the wrong kind or an
     * unknown code is only logged, and the skin stays as it was. Colour strings are not resolved
     * here; parseColor in the helpers handles "$" theme names.
     */
    public static void processBackgroundSkinProperty(LuaTable table, DrawableStyle konySkin)
    {
        KonyApplication.getLogger().log(0, TAG, "processBackgroundSkinProperty() is called ");
        if (table == null) {
            KonyApplication.getLogger().log(0, TAG, "backgroundLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "konySkin is null ");
            return;
        }
        // The LuaTable's own map is read directly rather than a copy, and every key looked up here
        // is a String.
        Hashtable<Object, Object> backgroundTable = table.map;

        // Mode 1 yields a Double, which the cast below relies on, or null, which ends the method.
        Object backgroundType = CommonUtil.convertToType(backgroundTable.get("backgroundType"), 1);
        if (backgroundType == null) {
            KonyApplication.getLogger().log(0, TAG, "backgroundType is not null or invalid ");
            return;
        }
        // intValue truncates, so 2.0 and 2.9 both select the two-step case, and 0 falls to
        // default.
        int val = ((Double) backgroundType).intValue();

        switch (val) {
            case 1: // single
                Object backgroundColor = backgroundTable.get("backgroundColor");
                if (backgroundColor instanceof String) {
                    // The helper's boolean result is dropped, so an unparseable colour just leaves
                    // the current background in place.
                    applySingleBackgroundColor((String) backgroundColor, konySkin);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "backgroundColor is null or invalid ");
                }

                break;
            case 2: // two steps
                Object twoStepBackgroundColor = backgroundTable.get("backgroundColorTwoStepGradient");
                if (twoStepBackgroundColor instanceof LuaTable) {
                    applyTwoStepBackgroundColor((LuaTable) twoStepBackgroundColor, konySkin);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "backgroundColorTwoStepGradient is null or invalid ");
                }
                break;
            case 3: // multiple steps
                Object msBackgroundColor = backgroundTable.get("backgroundColorMultiStepGradient");
                if (msBackgroundColor instanceof LuaTable) {
                    applyMultiStepBackgroundColor((LuaTable) msBackgroundColor, konySkin);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "backgroundColorMultiStepGradient is null or invalid ");
                }
                break;
            case 4: //image
                Object backgroundImage = backgroundTable.get("backgroundImage");
                if (backgroundImage instanceof String) {
                    // The colour helpers call setBackgroundImage(null) and set a colour type. This
                    // branch does not do that, so the recorded background colour type is left
                    // untouched.
                    konySkin.setBackgroundImage((String) backgroundImage);
                    ThemeManager.skinUpdated = true;
                } else {
                    KonyApplication.getLogger().log(0, TAG, "backgroundImage is null or invalid ");
                }
                break;
            default:
                KonyApplication.getLogger().log(0, TAG, "entered backgroundType switch default case ");

        }
    }

    /**
     * Same job as processBackgroundSkinProperty, but for theme-constant tables that use string
     * type names and snake_case keys, and whose colors may be "$" references.
     */
    public static void processBackgroundSkinPropertyFromConstants(LuaTable table, DrawableStyle konySkin) {

        KonyApplication.getLogger().log(0, TAG, "processBackgroundSkinPropertyFromConstants() is called ");
        if (table == null) {
            KonyApplication.getLogger().log(0, TAG, "backgroundLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "konySkin is null ");
            return;
        }
        Hashtable<Object, Object> backgroundTable = table.map;
        Hashtable<Object, Object> tempTable = null;
        // Mode 2 yields a String, which is cast below. When "type" is absent, the type is looked
        // for inside background_color instead, so both a flat table and a nested one are accepted.
        Object backgroundType = CommonUtil.convertToType(backgroundTable.get("type"), 2);
        if (backgroundType == null) {
            Object bgColorObj = backgroundTable.get("background_color");
            // A nested LuaTable's map becomes the working table, so "type", "color" and the
            // remaining keys are read from it from here on.
            if (bgColorObj instanceof LuaTable) {
                tempTable = ((LuaTable) bgColorObj).map;
            } else if (bgColorObj != null && bgColorObj.toString().startsWith("$")) {
                    bgColorObj = resolveConstantValue(bgColorObj.toString());
                    if(bgColorObj instanceof JSONObject){
                        JSONObject jObj = (JSONObject) bgColorObj;
                        backgroundTable.clear();
                        Iterator<String> iter = jObj.keys();
                        while (iter.hasNext()) {
                            String key = iter.next().intern();
                            try {
                                backgroundTable.put(key, jObj.get(key));
                            } catch (JSONException e) {
                                KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                            }
                        }
                    }
                    // A constant that resolves to a LuaTable is used like a nested table. Any
                    // other result, including null, leaves tempTable null.
                    if (bgColorObj instanceof LuaTable) {
                        tempTable = ((LuaTable) bgColorObj).map;
                    }
            }
            // With no nested table, the outer map stays the source, whether it is untouched or was
            // just refilled from JSON.
            if (tempTable == null) {
                if (backgroundTable == null) {
                    KonyApplication.getLogger().log(0, TAG, "background_color is  null or invalid ");
                    return;
                }
            } else {
                backgroundTable = tempTable;
            }
            // This is the second and last attempt to find the type. For example, a table whose
            // only key is background_color, holding a plain colour string without "$", reaches
            // this line unchanged. It finds no "type" again and returns without touching the skin.
            backgroundType = CommonUtil.convertToType(backgroundTable.get("type"), 2);
            if (backgroundType == null) {
                KonyApplication.getLogger().log(0, TAG, "backgroundType is not null or invalid ");
                return;
            }
        }
        // Each kind accepts two names. "one", "two" and "ms_gradient" are also the values the
        // helpers store through setBackgroundColorType.
        String val = ((String) backgroundType).intern();
        switch (val) {
            case "single":
            case "one":
                // The colour is passed as read. parseColor inside the helper resolves a "$" name,
                // and an unresolvable name leaves the skin unchanged.
                Object backgroundColor = backgroundTable.get("color");
                if (backgroundColor instanceof String) {
                    applySingleBackgroundColor((String) backgroundColor, konySkin);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "backgroundColor is null or invalid ");
                }
                break;
            case "twoStep":
            case "two":
                Object twoStepBackgroundColor = backgroundTable.get("style");
                // Only the presence of a String style is checked here. The helper reads "style"
                // and "color" from the same table itself, and it falls back to "vg" for styles
                // other than "vs".
                if (twoStepBackgroundColor instanceof String) {
                    applyTwoStepBackgroundColorFromConstant(backgroundTable, konySkin);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "backgroundColorTwoStepGradient is null or invalid ");
                }
                break;
            case "multiStep":
            case "ms_gradient":
                // There is no key check here: the helper returns without changes unless both
                // "color" and "color_stops" yield arrays.
                applyMultiStepBackgroundColorFromConstant(backgroundTable, konySkin);
                break;
            case "image":
                Object backgroundImage = backgroundTable.get("background_image");
                if (backgroundImage instanceof String) {
                    konySkin.setBackgroundImage((String) backgroundImage);
                    ThemeManager.skinUpdated = true;
                } else {
                    KonyApplication.getLogger().log(0, TAG, "backgroundImage is null or invalid ");
                }
                break;
            default:
                KonyApplication.getLogger().log(0, TAG, "entered backgroundType switch default case ");
                break;

        }

    }

    /**
     * Handles border width, style, corner radius and colour as independent keys, read in that
     * order, so a table naming only cornerRadius changes only the radius. Style codes go through
     * applyBorderStyleConstant. borderType 12 takes a single colour string, while 13 takes a
     * gradient table. Wrong-typed or unknown values are logged or ignored without stopping the
     * remaining keys.
     */
    public static void processBorderSkinProperty(LuaTable table, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "processBorderSkinProperty() is called ");
        if (table == null) {
            KonyApplication.getLogger().log(0, TAG, "borderLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "konySkin is null ");
            return;
        }

        Hashtable<Object, Object> borderTable = table.map;

        Object object = CommonUtil.convertToType(borderTable.get("borderWidth"), 1);
        if (object != null) {
            int width = ((Double) object).intValue();
            // Negative widths are ignored, so -1 leaves the old width in place; 0 is applied.
            if ( width < 0 ) {
            } else {
                konySkin.setBorderWidth(width);
                ThemeManager.skinUpdated = true;
            }
        }

        object = CommonUtil.convertToType(borderTable.get("borderStyle"), 1);
        if (object != null) {
            int borderStyle = ((Double) object).intValue();
            // Codes 14 to 17 become "plain", "rc", "cr" and "custom"; any other code is logged and
            // the current style is kept.
            applyBorderStyleConstant(borderStyle, konySkin);
        }

        object = borderTable.get("cornerRadius");
        if (object != null) {
            // The radius is passed through untyped; DrawableStyle decides how to read it.
            konySkin.setCornerRadius(object);
            ThemeManager.skinUpdated = true;
        }

        // borderType selects where the colour comes from. Without it, no border colour is applied
        // even when borderColor is present.
        object = CommonUtil.convertToType(borderTable.get("borderType"), 1);
        if (object != null) {
            int borderType = ((Double) object).intValue();
            KonyApplication.getLogger().log(0, TAG, "applyBorderColor is called");
            switch (borderType) {
                case 12:
                    Object borderColor = borderTable.get("borderColor");
                    if (borderColor instanceof String) {
                        applySingleBorderColor((String) borderColor, konySkin);
                    } else {
                        KonyApplication.getLogger().log(0, TAG, "borderColor is null or invalid ");
                    }
                    break;
                case 13:
                    Object borderGradient = borderTable.get("borderColorGradient");
                    if (borderGradient instanceof LuaTable) {
                        LuaTable table1 = (LuaTable) borderGradient;
                        // Colours, stops and the angle all come from this gradient table, using
                        // the same numeric gradientType codes as backgrounds.
                        applyGradientBorderColor(table1, konySkin);

                    } else {
                        KonyApplication.getLogger().log(0, TAG, "borderGradient is null or invalid ");
                    }
                    break;
                default:
                    KonyApplication.getLogger().log(0, TAG, "entered switch default case ");
                    break;
            }
        }

    }

    /**
     * Constant-table form of processBorderSkinProperty: snake_case keys, string border styles,
     * border types 0 (single) and 1 (gradient), and colors that may be "$" references.
     */
    public static void processBorderSkinPropertyFromConstants(LuaTable table, DrawableStyle konySkin)
    {
        KonyApplication.getLogger().log(0, TAG, "processBorderSkinProperty() is called ");
        if (table == null) {
            KonyApplication.getLogger().log(0, TAG, "borderLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "konySkin is null ");
            return;
        }
        Hashtable<Object, Object> borderTable = table.map;

        // Same rule as the widget form: negative widths are skipped and 0 is applied.
        Object object = CommonUtil.convertToType(borderTable.get("border_width"), 1);
        if (object != null) {
            int width = ((Double) object).intValue();
            if (width < 0) {
            } else {
                konySkin.setBorderWidth(width);
                ThemeManager.skinUpdated = true;
            }
        }
        // Mode 2 yields a String here, unlike the numeric style codes of the widget form.
        object = CommonUtil.convertToType(borderTable.get("border_style"), 2);
        String borderStyle = null;
        if (object != null){
            borderStyle = ((String)object).intern();
            KonyApplication.getLogger().log(0, TAG, "applyBorderStyle() is called");
            if (konySkin == null) {
                KonyApplication.getLogger().log(2, "TAG", "konySkin is null");
                borderStyle = null;
            } else {

                // Each accepted name is assigned back unchanged, so the switch only filters. "rc"
                // is applied, while any other name, including a differently cased one, becomes
                // null and is logged.
                switch (borderStyle) {
                    case "plain":
                        borderStyle = "plain";
                        break;
                    case "rc":
                        borderStyle = "rc";
                        break;
                    case "cr":
                        borderStyle = "cr";
                        break;
                    case "custom":
                        borderStyle = "custom";
                        break;
                    default:
                        KonyApplication.getLogger().log(2, TAG, "entered borderStyle switch default case ");
                        borderStyle = null;
                        break;
                }


                if (borderStyle != null) {
                    konySkin.setBorderStyle(borderStyle);
                    ThemeManager.skinUpdated = true;
                }
            }
        }

        object = borderTable.get("corner_radius");
        if (object != null) {
            // Passed through untyped, as in the widget form.
            konySkin.setCornerRadius((Object) object);
            ThemeManager.skinUpdated = true;
        }

        // Code 0 reads border_color as a colour string and code 1 reads it as a gradient; other
        // codes are only logged.
        object = CommonUtil.convertToType(borderTable.get("border_type"), 1);
        if (object != null) {
            int borderType = ((Double) object).intValue();
            KonyApplication.getLogger().log(0, TAG, "applyBorderColor is called");
            switch (borderType) {
                case 0:
                    Object borderColor = borderTable.get("border_color");
                    if (borderColor instanceof String) {
                        // The "$" name is resolved first. An unknown name becomes null, and
                        // applySingleBorderColor then returns without changes.
                        applySingleBorderColor(resolveColorReference((String)borderColor), konySkin);
                    } else {
                        KonyApplication.getLogger().log(0, TAG, "borderColor is null or invalid ");
                    }
                    break;
                case 1:
                    Hashtable<Object, Object> tempTable= null;
                    // Same lookup as background_color: either a nested LuaTable, or a "$"
                    // constant. A LuaTable constant is used directly; a JSONObject constant is
                    // copied into the caller's border map after that map is cleared.
                    Object borderGradient = borderTable.get("border_color");
                    if (borderGradient instanceof LuaTable) {
                        tempTable = ((LuaTable) borderGradient).map;
                    } else if (borderGradient != null && borderGradient.toString().startsWith("$")) {
                        borderGradient = resolveConstantValue(borderGradient.toString());
                        if(borderGradient instanceof JSONObject){
                            JSONObject jObj = (JSONObject) borderGradient;
                            borderTable.clear();
                            Iterator<String> iter = jObj.keys();
                            while (iter.hasNext()) {
                                String key = iter.next().intern();
                                try {
                                    borderTable.put(key, jObj.get(key));
                                } catch (JSONException e) {
                                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                                }
                            }
                        }
                        if (borderGradient instanceof LuaTable) {
                            tempTable = ((LuaTable) borderGradient).map;
                        }
                    }

                    // Without a nested table, the outer border map, possibly refilled from JSON,
                    // is read as the gradient, so its "color", "color_stops" and "gradient_type"
                    // keys are used.
                    if (tempTable == null) {
                        if (borderTable == null) {
                            KonyApplication.getLogger().log(0, TAG, "borderGradient is null or invalid ");
                            return;
                        }
                    } else {
                        borderTable = tempTable;
                    }
                    // The keys read from here on are snake_case gradient keys, not the camelCase
                    // ones of the widget form.
                    applyGradientBorderColorFromConstant(borderTable, konySkin);

                    break;
                default:
                    KonyApplication.getLogger().log(0, TAG, "entered switch default case ");
                    break;
            }
        }

    }

    /**
     * Applies colour, family, size, style and weight from their own keys, each only when present
     * and of a usable kind. Style is applied before weight, and both edit the same Typeface style
     * bits, so they combine. For example, fontStyle 19 on a NORMAL skin gives ITALIC, and
     * fontWeight 22 then turns that into BOLD_ITALIC.
     */
    public static void processFontSkinProperty(LuaTable table, DrawableStyle konySkin)
    {
        KonyApplication.getLogger().log(0, TAG, "processFontSkinProperty() is called ");
        if (table == null) {
            KonyApplication.getLogger().log(0, TAG, "fontLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "konySkin is null ");
            return;
        }

        Hashtable<Object, Object> fontTable = table.map;


        Object dataObj = fontTable.get("fontColor");
        if (dataObj instanceof String) {
            applyFontColor((String) dataObj, konySkin);
        }

        dataObj = fontTable.get("fontFamily");
        if (dataObj instanceof String) {
            // A "$" family name is resolved through the theme before SkinHelper applies it.
            applyFontFamilyValue((String) dataObj, konySkin);
        }

        dataObj = CommonUtil.convertToType(fontTable.get("fontSize"), 1);
        if (dataObj != null) {
            // The number is stored as a float, with no unit conversion in this class.
            konySkin.setFontSize(((Double) dataObj).floatValue());
            ThemeManager.skinUpdated = true;
        }

        dataObj = fontTable.get("fontStyle");
        if(dataObj!= null){
            // Accepts either a style name string, which may be a "$" reference, or a numeric code.
            applyFontStyleValue(dataObj, konySkin);
        }
        dataObj = CommonUtil.convertToType(fontTable.get("fontWeight"), 1);
        if (dataObj != null) {
            // intValue truncates; only 21 and 22 change anything.
            applyFontWeight(((Double) dataObj).intValue(), konySkin);
        }

    }

    /**
     * Constant form of the font handler, with snake_case keys. Colours and families may be "$"
     * references. font_weight is a word rather than a code: "bold" adds bold on top of italic, and
     * "normal" resets the typeface.
     */
    public static void processFontSkinPropertyFromConstants(LuaTable table, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "processFontSkinProperty() is called ");
        if (table == null) {
            KonyApplication.getLogger().log(0, TAG, "fontLuaTable is null ");
            return;
        }
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "konySkin is null ");
            return;
        }

        Hashtable<Object, Object> fontTable = table.map;


        Object dataObj = fontTable.get("font_color");
        if (dataObj instanceof String) {
            // Resolving first means an unknown "$" name becomes null, and applyFontColor then
            // returns false without logging.
            applyFontColor(resolveColorReference((String)dataObj), konySkin);
        }

        dataObj = fontTable.get("font_family");
        if (dataObj instanceof String) {
            applyFontFamilyValue((String) dataObj, konySkin);
        }

        dataObj = CommonUtil.convertToType(fontTable.get("font_size"), 1);
        if (dataObj != null) {
            konySkin.setFontSize(((Double) dataObj).floatValue());
            ThemeManager.skinUpdated = true;
        }

        dataObj = fontTable.get("font_style");
        if(dataObj!= null){
            applyFontStyleValue(dataObj, konySkin);
        }
        dataObj = fontTable.get("font_weight");
        if (dataObj instanceof String) {
            // Interning lets the == comparisons below match, because string literals are interned;
            // an equal string that was not interned would fail them.
            String style = ((String) dataObj).intern();
            if (style == "bold") {
                // Any style other than ITALIC, BOLD_ITALIC included, ends up BOLD.
                if(((int)konySkin.getFontStyle())==Typeface.ITALIC){
                    konySkin.setFontStyle(Typeface.BOLD_ITALIC);
                }
                else{
                    konySkin.setFontStyle(Typeface.BOLD);
                }
            }
            else if(style == "normal"){
                // Replaces the typeface with the default one instead of editing the style bits.
                // Any weight word other than "bold" or "normal" is ignored.
                konySkin.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Builds a text shadow from textShadowColor, textShadowRadius and textShadowOffset {x, y}.
     * Only the colour is required; a missing radius defaults to 0 and missing offsets to -1. For
     * example, a table with just a valid colour calls setTextShadow(-1, -1, 0, colour). Returns
     * true only when the shadow was set.
     */
    public static boolean processTextShadowSkinProperty(LuaTable table, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "processTextShadowSkinProperty() is called ");
        if (table == null || konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "textShadowTable or konySkin is null ");
            return false;
        }

        Hashtable<Object, Object> settingsMap = table.map;
        Object dataObj = null;
        boolean isShadowingApplied = false;
        // Starting at INVALID_COLOR means a missing textShadowColor is treated the same as an
        // unparseable one.
        int color = INVALID_COLOR;
        int radius = 0;
        int offsetX = -1;
        int offsetY = -1;

        dataObj = settingsMap.get("textShadowColor");
        if (dataObj instanceof String) {
            color = parseColor((String)dataObj);
            // An invalid color is only logged here; the color != INVALID_COLOR check below is what stops the
            // shadow from being set.
            if (color == INVALID_COLOR) {
                KonyApplication.getLogger().log(0, TAG, "invalid textShadowColor ");
            }
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("textShadowRadius"), 1);
        if (dataObj != null) {
            radius = ((Double) dataObj).intValue();
        }

        dataObj = settingsMap.get("textShadowOffset");
        if (dataObj instanceof LuaTable) {
            LuaTable tabx = (LuaTable) dataObj;
            // x and y are read separately, so a missing one keeps its -1 default while the other
            // is applied.
            Hashtable offtable = tabx.map;
            dataObj = CommonUtil.convertToType(offtable.get("x"), 1);
            if (dataObj != null) {
                offsetX = ((Double) dataObj).intValue();
            }

            dataObj = CommonUtil.convertToType(offtable.get("y"), 1);
            if (dataObj != null) {
                offsetY = ((Double) dataObj).intValue();
            }
        }

        if (color != INVALID_COLOR) {
            konySkin.setTextShadow(offsetX, offsetY, radius, color);
            ThemeManager.skinUpdated = true;
            isShadowingApplied = true;
        }
        return isShadowingApplied;

    }

    /**
     * Constant form with flat keys: color, br for the radius, and x and y for the offsets.
     * Defaults and the return value match the widget form. "$" colour names are resolved before
     * parsing, so an unknown name yields INVALID_COLOR through parseColor(null).
     */
    public static boolean processTextShadowSkinPropertyFromConstants(LuaTable table, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "processTextShadowSkinProperty() is called ");
        if (table == null || konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "textShadowTable or konySkin is null ");
            return false;
        }

        Hashtable<Object, Object> settingsMap = table.map;
        Object dataObj = null;
        boolean isShadowingApplied = false;
        int color = INVALID_COLOR;
        int radius = 0;
        int offsetX = -1;
        int offsetY = -1;

        dataObj = settingsMap.get("color");
        if (dataObj instanceof String) {
            color = parseColor(resolveColorReference((String)dataObj));
            if (color == INVALID_COLOR) {
                KonyApplication.getLogger().log(0, TAG, "invalid textShadowColor ");
            }
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("br"), 1);
        if (dataObj != null) {
            radius = ((Double) dataObj).intValue();
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("x"), 1);
        if (dataObj != null) {
            offsetX = ((Double) dataObj).intValue();
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("y"), 1);
        if (dataObj != null) {
            offsetY = ((Double) dataObj).intValue();
        }

        if (color != INVALID_COLOR) {
            konySkin.setTextShadow(offsetX, offsetY, radius, color);
            ThemeManager.skinUpdated = true;
            isShadowingApplied = true;
        }
        return isShadowingApplied;
    }

    /**
     * Unlike the text shadow handler, each missing part falls back to the skin's current
     * shadowStyle when there is one. For example, a table holding only shadowRadius 4 keeps the
     * existing colour and offsets and changes only the radius. An explicit but unparseable
     * shadowColor returns false at once, as does an existing shadowStyle whose colour is
     * INVALID_COLOR. With no colour from either source, nothing is set.
     */
    public static boolean processShadowSkinProperty(LuaTable table, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "processShadowSkinProperty() is called ");
        if (table == null || konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "shadowTable or konySkin is null ");
            return false;
        }

        Hashtable<Object, Object> settingsMap = table.map;
        Object dataObj = null;
        boolean isShadowingApplied = false;
        int color = INVALID_COLOR;
        int radius = 0;
        int offsetX = -1;
        int offsetY = -1;

        dataObj = settingsMap.get("shadowColor");
        if (dataObj instanceof String) {
            color = parseColor((String)dataObj);
            if(color == INVALID_COLOR) {
                KonyApplication.getLogger().log(0, TAG, "invalid shadowColor ");
                return false;
            }
        } else if(konySkin!=null && konySkin.shadowStyle != null) {
            color = konySkin.shadowStyle.getShadowColor();
            if(color == INVALID_COLOR) {
                return false;
            }
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("shadowRadius"), 1);
        if (dataObj != null) {
            radius = ((Double) dataObj).intValue();
        } else if (konySkin != null && konySkin.shadowStyle != null) {
            // The stored radius is cast to int, so any fraction is dropped.
            radius = (int) konySkin.shadowStyle.getShadowRadius();
        }

        dataObj = settingsMap.get("shadowOffset");
        if (dataObj instanceof LuaTable) {
            LuaTable tabx = (LuaTable) dataObj;
            Hashtable offtable = tabx.map;
            dataObj = CommonUtil.convertToType(offtable.get("x"), 1);
            if (dataObj != null) {
                offsetX = ((Double) dataObj).intValue();
            }

            dataObj = CommonUtil.convertToType(offtable.get("y"), 1);
            if (dataObj != null) {
                offsetY = ((Double) dataObj).intValue();
            }
        } else if(konySkin!=null && konySkin.shadowStyle!=null) {
            offsetX = konySkin.shadowStyle.getShadowOffsetX();
            offsetY = konySkin.shadowStyle.getShadowOffsetY();
        }

        if (color != INVALID_COLOR) {
            konySkin.setShadow(offsetX, offsetY, radius, color);
            ThemeManager.skinUpdated = true;
            isShadowingApplied = true;
        }
        return isShadowingApplied;
    }

    /**
     * Constant form using color, br, x and y, like the text shadow constant handler. Unlike
     * processShadowSkinProperty, it has no fallback to the existing shadowStyle: missing parts
     * take radius 0 and offsets -1. An invalid colour is logged and the method returns false.
     */
    public static boolean processShadowSkinPropertyFromConstant(LuaTable table, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "processShadowSkinPropertyFromConstant() is called ");
        if (table == null || konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "shadowTable or konySkin is null ");
            return false;
        }

        Hashtable<Object, Object> settingsMap = table.map;
        Object dataObj = null;
        boolean isShadowingApplied = false;
        int color = INVALID_COLOR;
        int radius = 0;
        int offsetX = -1;
        int offsetY = -1;

        dataObj = settingsMap.get("color");
        if (dataObj instanceof String) {
            color = parseColor(resolveColorReference((String)dataObj));
            if (color == INVALID_COLOR) {
                KonyApplication.getLogger().log(0, TAG, "invalid shadowColor ");
            }
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("br"), 1);
        if (dataObj != null) {
            radius = ((Double) dataObj).intValue();
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("x"), 1);
        if (dataObj != null) {
            offsetX = ((Double) dataObj).intValue();
        }

        dataObj = CommonUtil.convertToType(settingsMap.get("y"), 1);
        if (dataObj != null) {
            offsetY = ((Double) dataObj).intValue();
        }

        if (color != INVALID_COLOR) {
            konySkin.setShadow(offsetX, offsetY, radius, color);
            ThemeManager.skinUpdated = true;
            isShadowingApplied = true;
        }
        return isShadowingApplied;
    }

    /**
     * On success, the skin's colour type becomes "one" and any background image is cleared, so the
     * colour replaces an image set earlier. Null input or an unparseable colour returns false and
     * leaves the skin untouched.
     */
    private static boolean applySingleBackgroundColor(String color, DrawableStyle konySkin) {
        boolean isColorApplied = false;
        KonyApplication.getLogger().log(0, TAG, "applySingleBackgroundColor called ");

        if (color == null || konySkin == null) {

            KonyApplication.getLogger().log(0, TAG, " value or konySkin is null ");
            return false;
        }
        int colorVal = parseColor(color);
        if (colorVal == INVALID_COLOR) {
            KonyApplication.getLogger().log(2, TAG, "backgroundColor is invalid ");
            return false;
        }

        konySkin.setBackgroundColor(colorVal);
        konySkin.setBackgroundColorType("one");
        konySkin.setBackgroundImage(null);
        ThemeManager.skinUpdated = true;
        isColorApplied = true;

        return isColorApplied;
    }

    /**
     * Needs both topColor and bottomColor to parse; if either fails, it returns false with no
     * change. A numeric style that truncates to 10 (for example 10.0 or 10.7) gives "vs". Any
     * other number, and a missing or non-numeric style, gives "vg". On success, the colour type
     * becomes "two" and any image is cleared.
     */
    public static boolean applyTwoStepBackgroundColor(LuaTable table, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "applyTwoStepBackgroundColor is called ");
        boolean isColorApplied = false;
        String gradient = null;

        if (table == null || konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "value or konySkin is null ");
            return false;
        }

        Hashtable<Object, Object> twoStepColor = table.map;
        Object topColor = twoStepColor.get("topColor");

        int topColorVal = INVALID_COLOR;

        if (topColor instanceof String) {
            topColorVal = parseColor((String) topColor);
        }

        if (topColorVal == INVALID_COLOR) {
            KonyApplication.getLogger().log(0, TAG, "topColor is invalid ");
            return false;
        }

        Object bottomColor = twoStepColor.get("bottomColor");
        int bottomColorVal = INVALID_COLOR;

        if (bottomColor instanceof String) {
            bottomColorVal = parseColor((String) bottomColor);
        }

        if (bottomColorVal == INVALID_COLOR) {
            KonyApplication.getLogger().log(0, TAG, "bottomColor is invalid ");
            return false;
        }

        Object style = twoStepColor.get("style");
        if (style instanceof Double) {
            int intStyle= ((Double)style).intValue();
            if(intStyle == 10){
                gradient = "vs";
            }
            else {
                gradient = "vg";
            }

        } else {
            gradient = "vg";
        }

        // Always true at this point, since both invalid cases returned early.
        if(topColorVal != INVALID_COLOR && bottomColorVal != INVALID_COLOR) {
            konySkin.setGradientStyle(gradient);
            konySkin.setGradientTopColor(topColorVal);
            konySkin.setGradientBottomColor(bottomColorVal);
            konySkin.setBackgroundColorType("two");
            konySkin.setBackgroundImage(null);
            isColorApplied = true;
            ThemeManager.skinUpdated = true;
        }

        return isColorApplied;
    }

    /**
     * The "color" entry is turned into an int array by LuaWidget. At least two colours are needed,
     * and only the first two are used, so a third colour in the array is ignored. With fewer than
     * two, or none, both colours stay INVALID_COLOR and the method returns false with no change.
     */
    private static boolean applyTwoStepBackgroundColorFromConstant(Hashtable backgroundTable, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "applyTwoStepBackgroundColorFromConstant is called ");
        boolean isColorApplied = false;
        int topColorVal = INVALID_COLOR;
        int bottomColorVal = INVALID_COLOR;

        if (backgroundTable == null || konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "value or konySkin is null ");
            return false;
        }

        int[] colorVal =  LuaWidget.getGradientBackgroundColorsFromConstant(backgroundTable.get("color"));
        if(colorVal!=null && colorVal.length>=2) {
            topColorVal = colorVal[0];
            bottomColorVal = colorVal[1];
        } else {
            KonyApplication.getLogger().log(0, TAG, "color is invalid ");
        }

       // The style defaults to "vg"; only "vs" is recognised, and any other string is logged and
       // ignored.
       String gradientStyle = "vg";
        Object styleObj = backgroundTable.get("style");
        if (styleObj instanceof String) {
            String style = (String)styleObj;
            switch(style.intern()) {
                case "vs":
                    gradientStyle = "vs";
                    break;
                default:
                    KonyApplication.getLogger().log(0, TAG, style+" is not supported ");
                    break;
            }
        }

        if(topColorVal != INVALID_COLOR && bottomColorVal != INVALID_COLOR) {
            konySkin.setGradientStyle(gradientStyle);
            konySkin.setGradientTopColor(topColorVal);
            konySkin.setGradientBottomColor(bottomColorVal);
            konySkin.setBackgroundColorType("two");
            konySkin.setBackgroundImage(null);
            isColorApplied = true;
            ThemeManager.skinUpdated = true;
        }

        return isColorApplied;
    }

    /**
     * Requires both a colour array and a stop array from LuaWidget; if either is null, it returns
     * false with no change. Otherwise the angle from getGradientAngle is passed with a linear
     * style, the colour type becomes "ms_gradient" and any image is cleared. The lengths of the
     * two arrays are not compared here.
     */
    public static boolean applyMultiStepBackgroundColor(LuaTable table, DrawableStyle konySkin) {

        KonyApplication.getLogger().log(0, TAG, "applyMultiStepBackgroundColor is called ");
        boolean isColorApplied = false;
        int[] colors = null;
        float colorStops[] = null;
        int gradientAngle = 0;

        if (table == null || konySkin == null) {
            return false;
        }

        colors = LuaWidget.getGradientBackgroundColors(table);
        if (colors == null) {
            KonyApplication.getLogger().log(0, TAG, "colors is invalid or null ");
            return false;
        }

        colorStops = LuaWidget.getGradientBackgroundColorStops(table);
        if (colorStops == null) {
            KonyApplication.getLogger().log(0, TAG, "colorStops is invalid or null ");
            return false;
        }

        if(colors!=null && colorStops!=null) {
            gradientAngle = getGradientAngle(table);
            konySkin.setGradientStyle("linear");
            konySkin.setGradientBackground(null, gradientAngle, colors, colorStops);
            konySkin.setBackgroundColorType("ms_gradient");
            konySkin.setBackgroundImage(null);
            isColorApplied = true;
            ThemeManager.skinUpdated = true;
        }

        return isColorApplied;

    }

    /**
     * Maps numeric gradientType codes to degrees: 6 gives 90, 7 gives 180 and 8 gives 270, while 9
     * uses the table's own angle, truncated. A null table, a missing key, an unknown code, or code
     * 9 without an angle yields 0. gradientType must be a Double, and angle a Double or absent,
     * because both are cast directly.
     */
    public static int getGradientAngle(LuaTable gradientTable) {
        int gradientAngle = 0;

        if (gradientTable instanceof LuaTable) {
            Hashtable hashTable = ((LuaTable) gradientTable).map;

            if (hashTable.containsKey("gradientType")) {
                int gradientType = ((Double) hashTable.get("gradientType")).intValue();

                switch (gradientType) {
                    case 6:
                        gradientAngle = 90;
                        break;
                    case 7:
                        gradientAngle = 180;
                        break;
                    case 8:
                        gradientAngle = 270;
                        break;
                    case 9:
                        Double angleVal = (Double) hashTable.get("angle");
                        if(angleVal!=null) {
                            gradientAngle = angleVal.intValue();
                        }
                        break;
                }
            }
        }
        return gradientAngle;
    }

    /**
     * String form of getGradientAngle: toTop gives 0, toRight 90, toBottom 180 and toLeft 270,
     * while custom reads angle, truncated. The table must be non-null, and gradient_type, when
     * present, must be a String because it is cast directly; both callers check the table for null
     * first. Missing or unknown names give 0.
     */
    private static int getGradientAngleFromConstants(Hashtable gradientTable) {

        int gradientAngle = 0;

        if (gradientTable.containsKey("gradient_type")) {
            String gradientType = ((String) gradientTable.get("gradient_type")).intern();
            switch(gradientType) {
                case "toTop":
                    gradientAngle = 0;
                    break;
                case "toRight":
                    gradientAngle = 90;
                    break;
                case "toBottom":
                    gradientAngle = 180;
                    break;
                case "toLeft":
                    gradientAngle = 270;
                    break;
                case "custom":
                    Double angleVal = (Double) gradientTable.get("angle");
                    if (angleVal != null) {
                        gradientAngle = angleVal.intValue();
                    }
                    break;
            }
        }
        return gradientAngle;
    }

    /**
     * Constant counterpart of applyMultiStepBackgroundColor: colours come from "color" and stops
     * from "color_stops", both through LuaWidget's constant parsers, and the angle comes from
     * gradient_type. Results match the widget form: false with no change if either array is null,
     * otherwise a linear ms_gradient background with any image cleared.
     */
    private static boolean applyMultiStepBackgroundColorFromConstant(Hashtable gradientHashTable, DrawableStyle konySkin) {

        KonyApplication.getLogger().log(0, TAG, "applyMultiStepBackgroundColor is called ");
        boolean isColorApplied = false;
        int[] colors = null;
        float colorStops[] = null;
        int gradientAngle = 0;

        if (gradientHashTable == null || konySkin == null) {
            return false;
        }

        colors = LuaWidget.getGradientBackgroundColorsFromConstant(gradientHashTable.get("color"));
        if (colors == null) {
            KonyApplication.getLogger().log(0, TAG, "colors is invalid or null ");
            return false;
        }

        colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(gradientHashTable.get("color_stops"));
        if (colorStops == null) {
            KonyApplication.getLogger().log(0, TAG, "colorStops is invalid or null ");
            return false;
        }

        if(colors!=null && colorStops!=null) {
            gradientAngle = getGradientAngleFromConstants(gradientHashTable);
            konySkin.setGradientStyle("linear");
            konySkin.setGradientBackground(null, gradientAngle, colors, colorStops);
            konySkin.setBackgroundColorType("ms_gradient");
            konySkin.setBackgroundImage(null);
            isColorApplied = true;
            ThemeManager.skinUpdated = true;
        }

        return isColorApplied;

    }

    /**
     * Maps numeric border style codes to names: 14 plain, 15 rc, 16 cr and 17 custom. Other codes
     * are logged and return false without changing the skin. Returns true only when a style was
     * set.
     */
    public static boolean applyBorderStyleConstant(int borderStyle, DrawableStyle konySkin) {

        KonyApplication.getLogger().log(0, TAG, "applyBorderStyle() is called");
        String style = null;
        boolean isStyleApplied = false;
        if (konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "konySkin is null");
            return isStyleApplied;
        }
        switch (borderStyle) {
            case 14:
                style = "plain";
                break;
            case 15:
                style = "rc";
                break;
            case 16:
                style = "cr";
                break;
            case 17:
                style = "custom";
                break;
            default:
                KonyApplication.getLogger().log(2, TAG, "entered borderStyle switch default case ");
                style = null;
                break;
        }
        if (style != null) {
            konySkin.setBorderStyle(style);
            isStyleApplied = true;
            ThemeManager.skinUpdated = true;
        }

        return isStyleApplied;
    }

    /**
     * Parses the colour, resolving a "$" name, and sets it as the border colour. Null input or an
     * unparseable colour leaves the border colour as it was.
     */
    private static void applySingleBorderColor(String value, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(2, "TAG", "applySingleBorderColor is called");

        if (value == null || konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "borderColor or konySkin is null");
            return;
        }
        int colorVal = parseColor(value);
        if (colorVal == INVALID_COLOR) {
            KonyApplication.getLogger().log(2, "TAG", "borderColor is invalid");
            return;
        }
        konySkin.setBorderColor(colorVal);
        ThemeManager.skinUpdated = true;

    }

    /**
     * Sets a gradient border from a widget-form gradient table, using the same colour, stop and
     * angle readers as multi-step backgrounds. If either array can't be read, it returns without
     * logging and without changes.
     */
    private static void applyGradientBorderColor(LuaTable gradint, DrawableStyle konySkin) {

        KonyApplication.getLogger().log(2, "TAG", "applyGradientBorderColor is called");
        int gradientAngle = 0;
        float colorStops[] = null;
        int colors[] = null;

        if (gradint == null || konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "value or konySkin is null");
            return;
        }
        colors = LuaWidget.getGradientBackgroundColors(gradint);
        colorStops = LuaWidget.getGradientBackgroundColorStops(gradint);

        if (colors == null || colorStops == null) {
            return;
        }
        gradientAngle = getGradientAngle(gradint);
        konySkin.setGradientBorder(null, gradientAngle, colors, colorStops);
        ThemeManager.skinUpdated = true;
    }

    /**
     * Constant form: colours come from "color", stops from "color_stops" and the angle from
     * gradient_type names. If either array is null, nothing is set.
     */
    private static void applyGradientBorderColorFromConstant(Hashtable gradientTable, DrawableStyle konySkin) {

        KonyApplication.getLogger().log(2, "TAG", "applyGradientBorderColor is called");
        int gradientAngle = 0;
        float colorStops[] = null;
        int colors[] = null;

        if (gradientTable == null || konySkin == null) {
            KonyApplication.getLogger().log(2, "TAG", "value or konySkin is null");
            return;
        }
        colors = LuaWidget.getGradientBackgroundColorsFromConstant(gradientTable.get("color"));
        colorStops = LuaWidget.getGradientBackgroundColorStopsFromConstant(gradientTable.get("color_stops"));

        if (colors == null || colorStops == null) {
            return;
        }
        gradientAngle = getGradientAngleFromConstants(gradientTable);
        konySkin.setGradientBorder(null, gradientAngle, colors, colorStops);
        ThemeManager.skinUpdated = true;
    }

    /**
     * Applies one font style code. Underline is switched off first, so 18 and 19 also drop an
     * underline, and 20 adds underline without touching bold or italic. 18 removes italic but
     * keeps bold: BOLD_ITALIC becomes BOLD, BOLD stays, and any other style becomes NORMAL. 19
     * adds italic: BOLD becomes BOLD_ITALIC, BOLD_ITALIC stays, and any other style becomes
     * ITALIC. Any other code returns false after the underline reset.
     */
    private static boolean applyFontStyle(int style, DrawableStyle konySkin) {
        boolean isStyleChanged = false;
        KonyApplication.getLogger().log(0, TAG, "applyFontStyle is called  ");

        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, "konySkin is null ");
            return false;
        }

        konySkin.setUnderline(false);
        if (style == 18) {
            if (konySkin.getFontStyle() == Typeface.BOLD_ITALIC) {
                konySkin.setFontStyle(Typeface.BOLD);
            } else if (konySkin.getFontStyle() != Typeface.BOLD) {
                konySkin.setFontStyle(Typeface.NORMAL);
            }
            ThemeManager.skinUpdated = true;
            isStyleChanged = true;
        } else if (style == 19) {
            if (konySkin.getFontStyle() == Typeface.BOLD) {
                konySkin.setFontStyle(Typeface.BOLD_ITALIC);
            } else if (konySkin.getFontStyle() != Typeface.BOLD_ITALIC) {
                konySkin.setFontStyle(Typeface.ITALIC);
            }
            ThemeManager.skinUpdated = true;
            isStyleChanged = true;

        } else if (style == 20) {
            konySkin.setUnderline(true);
            ThemeManager.skinUpdated = true;
            isStyleChanged = true;
        }

        return isStyleChanged;
    }

    /**
     * Applies a numeric font weight. 21 removes bold while keeping italic: BOLD_ITALIC becomes
     * ITALIC, BOLD becomes NORMAL, and other styles stay. 22 adds bold: ITALIC becomes
     * BOLD_ITALIC, and any other style becomes BOLD. Other codes return false without changes.
     */
    public static boolean applyFontWeight(int weight, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "applyFontWeight is called  ");
        boolean isWeightChanged = false;

        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, " konySkin is null ");
            return false;
        }

        if (weight == 21) {
            if (konySkin.getFontStyle() == Typeface.BOLD_ITALIC) {
                konySkin.setFontStyle(Typeface.ITALIC);
            } else if (konySkin.getFontStyle() == Typeface.BOLD) {
                konySkin.setFontStyle(Typeface.NORMAL);
            }
            ThemeManager.skinUpdated = true;
            isWeightChanged = true;
        } else if (weight == 22) {
            if (konySkin.getFontStyle() == Typeface.ITALIC) {
               konySkin.setFontStyle(Typeface.BOLD_ITALIC);
            } else {
                konySkin.setFontStyle(Typeface.BOLD);
            }
            ThemeManager.skinUpdated = true;
            isWeightChanged = true;
        }
        return isWeightChanged;
    }

    /**
     * A null value returns false without logging. Otherwise the string goes through parseColor, so
     * "$" names work; an unparseable colour returns false and the old font colour is kept.
     */
    public static boolean applyFontColor(String value, DrawableStyle konySkin) {

        KonyApplication.getLogger().log(0, TAG, "applyFontColor is called  ");
        if (value == null) return false;
        if (konySkin == null) {
            KonyApplication.getLogger().log(0, TAG, " konySkin is null ");
            return false;
        }

        int color = parseColor(value);
        if (color == INVALID_COLOR) {
            KonyApplication.getLogger().log(2, TAG, "fontColor is invalid");
            return false;
        }
        konySkin.setFontColor(color);
        ThemeManager.skinUpdated = true;
        return true;
    }

    /**
     * Takes the family name as already resolved and makes no check here that the name exists. A
     * non-null name with a non-null skin always marks the skin updated and returns true.
     */
    private static boolean applyFontFamily(String fontFamily, DrawableStyle konySkin) {
        KonyApplication.getLogger().log(0, TAG, "applyFontFamily is called  ");
        if (fontFamily == null) return false;
        if (konySkin == null) return false;
        SkinHelper.applyFontFamily(fontFamily, konySkin);
        ThemeManager.skinUpdated = true;
        return true;
    }

    /**
     * Looks up a colour entry in the theme JSON by type and name. A leading "$" on the type is
     * dropped first, so "$primary" and "primary" find the same entry. A null type returns null,
     * and any exception is logged and also gives null.
     */
    public static JSONObject getColorObject(String colorType, String colorName) {
        JSONObject color = null;
        try {
            if (colorType != null) {
                if (colorType.startsWith("$")) {
                    colorType = colorType.substring(1);
                }
                color = ThemeManager.getThemeJson(colorType, colorName);
            }
        } catch (Exception exception) {
            KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + exception.toString());
        }
        return color;
    }

    /**
     * parseColor's answer for null input, an unresolvable "$" reference or a parse failure: a
     * fully transparent colour (only "000001ff" parses to it), so that every colour a skin shows,
     * opaque white (-1) among them, is told apart from an error.
     */
    public static final int INVALID_COLOR = 0x00000001;

    /**
     * Turns a colour string into an int through SkinHelper.parseColorValue. A "$name" string is
     * first replaced by ThemeManager.getColorValue("name"); the substring drops only the first
     * character. Null input, a name the theme doesn't resolve, or any exception during lookup or
     * parsing gives INVALID_COLOR.
     */
    public static int parseColor(String color) {
        int colorVal = INVALID_COLOR;
        try {
            if (color != null) {
                if (color.startsWith("$")) {
                    color = ThemeManager.getColorValue(color.substring(1, color.length()));
                }
                // An unknown theme name ends here rather than reaching the parser.
                if (color == null) return colorVal;
                colorVal = SkinHelper.parseColorValue(color);
            }
        } catch (Exception exception) {
            KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + exception.toString());
        }

        return colorVal;
    }

    /**
     * Replaces a "$name" string with the theme's colour string for "name", and returns other
     * strings, and null, unchanged. An unknown name returns null, which the callers' null checks
     * treat as no colour. If the lookup throws, the original "$" string comes back unchanged.
     */
    private static String resolveColorReference(String color) {
        try {
            if (color != null) {
                if (color.startsWith("$")) {
                    color = ThemeManager.getColorValue(color.substring(1, color.length()));
                }
            }
        } catch (Exception exception) {
            KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + exception.toString());
        }

        return color;
    }

    // Values starting with "$" refer to theme constants
    public static Object resolveConstantValue(String color) {
        try {
            if (color != null) {
                if (color.startsWith("$")) {
                    return ThemeManager.getColorConstant(color.substring(1, color.length()));
                }
            }
        } catch (Exception exception) {
            KonyApplication.getLogger().log(2, "TAG", "getColor:Exception" + exception.toString());
        }
        // Strings without "$" also end here, so, unlike resolveColorReference, a literal value
        // gives null rather than itself. A resolved result may be a JSONObject or a LuaTable, and
        // the callers above handle both.
        return null;
    }
    /**
     * Resolves a font style constant: "$name" goes to ThemeManager.getFontStyleValue("name"), any
     * other string is returned as is, and null stays null.
     */
    private static String resolveStringConstant(String value) {
        String fontFamilyValue=null;
        if(value!= null) {
            if (value.startsWith("$")) {
                fontFamilyValue = ThemeManager.getFontStyleValue(value.substring(1));
            } else {
                fontFamilyValue = value;
            }
        }
        return fontFamilyValue;
    }

    /**
     * Turns a font style given as text or as a number into a code for applyFontStyle. Strings,
     * after "$" resolution, map italic to 19, underline to 20 and none to 18; any other word
     * leaves -1, and nothing is applied. A non-string is converted to a number, and its truncated
     * value is passed on as the code, so 19.0 behaves like "italic". Returns whether
     * applyFontStyle reported a change.
     */
    public static boolean applyFontStyleValue(Object textValue, DrawableStyle konySkin){
        String fontStyle=null;
        Integer  fontStyleType = -1;
        boolean isFontStyleChanged = false;
        if(textValue instanceof String){
            fontStyle = resolveStringConstant((String) textValue);
            if(fontStyle!= null){
                // Interned so that the == comparisons match the interned literals.
                String fontValue =fontStyle.intern();
                if(fontValue == "italic"){
                    fontStyleType = 19;
                } else if(fontValue == "underline"){
                    fontStyleType = 20;
                } else if(fontValue == "none"){
                    fontStyleType = 18;
                }
            }
        } else {
            Object intTextValue= CommonUtil.convertToType(textValue, 1);
            if(intTextValue!= null){
                fontStyleType = ((Double)intTextValue).intValue();
            }
        }
        if(fontStyleType != -1) {
            isFontStyleChanged = applyFontStyle(fontStyleType, konySkin);
        }
        return isFontStyleChanged;
    }

    /**
     * A "$name" family is replaced by the theme's value for "name", which may be null; other
     * names, and null, pass through unchanged.
     */
    private static String resolveFontFamilyConstant(String fontFamily) {

        if (fontFamily == null) {
            return null;
        }

        if (fontFamily.startsWith("$")) {
            fontFamily = ThemeManager.getFontFamilyValue(fontFamily.substring(1));
            return fontFamily;
        }
        return fontFamily;
    }

    public static boolean applyFontFamilyValue(String fontFamilyConstant,DrawableStyle konySkin){
        String fontFamilyValue =null;
        boolean isFontFamilyChanged = false;

        // The instanceof test on a String parameter acts only as a null check. A "$" name that the
        // theme doesn't know resolves to null, and nothing is applied.
        if(fontFamilyConstant instanceof String) {
            fontFamilyValue = resolveFontFamilyConstant((String)fontFamilyConstant);
            if(fontFamilyValue!= null)
            isFontFamilyChanged = applyFontFamily(fontFamilyValue, konySkin);
        }
        return isFontFamilyChanged;
    }
}
