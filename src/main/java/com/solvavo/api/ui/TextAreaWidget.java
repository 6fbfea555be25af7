/*
 * Adapts a property table from the script VM into a native multi-line text box and keeps the two
 * in step. The constructors copy selected keys from the main, layout and platform tables into the
 * widget's own inherited table, and that table is the only state while no view exists. getWidget
 * builds the view lazily from the table and switches the widget to the RESTORE state. From then
 * on, setTable records each change and passes it on, and updateWidgetProperty applies one key to
 * the live view. cleanup writes the typed text back, releases the view and returns to the BACKUP
 * state. Sensitive text is held as RawBytes instead of a String, and those buffers are cleared
 * when they are replaced and during cleanup.
 */
package com.solvavo.api.ui;

import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import app.media.SegUIDataChangeHolder;
import app.media.SegUIDataChangeListener;
import app.media.UuidCache;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * Every public property goes into the inherited table first, so values set before the view exists,
 * or after cleanup, are replayed by the next getWidget call. Most methods that touch the view
 * check for the RESTORE state first, because the view is null in BACKUP.
 */
public final class TextAreaWidget extends LuaWidget {

    /**
     * Null until getWidget runs in the BACKUP state, and set back to null by cleanup; any new code
     * that uses it must keep the RESTORE-state guard.
     */
    TextBoxView textArea = null;
    /**
     * Script callback held outside the table; it is filled from the table in getWidget or from
     * updateWidgetProperty, and only when the value is neither null nor nil.
     */
    Object onDoneHandler = null;
    Object onBeginEditingHandler = null;
    Object onEndEditingHandler = null;
    Object onTextChangeHandler;
    /**
     * Set only by the three-table constructor (from isSensitiveText) and by the copy constructor.
     * It decides whether String text is turned into RawBytes in setTable, whether RawBytes text
     * goes to setSecureText, and whether cleanup wipes the text instead of saving it.
     */
    boolean isSecure = false;
    /**
     * Keys are compared with == after intern(), which works only because these fields hold string
     * literals, and literals are already interned; assigning a computed string here would break
     * every comparison.
     */
    public static String textKey = "text";
    private static String maxTextLengthKey = "maxTextLength";
    public static String textInputModeKey = "textInputMode";
    private static String placeholderKey = "placeholder";
    public static String keyBoardStyleKey = "keyBoardStyle";
    public static String secureTextEntryKey = "secureTextEntry";
    public static String autoCapitalizeKey = "autoCapitalize";
    private static String onDoneKey = "onDone";
    private static String onTextChangeKey = "onTextChange";
    public static String numberOfVisibleLinesKey = "numberOfVisibleLines";
    private static String contentAlignmentKey = "contentAlignment";
    private static String setImportantForAutofillKey = "setImportantForAutofill";
    private static String autoResizeKey = "autoResize";
    private static String placeholderSkinKey = "placeholderSkin";
    private static String onBeginEditingKey = "onBeginEditing";
    private static String onEndEditingKey = "onEndEditing";
    private static String autoSuggestionsKey = "autoSuggestions";
    private static String restrictCharactersSetKey = "restrictCharactersSet";
    private static String isSensitiveTextKey = "isSensitiveText";
    private static String textContentTypeKey = "textContentType";
    private static String textCopyableKey = "textCopyable";
    private static String onKeyboardWillAppearKey = "onKeyboardWillAppear";
    private static String onKeyboardDidAppearKey = "onKeyboardDidAppear";
    private static String onKeyboardWillHideKey = "onKeyboardWillHide";
    private static String onKeyboardDidHideKey = "onKeyboardDidHide";
    private static String onBackKeyPressKey = "onBackKeyPress";

    //temp variable to store bytes
    RawBytes textBytes,savedBytes,segTextBytes;
    /**
     * Whenever any of these five is non-null, textArea.editListener is set to keyboardListener;
     * the same five-way check appears in getWidget and twice in updateWidgetProperty and must
     * change in all of those places together.
     */
    Object onKeyboardDidHideHandler, onKeyboardWillHideHandler, onKeyboardDidAppearHandler, onKeyboardWillAppearHandler, onBackKeyPressHandler;
    /**
     * Kept from the three-table constructor; the one-table constructor leaves all three null.
     */
    private LuaTable mainTable;
    private LuaTable layoutTable;
    private LuaTable platformTable;

    /**
     * Takes the attribute list from WidgetFactory and copies no keys itself, unlike the
     * three-table constructor.
     */
    public TextAreaWidget(LuaTable table) {
        super(table, WidgetFactory.getTextAreaAttributes());
    }


    public TextAreaWidget(LuaTable mainTable, LuaTable layoutTable, LuaTable platformTable) {
        // The initial capacity is the sum of the three map sizes, with a null table counting as
        // zero; for example, maps of 10, 3 and no platform table give 13.
        super(0, ((mainTable != null ? mainTable.map.size() : 0) + (layoutTable != null ? layoutTable.map.size() : 0) + (platformTable != null ? platformTable.map.size() : 0)), 1.0f, true);
        this.mainTable = mainTable;
        this.layoutTable = layoutTable;
        this.platformTable = platformTable;

        // Reused for each lookup. LuaNil.nil marks an absent key, and absent keys are skipped, so
        // the widget table does not contain them at all.
        Object obj = null;

        // Platform-only keys such as the placeholder skin, the editing callbacks and the keyboard
        // callbacks come only from this table.
        if(platformTable != null) {
            obj = platformTable.getTable(placeholderSkinKey);
            if (obj != LuaNil.nil)
                super.setTable(placeholderSkinKey, obj);
            obj = platformTable.getTable(onBeginEditingKey);
            if (obj != LuaNil.nil)
                super.setTable(onBeginEditingKey, obj);
            obj = platformTable.getTable(onEndEditingKey);
            if (obj != LuaNil.nil)
                super.setTable(onEndEditingKey, obj);
            obj = platformTable.getTable(autoSuggestionsKey);
            if (obj != LuaNil.nil)
                super.setTable(autoSuggestionsKey, obj);
            obj = platformTable.getTable(onKeyboardDidHideKey);
            if (obj != LuaNil.nil)
                super.setTable(onKeyboardDidHideKey, obj);
            obj = platformTable.getTable(onKeyboardWillHideKey);
            if (obj != LuaNil.nil)
                super.setTable(onKeyboardWillHideKey, obj);
            obj = platformTable.getTable(onKeyboardDidAppearKey);
            if (obj != LuaNil.nil)
                super.setTable(onKeyboardDidAppearKey, obj);
            obj = platformTable.getTable(onKeyboardWillAppearKey);
            if (obj != LuaNil.nil)
                super.setTable(onKeyboardWillAppearKey, obj);
            obj = platformTable.getTable(onBackKeyPressKey);
            if (obj != LuaNil.nil)
                super.setTable(onBackKeyPressKey, obj);
            obj = platformTable.getTable(textContentTypeKey);
            if (obj != LuaNil.nil)
                super.setTable(textContentTypeKey, obj);
            obj = platformTable.getTable(textCopyableKey);
            if (obj != LuaNil.nil)
                super.setTable(textCopyableKey, obj);
        }else{
            // Reassigns the parameter only, so super.init and the platform-specific entry below
            // get an empty table while the mainTable field of the same name, this.platformTable,
            // stays null.
            platformTable = new LuaTable(0 , 0);
        }

        // Copied even when it is nil, and before init. mainTable is dereferenced here without a
        // null check, so it must not be null, even though the capacity sum above allows for null.
        super.setTable(LuaWidget.ATTR_WIDGET_ID, mainTable.getTable(LuaWidget.ATTR_WIDGET_ID));
        super.init(mainTable, layoutTable, platformTable);

        obj = mainTable.getTable(ATTR_WIDGET_SKIN);
        if (obj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_SKIN, obj);
        }

        obj = mainTable.getTable(ATTR_WIDGET_FOCUS_SKIN);
        if (obj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_FOCUS_SKIN, obj);
        }

        obj = mainTable.getTable(textKey);
        if (obj != LuaNil.nil) {
            super.setTable(textKey, obj);
        }

        obj = mainTable.getTable(maxTextLengthKey);
        if (obj != LuaNil.nil) {
            super.setTable(maxTextLengthKey, obj);
        }

        // A missing input mode defaults to "A", which applyInputMode turns into setInputMode(2).
        obj = mainTable.getTable(textInputModeKey);
        if (obj != LuaNil.nil) {
            super.setTable(textInputModeKey, obj);
        }else{
            super.setTable(textInputModeKey, "A");
        }

        obj = mainTable.getTable(keyBoardStyleKey);
        if (obj != LuaNil.nil) {
            super.setTable(keyBoardStyleKey, obj);
        }

        // Visibility defaults to TRUE, so the later Boolean casts in getWidget and createClone
        // always find a value.
        obj = mainTable.getTable(ATTR_WIDGET_ISVISIBLE);
        if (obj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, obj);
        }else{
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }

        obj = mainTable.getTable(secureTextEntryKey);
        if(obj != LuaNil.nil)
            super.setTable(secureTextEntryKey, obj);

        obj = mainTable.getTable(onDoneKey);
        if(obj != LuaNil.nil)
            super.setTable(onDoneKey, obj);

        obj = mainTable.getTable(onTextChangeKey);
        if(obj != LuaNil.nil)
            super.setTable(onTextChangeKey, obj);

        obj = mainTable.getTable(numberOfVisibleLinesKey);
        if(obj != LuaNil.nil){
            super.setTable(numberOfVisibleLinesKey, obj);
        }

        obj = mainTable.getTable(autoResizeKey);
        if(obj != LuaNil.nil){
            super.setTable(autoResizeKey, obj);
        }

        obj = mainTable.getTable(autoCapitalizeKey);
        if(obj != LuaNil.nil){
            super.setTable(autoCapitalizeKey, obj);
        }

        obj = mainTable.getTable(placeholderKey);
        if(obj != LuaNil.nil){
            super.setTable(placeholderKey, obj);
        }

        obj = mainTable.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
        if(obj != LuaNil.nil){
            super.setTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG, obj);
        }

        obj = mainTable.getTable("shadowDepth");
        if (obj != LuaNil.nil) {
            super.setTable("shadowDepth", obj);
        }

        obj = mainTable.getTable("shadowType");
        if (obj != LuaNil.nil) {
            super.setTable("shadowType", obj);
        }
        obj = mainTable.getTable(restrictCharactersSetKey);
        if(obj != LuaNil.nil){
            super.setTable(restrictCharactersSetKey,obj);
        }
        obj = mainTable.getTable(ATTR_WIDGET_ENABLE);

        if (obj != LuaNil.nil)
            super.setTable(ATTR_WIDGET_ENABLE, obj);

        // Must run after the plain text was stored above, because it overwrites that entry with a
        // RawBytes copy when the widget is sensitive.
        obj= mainTable.getTable(isSensitiveTextKey);
        if(obj != LuaNil.nil){
            super.setTable(isSensitiveTextKey,obj);
            // A null conversion result leaves isSecure false, so a flag that cannot be converted
            // is treated as not sensitive.
            Object returnObj = CommonUtil.convertToType(obj, 0);
            if(returnObj != null){
                isSecure = (Boolean) returnObj;
            }
            obj = mainTable.getTable(textKey);
            // Only String text is wrapped. textBytes keeps this buffer so that later secure
            // setTable calls refill it instead of allocating a new one.
            if(isSecure && obj instanceof String){

                char[] charBuffer=((String)obj).toCharArray();
                textBytes = new RawBytes(charBuffer,1007,0);
                super.setTable(textKey, textBytes);
            }

        }

        obj = mainTable.getTable(setImportantForAutofillKey);
        if(obj != LuaNil.nil){
            super.setTable(setImportantForAutofillKey,obj);
        }


        // Layout keys are read only when a layout table was passed; nothing is defaulted from it.
        if (layoutTable != null) {
            obj = layoutTable.getTable(ATTR_WIDGET_ALIGNMENT);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_ALIGNMENT, obj);
            }

            obj = layoutTable.getTable(contentAlignmentKey);
            if (obj != LuaNil.nil) {
                super.setTable(contentAlignmentKey, obj);
            }

            obj = layoutTable.getTable(ATTR_WIDGET_PADDING);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING, obj);
            }

            obj = layoutTable.getTable(ATTR_WIDGET_MARGIN);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN, obj);
            }

            obj = layoutTable.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, obj);
            }

            obj = layoutTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, obj);
            }

            obj = layoutTable.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, obj);
            }

            obj = layoutTable.getTable(ATTR_WIDGET_HEXPAND);
            if (obj != LuaNil.nil) {
                super.setTable(ATTR_WIDGET_HEXPAND, obj);
            }
        }

        // This is non-null on every path, because the else branch above replaced a null table with
        // an empty one.
        if(platformTable != null) {
            super.setTable(ATTR_WIDGET_PLATFORMSPECIFIC, platformTable);
        }
    }

    /**
     * Vector and Hashtable copy constructors copy only the references, so stored values such as a
     * RawBytes text are shared with the source. Handlers, the view and listeners are not copied
     * here; createClone also calls copyProperties.
     */
    private TextAreaWidget(TextAreaWidget textArea) {
        super();
        this.list = new Vector<>(textArea.list);
        this.map = new Hashtable<>(textArea.map);
        this.retainContentAlignment = textArea.retainContentAlignment;
        this.isSecure = textArea.isSecure;
    }

    /**
     * Any key that is not a String throws ClassCastException here, and intern() makes the ==
     * checks below valid.
     */
    @Override
    public Object getTable(Object key) {
        key = ((String) key).intern();
        if (key == textKey) {
            //Need to send VM readable object for rawbytes
            Object value = super.getTable(key);
            // Non-text keys, and text stored as a String, are returned unchanged.
            Object text = value;
            if (value instanceof RawBytes) {
                // The VM receives a RawBytes object built from copy() rather than from the stored
                // buffer, which setTable and cleanup may clear later.
                text = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{((RawBytes) value).copy().getContent()});
            }

            return text;
        } else {
            return super.getTable(key);
        }
    }

    /**
     * A nil placeholder skin gives a null style, so applyTextWithSkin falls back to the widget
     * skin's font size and color.
     */
    private void applyPlaceholder(Object text) {
        Object obj = super.getTable(placeholderSkinKey);
        DrawableStyle skin = null;
        if (obj != LuaNil.nil) {
            skin = ThemeManager.resolveThemeStyle(obj);
        }
        applyTextWithSkin(text, skin);
    }

    /**
     * The font size and color come from eSkinData when it is given, otherwise from the widget
     * skin, or from a new default DrawableStyle when the widget has no skin.
     */
    private void applyTextWithSkin(Object text, DrawableStyle eSkinData) {

        DrawableStyle skin = getSkin();
        if (skin == null) {
            skin = new DrawableStyle();
        }
        float fontSize = skin.getFontSize();
        int textColor = skin.getFontColor();

        if (eSkinData != null) {
            textArea.setHintStyle(eSkinData);
            fontSize = eSkinData.getFontSize();
            textColor = eSkinData.getFontColor();
        } else {
            textArea.setHintStyle((DrawableStyle)null);
        }

        textArea.setHintTextColor(textColor);
        // Below this platform version the hint is set without a font size, so the size chosen
        // above takes effect only on the other branch.
        if (KonyMain.platformVersion < 8200) {
            textArea.setHintText(text.toString());
        } else {
            textArea.setHint(text.toString(), fontSize);
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        key = ((String) key).intern();
        // Incoming RawBytes is copied, so the caller keeps its own object. The previously stored
        // RawBytes is cleared before it is overwritten, which wipes it even when it is the
        // textBytes buffer.
        if (key == textKey) {
            if (value instanceof RawBytes) {
                value = ((RawBytes)value).copy();
                    Object obj = super.getTable(textKey);
                    if (obj instanceof RawBytes) {
                        ((RawBytes)obj).clear();
                    }

            }else if(isSecure && value instanceof String){

                // Secure String text is written into the reused textBytes buffer when it exists;
                // the RawBytes object, not the String, is what gets stored.
                char[] charBuffer=((String)value).toCharArray();
                if(textBytes!= null)
                    TextBoxWidget.fillBytes(textBytes, charBuffer);
                else{
                    textBytes = new RawBytes(charBuffer,1007,0);
                }
                value = textBytes;
            }
        } else if (key == onKeyboardDidHideKey) {
            // The keyboard callbacks are mirrored into fields at once, so the five-way check sees
            // them even while the view is not live.
            onKeyboardDidHideHandler = value;
        } else if (key == onKeyboardWillHideKey) {
            onKeyboardWillHideHandler = value;
        } else if (key == onKeyboardDidAppearKey) {
            onKeyboardDidAppearHandler = value;
        } else if (key == onKeyboardWillAppearKey) {
            onKeyboardWillAppearHandler = value;
        } else if (key == onBackKeyPressKey) {
            onBackKeyPressHandler = value;
        }

        // The value is always stored; it is passed on to the view only in the RESTORE state, so in
        // BACKUP it waits for getWidget.
        super.setTable(key, value);

        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        // In BACKUP textArea may be null, and getWidget applies the stored values later anyway.
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        key = ((String) key).intern();

        // This is a separate if rather than part of the chain, so unless this key equals one of
        // the keys below, it also reaches the final else and super.updateWidgetProperty.
        if (key == ATTR_WIDGET_ISVISIBLE) {
            if (value != null && value != LuaNil.nil) {
                boolean isVisible = false;
                isVisible = ((Boolean) value).booleanValue();
                textArea.setViewVisibility(toVisibility(isVisible));
            }
        }
        if (key == textKey) {
            // The watcher and edit listener are detached while the text is replaced and reattached
            // afterwards.
            textArea.removeTextWatcher(textWatcher);
            textArea.editListener = null;

            if (value instanceof RawBytes) {
                // Secure RawBytes goes straight to setSecureText and returns early, so no String
                // copy of the text is made on this path.
                if (isSecure) {
                    CharSequence originalParam =  TextBoxWidget.toCharSequence((RawBytes) value);
                    textArea.setSecureText(originalParam);
                    textArea.addTextWatcher(textWatcher);
                    if (onKeyboardWillAppearHandler != null || onKeyboardDidAppearHandler != null || onKeyboardWillHideHandler != null || onKeyboardDidHideHandler != null || onBackKeyPressHandler != null) {
                        textArea.editListener = keyboardListener;
                    }
                    return;
                }
                value = TextBoxWidget.toText((RawBytes)value);
            }

            // A null or nil text clears the field by setting an empty string.
            if (value == LuaNil.nil || value == null) {
                value = "";
            }

            if (value instanceof String) {
                textArea.setTextWithStyle((String) value);
            } else {
                textArea.setTextWithStyle(value.toString());
            }

            textArea.addTextWatcher(textWatcher);
            if (onKeyboardWillAppearHandler != null || onKeyboardDidAppearHandler != null || onKeyboardWillHideHandler != null || onKeyboardDidHideHandler != null || onBackKeyPressHandler != null) {
                textArea.editListener = keyboardListener;
            }

        } else if (key == maxTextLengthKey) {
            // Numbers from the VM arrive as Double and are cut to int; for example, 50.0 becomes a
            // limit of 50.
            textArea.setMaxLength(((Double) value).intValue());
        } else if (key == ATTR_WIDGET_SKIN) {
            // Nil clears the unfocused style. A skin that cannot be resolved leaves the current
            // style unchanged.
            if (value == null || value == LuaNil.nil) {
                applySkin((DrawableStyle) null);
            } else {
                DrawableStyle eSkinData = null;
                eSkinData = ThemeManager.resolveThemeStyle(value);
                if (eSkinData != null) {
                    applySkin(eSkinData);
                }
            }
        } else if (key == ATTR_WIDGET_FOCUS_SKIN) {
            if (value == null || value == LuaNil.nil) {
                applyFocusSkin((DrawableStyle) null);
            } else {
                DrawableStyle eSkinData = null;
                eSkinData = ThemeManager.resolveThemeStyle(value);
                if (eSkinData != null) {
                    applyFocusSkin(eSkinData);
                }
            }
        } else if (key == placeholderKey) {
            if (value != null && value != LuaNil.nil) {
                applyPlaceholder(value);
            }
        } else if (key == placeholderSkinKey) {

            // The stored placeholder text is reapplied with the new skin, so a skin change also
            // refreshes the hint's color and size; a missing placeholder gives an empty hint.
            Object text = super.getTable(placeholderKey);

            if (text == LuaNil.nil) {
                text = "";
            }
            DrawableStyle eSkinData = null;

            if (value != null && value != LuaNil.nil) {
                eSkinData = ThemeManager.resolveThemeStyle(value);
            }

            textArea.setHintStyle(eSkinData);
            applyTextWithSkin(text, eSkinData);
        } else if (key == textInputModeKey) {
            if (value != null && value != LuaNil.nil)
                applyInputMode(value);
        } else if (key == ATTR_WIDGET_ALIGNMENT) {
            if (value != null && value != LuaNil.nil) {
                applyAlignment(value);
            }
        } else if (key == ATTR_WIDGET_CONTAINER_WEIGHT) {
            if (value != null && value != LuaNil.nil) {
                // The weight is applied only once setWeight has been called at least once, which
                // is what sets weightSet.
                if (weightSet) {
                    setWeight();
                    textArea.applyLayoutParams();
                }
            }
        }else if (key == keyBoardStyleKey) {
            if (value != null && value != LuaNil.nil) {
                int val2 = ((Double) value).intValue();
                textArea.setKeyMode(val2);
            }
        }else if (key == autoCapitalizeKey) {
            if (value != null && value != LuaNil.nil) {
                int val2 = ((Double) value).intValue();
                textArea.setStyleFlags(val2);
            }
        }else if (key == onDoneKey) {
            if (value != null && value != LuaNil.nil) {
                onDoneHandler = value;
                // This replaces any focus listener, including editFocusListener, so onDone takes
                // priority over the begin and end editing callbacks.
                textArea.setOnFocusChangeListener(doneFocusListener);
            }
        }else if (key == onBeginEditingKey && value != LuaNil.nil) {
            if (value != null && value != LuaNil.nil) {
                onBeginEditingHandler = value;
                // editFocusListener is installed only when no listener exists, so it never
                // displaces doneFocusListener.
                if(textArea.getOnFocusChangeListener() == null)
                    textArea.setOnFocusChangeListener(editFocusListener);
            }
        } else if (key == onEndEditingKey && value != LuaNil.nil) {
            if (value != null && value != LuaNil.nil) {
                onEndEditingHandler = value;
                if(textArea.getOnFocusChangeListener() == null)
                    textArea.setOnFocusChangeListener(editFocusListener);
            }
        } else if (key == onTextChangeKey) {
            if (value != null && value != LuaNil.nil) {
                onTextChangeHandler = value;
            }
        } else if (key == ATTR_WIDGET_MARGIN && value != LuaNil.nil) {
            // Margins and paddings are converted to pixels relative to parentWidget on every
            // change.
            textArea.setMargins(convertMarginsToPixels(value, parentWidget));
            textArea.applyLayoutParams();
        } else if (key == ATTR_WIDGET_PADDING && value != LuaNil.nil) {
            textArea.setPaddings(convertPaddingToPixels(value, parentWidget));
            // In a flex parent with a layout already pending, resetFocus is called instead of
            // applying layout params again.
            if(isParentTypeFlex() && nativeWidget.isLayoutRequested()) {
                textArea.resetFocus();
            }else{
                textArea.applyLayoutParams();
            }
        } else if (key == contentAlignmentKey && value != LuaNil.nil) {
            // Values 1 to 9 form a 3x3 grid: 1 to 3 are top, 4 to 6 centered vertically and 7 to 9
            // bottom, each going left, center and right; for example, 6 gives
            // CENTER_VERTICAL|RIGHT. Any other value centers both ways. Unlike getWidget, this
            // branch does not pass the value through swapContentAlignmentForRTL.
            int val2 = ((Double) value).intValue(); //we will get one of the constant from platform
            switch (val2) {
                case 1:
                    textArea.setEditGravity(Gravity.TOP | Gravity.LEFT);
                    break;
                case 2:
                    textArea.setEditGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case 3:
                    textArea.setEditGravity(Gravity.TOP | Gravity.RIGHT);
                    break;
                case 4:
                    textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case 5:
                    textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    break;
                case 6:
                    textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                case 7:
                    textArea.setEditGravity(Gravity.BOTTOM | Gravity.LEFT);
                    break;
                case 8:
                    textArea.setEditGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    break;
                case 9:
                    textArea.setEditGravity(Gravity.BOTTOM | Gravity.RIGHT);
                    break;
                default:
                    textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            }
        } else if (key == ATTR_WIDGET_ACCESSIBILITY_CONFIG) {
            // The label is built from the config table together with the current view text. Nil or
            // null clears it, and any other non-table value is ignored.
            if (value != null && value instanceof LuaTable) {
                String a11yLabel = buildAccessibilityLabel((LuaTable) value,
                                                      textArea.getText());
                textArea.setDescription(a11yLabel);
            } else if (value == null || value == LuaNil.nil) {
                textArea.setDescription("");
            }
        } else if(key == autoSuggestionsKey && value != LuaNil.nil) {
            boolean autoSuggestions = ((Boolean)value).booleanValue();
            textArea.setPasswordVisible(autoSuggestions);
        } else if(key == restrictCharactersSetKey){
            // A nil or empty value removes the restriction by passing null.
            if(value != null && value != LuaNil.nil && value != ""){
                textArea.setAllowedChars((String)value);
            }else{
                textArea.setAllowedChars(null);
            }
        } else if(key == textContentTypeKey){
            applyContentType(value);

        } else if(key == setImportantForAutofillKey) {
            applyAutofillImportance(value);

        } else if (key == onKeyboardDidHideKey || key == onKeyboardWillHideKey || key == onKeyboardDidAppearKey || key == onKeyboardWillAppearKey || key == onBackKeyPressKey) {
            // The stored value was already copied into a field by setTable, and nil is stored as
            // LuaNil.nil, which is non-null, so this branch can set the listener but never clears
            // it.
            if (onKeyboardWillAppearHandler != null || onKeyboardDidAppearHandler != null || onKeyboardWillHideHandler != null || onKeyboardDidHideHandler != null || onBackKeyPressHandler != null) {
                textArea.editListener = keyboardListener;
            }
        } else if(key == autoResizeKey){
            // The conversion falls back to FALSE, so a nil or unconvertible value turns
            // auto-resize off.
            Object firstNonNullObject = CommonUtil.convertToType(value, 0, Boolean.FALSE);
            boolean autoResize = ((Boolean)firstNonNullObject).booleanValue();
            textArea.setTextWatching(autoResize);
        } else if (key == numberOfVisibleLinesKey) {
            // The conversion falls back to 4.0, so an unconvertible value gives four minimum
            // lines.
            Object firstNonNullObject = CommonUtil.convertToType(value, 1, 4.0);
            int visibleLines = ((Double) firstNonNullObject).intValue();
            textArea.setMinimumLines(visibleLines);
        } else if(key == textCopyableKey){
            // The conversion falls back to TRUE, so text stays selectable unless this is
            // explicitly false.
            Object firstNonNullObject = CommonUtil.convertToType(value, 0, Boolean.TRUE);
            boolean enabled = ((Boolean)firstNonNullObject).booleanValue();
            textArea.setSelectable(enabled);
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    /**
     * Maps script values to the view's importance codes: 0→0, 1→2, 2→8, 3→1, 4→4. Any other value,
     * or one that cannot be converted, gives 0; for example, 2 gives 8.
     */
    private void applyAutofillImportance(Object importance){
        int autofillImportance = 0;
        Object firstNonNullObject = CommonUtil.convertToType(importance, 1);
        if(firstNonNullObject != null) {
            switch (((Double) firstNonNullObject).intValue()){
                case 0:
                    autofillImportance = 0;
                    break;
                case 1:
                    autofillImportance = 2;
                    break;
                case 2:
                    autofillImportance = 8;
                    break;
                case 3:
                    autofillImportance = 1;
                    break;
                case 4:
                    autofillImportance = 4;
                    break;
                default:
                    autofillImportance = 0;
            }
        }
        textArea.setAutofillImportance(autofillImportance);
    }

    /**
     * An unconvertible value falls back to -1. Only value 4, and only when the androidx hint class
     * is present, sets the SMS OTP autofill hint; every other case sets importance 2 and logs that
     * the property is disabled.
     */
    private void applyContentType(Object contentType){
        
        int textContentType = 0;
        Object firstNonNullObject = CommonUtil.convertToType(contentType, 1, -1.0);
        textContentType = ((Double)firstNonNullObject).intValue();

        if(isAutofillHintsAvailable() && (textContentType == 4)) {
            textArea.setAutofillHint("smsOTPCode");
        }else{
            textArea.setAutofillImportance(2);
            KonyApplication.getLogger().log(0, "LuaTextArea2", "textContentType is null or invalid, property is disabled");
        }
    }

    /**
     * Checks for the class by reflection on every call; a ClassNotFoundException just leaves the
     * result false.
     */
    private static boolean isAutofillHintsAvailable() {
        boolean isHintsAvailable = false;
        try {
            Class.forName("androidx.autofill.HintConstants");
            isHintsAvailable = true;
        } catch (ClassNotFoundException e) {
        }
        return isHintsAvailable;
    }


    @Override
    public View getWidget() {
        // The built view is cached, so repeated calls return the same object without reapplying
        // the table.
        if (widgetView != null) {
            return widgetView;
        }

        // The view is built only in BACKUP. After cleanup, this block rebuilds it from whatever
        // the table holds at that point.
        if (widgetState == KONY_WIDGET_BACKUP) {
            textArea = new TextBoxView(KonyMain.getActContext(), 0);
            nativeWidget = textArea;

            textArea.setMultiLine();
            DrawableStyle eSkin = getSkin();
            if (eSkin != null) {
                textArea.setUnfocusedStyle(eSkin);
            } else {
                textArea.setUnfocusedStyle((DrawableStyle) null);
            }

            // When focus-state overrides exist, they are applied to a clone of the focus skin so
            // the shared theme style stays unchanged. The clone is used if the overrides changed
            // it or a base skin existed.
            Object obj = super.getTable(ATTR_WIDGET_FOCUS_STATE_SKIN_PROPERTIES);
            if (obj instanceof LuaTable) {
                DrawableStyle style = ThemeManager.resolveThemeStyle(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
                DrawableStyle clonedStyle = getClonedSkin(style);

                boolean isSkinModified = ThemeManager.applySkinProperties(clonedStyle, (LuaTable) obj);
                if (isSkinModified || style != null) {
                    textArea.setFocusedStyle(clonedStyle);
                }
            } else {
                obj = super.getTable(ATTR_WIDGET_FOCUS_SKIN);
                if (obj != LuaNil.nil) {
                    eSkin = ThemeManager.resolveThemeStyle(obj);
                    if (eSkin != null) {
                        textArea.setFocusedStyle(eSkin);
                    }
                }
            }

            //Set selectable property before text
            obj = super.getTable(textCopyableKey);
            if(obj != LuaNil.nil){
                Object firstNonNullObject = CommonUtil.convertToType(obj, 0, Boolean.TRUE);
                boolean selectable = ((Boolean)firstNonNullObject).booleanValue();
                textArea.setSelectable(selectable);

            }

            //set text
            Object text = super.getTable(textKey);
            // Text stored as a String goes in directly. RawBytes goes to setSecureText only when
            // isSecure is set and is otherwise turned into plain text; any other type uses its
            // toString.
            if (text != LuaNil.nil) {
                if (text instanceof String) {
                    textArea.setTextWithStyle((String) text);
                } else if(text instanceof RawBytes) {
                    if(isSecure){
                        textArea.setSecureText(TextBoxWidget.toCharSequence((RawBytes) text));
                    }else{
                        textArea.setTextWithStyle(TextBoxWidget.toText((RawBytes) text));
                    }
                } else {
                    textArea.setTextWithStyle(text.toString());
                }
            }


            text = super.getTable(maxTextLengthKey);
            if (text != LuaNil.nil)
                textArea.setMaxLength(((Double) text).intValue());

            text = super.getTable(textInputModeKey);
            if (text != LuaNil.nil) {
                applyInputMode(text);

            }

            text = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if (text != LuaNil.nil) {
                boolean isVisible = false;
                isVisible = ((Boolean) text).booleanValue();
                textArea.setViewVisibility(toVisibility(isVisible));
            }

            text = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            int weight = 0;
            if (text != LuaNil.nil) {
                weight = ((Double) text).intValue();
            }
            // hExpand is considered only when the container weight is positive; for example, with
            // weight 0, hExpand true is ignored.
            if (weight > 0) {
                text = super.getTable(ATTR_WIDGET_HEXPAND);
                if (text != LuaNil.nil) {
                    boolean hexpand = ((Boolean) text);
                    if(hexpand) {
                        textArea.setFillWidth(true);
                    }
                }
            }

            // vExpand is applied regardless of weight.
            text = super.getTable(ATTR_WIDGET_VEXPAND);
            if (text != LuaNil.nil) {
                boolean vexpand = ((Boolean) text);
                if(vexpand){
                    textArea.setFillHeight(true);
                }
            }

            text = super.getTable(ATTR_WIDGET_ALIGNMENT);
            if (text != LuaNil.nil) {
                applyAlignment(text);
            }

            text = super.getTable(ATTR_WIDGET_MARGIN);
            if (text != LuaNil.nil)
                textArea.setMargins(convertMarginsToPixels(text,parentWidget));

            text = super.getTable(ATTR_WIDGET_PADDING);
            if (text != LuaNil.nil) {
                textArea.setPaddings(convertPaddingToPixels(text, parentWidget));
            }

            text = super.getTable(placeholderKey);
            if (text != LuaNil.nil) {
                applyPlaceholder(text);

            }

            text = super.getTable(onDoneKey);
            if(text != LuaNil.nil){
                onDoneHandler = text;
                textArea.setOnFocusChangeListener(doneFocusListener);

            }

            text = super.getTable(keyBoardStyleKey);
            if (text != LuaNil.nil) {
                int val1 = ((Double) text).intValue();
                textArea.setKeyMode(val1);

            }

            text = super.getTable(autoCapitalizeKey);
            if (text != LuaNil.nil) {
                int val2 = ((Double) text).intValue();
                textArea.setStyleFlags(val2);

            }

            text = super.getTable(autoSuggestionsKey);
            if(text != LuaNil.nil) {
                boolean autoSuggestions = ((Boolean)text).booleanValue();
                textArea.setPasswordVisible(autoSuggestions);
            }

            text = super.getTable(secureTextEntryKey);
            // This runs after textInputMode was applied, so a true secureTextEntry overrides it
            // with mode "P".
            if(text != LuaNil.nil && (Boolean)text){
               applyInputMode("P");
            }

            text = super.getTable(onTextChangeKey);
            if(text != LuaNil.nil){
                onTextChangeHandler = text;
            }

            text = super.getTable(numberOfVisibleLinesKey);
            if(text != LuaNil.nil){
                Object firstNonNullObject = CommonUtil.convertToType(text, 1, 4.0);
                int val2 = ((Double) firstNonNullObject).intValue();
                textArea.setMinimumLines(val2);
            }

            text = super.getTable(contentAlignmentKey);
            if (text != LuaNil.nil) {
                // The value is mirrored for right-to-left layouts before the same nine-case
                // mapping used in updateWidgetProperty.
                int val2 = (swapContentAlignmentForRTL(((Double) text).intValue())); //we will get one of the constant from platform

                switch (val2) {
                    case 1:
                        textArea.setEditGravity(Gravity.TOP | Gravity.LEFT);
                        break;
                    case 2:
                        textArea.setEditGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 3:
                        textArea.setEditGravity(Gravity.TOP | Gravity.RIGHT);
                        break;
                    case 4:
                        textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        break;
                    case 5:
                        textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 6:
                        textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        break;
                    case 7:
                        textArea.setEditGravity(Gravity.BOTTOM | Gravity.LEFT);
                        break;
                    case 8:
                        textArea.setEditGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 9:
                        textArea.setEditGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        break;
                    default:
                        textArea.setEditGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                }
            }

            //set edit focus change for onBegin and onEnd
            text = super.getTable(onBeginEditingKey);
            if(text != LuaNil.nil){
                onBeginEditingHandler = text;
            }
            text = super.getTable(onEndEditingKey);
            if(text != LuaNil.nil){
                onEndEditingHandler = text;
            }
            // Values here may be LuaNil.nil, so both null and nil are excluded before the edit
            // listener is attached; an onDone listener installed above is kept.
            if((onBeginEditingHandler != null && onBeginEditingHandler != LuaNil.nil) || (onEndEditingHandler != null && onEndEditingHandler != LuaNil.nil)){
                if(textArea.getOnFocusChangeListener() == null)
                    textArea.setOnFocusChangeListener(editFocusListener);
            }

            text = super.getTable(ATTR_WIDGET_ACCESSIBILITY_CONFIG);
            if (text != LuaNil.nil && text instanceof LuaTable) {
                String description = buildAccessibilityLabel((LuaTable) text, textArea.getText());
                textArea.setDescription(description);
            }

            text = super.getTable(restrictCharactersSetKey);
            if(text != LuaNil.nil){
                textArea.setAllowedChars((String)text);

            }

            text = super.getTable(textContentTypeKey);
            if(text != LuaNil.nil) {
                applyContentType(text);
            }

            text = super.getTable(setImportantForAutofillKey);
            if(text != LuaNil.nil) {
                applyAutofillImportance(text);
            }

            text = super.getTable(autoResizeKey);
            if(text != LuaNil.nil){
                Object firstNonNullObject = CommonUtil.convertToType(text, 0, Boolean.FALSE);
                boolean autoResize = ((Boolean)firstNonNullObject).booleanValue();
                textArea.setTextWatching(autoResize);
            }

            boolean handlerRegistered = KonyMain.textWatcherEnabled;
            // The watcher is attached only after the initial text has been set.
            textArea.addTextWatcher(textWatcher);

            // The state must switch before setEnabled and setWeight, because both do nothing to
            // the view unless the state is RESTORE.
            widgetState = KONY_WIDGET_RESTORE;
            text = super.getTable(ATTR_WIDGET_ENABLE);
            if (text != LuaNil.nil) {
                setEnabled(((Boolean) text).booleanValue());
            }

            if (weightSet) {
                setWeight();
            }

            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(textArea.getView());
            }


            text = super.getTable(onKeyboardDidHideKey);
            if (text != LuaNil.nil) {
                onKeyboardDidHideHandler = text;
            }
            text = super.getTable(onKeyboardWillHideKey);
            if (text != LuaNil.nil) {
                onKeyboardWillHideHandler = text;
            }
            text = super.getTable(onKeyboardDidAppearKey);
            if (text != LuaNil.nil) {
                onKeyboardDidAppearHandler = text;
            }
            text = super.getTable(onKeyboardWillAppearKey);
            if (text != LuaNil.nil) {
                onKeyboardWillAppearHandler = text;
            }
            text = super.getTable(onBackKeyPressKey);
            if (text != LuaNil.nil) {
                onBackKeyPressHandler = text;
            }
            if (onKeyboardWillAppearHandler != null || onKeyboardDidAppearHandler != null || onKeyboardWillHideHandler != null || onKeyboardDidHideHandler != null || onBackKeyPressHandler != null) {
                textArea.editListener = keyboardListener;
            }
        }

        // A flex parent gets the inner view from getView and a visibility check; other parents get
        // textArea itself after attachView.
        if(isParentTypeFlex()) {
            textArea.refresh();
            widgetView = textArea.getView();
            checkVisibility();
        } else{
            textArea.attachView();
            widgetView = textArea;
        }


        return widgetView;
    }


    @Override
    public String getType() {
        return "TextArea2";
    }


    @Override
    public void setFocus() {
        // The focus request is skipped in BACKUP, where textArea is null.
        if (widgetState == KONY_WIDGET_RESTORE) {
            textArea.dispatchWindowFocusChanged(true);
            textArea.requestFocusSafe();
        }
    }


    @Override
    public void setVisibility(boolean isVisible) {
        // Written through super.setTable, so onPropertyChanged is not triggered and the view is
        // changed only by the line below.
        super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        if (widgetState == KONY_WIDGET_RESTORE) {
            textArea.setViewVisibility(toVisibility(isVisible));
        }
    }


    @Override
    public int getWidth() {
        // Always reports 0, whatever the width of the view.
        return 0;
    }


    @Override
    public LuaWidget createClone() {
        TextAreaWidget widget = null;
        // Extended widgets are cloned through createExtendedWidgetClone; all others use the
        // private copy constructor followed by copyProperties.
        if(super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET) != LuaNil.nil && (Boolean)super.getTable(ATTR_WIDGET_IS_EXTENDED_WIDGET)) {
            widget = (TextAreaWidget) createExtendedWidgetClone(this);
            copyReferanceWidgetProperties(widget);
        }else {
            widget = new TextAreaWidget(this);
            widget.copyProperties(this);
        }
        widget.setSegUIWidgetType();
        // Visibility is reapplied explicitly; because the clone has no view yet, this only stores
        // the value.
        Object value = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (value != LuaNil.nil && value != null) {
            widget.setVisibility(((Boolean) value).booleanValue());
        }
        // The clone is mirrored for right-to-left only when this widget's layout has not already
        // been swapped, and padding values are swapped to match.
        if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()){
            widget.swapLeftAndRightProperties();
            value = widget.getTable(ATTR_WIDGET_PADDING);
            if (value != LuaNil.nil) {
                value = swapRTLPaddingValues(value);
                widget.setTable(ATTR_WIDGET_PADDING, value);
            }
        }
        return widget;
    }

    @Override
    public void setWidgetInSegUIDataChageListener(SegUIDataChangeListener listener, SegUIDataChangeHolder widgetDataHolder){
        segDataListener = listener;
        mSegUIWidgetDataChangeHolder = widgetDataHolder;
    }

    @Override
    public String toString() {
        // Uses the getTable override, so the id goes through the same key handling as any other
        // lookup.
        return "LuaTextArea2: " + getTable(LuaWidget.ATTR_WIDGET_ID);
    }

    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }


    @Override
    public void setWeight() {
        // weightSet is recorded even in BACKUP, so getWidget and later weight changes apply it.
        // The stored weight is a percentage; for example, 50.0 becomes 0.5.
        weightSet = true;
        if (widgetState == KONY_WIDGET_RESTORE) {
            Object obj = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
            if (obj != LuaNil.nil) {
                float weight = ((Double) obj).floatValue();
                if (weight > 0) {
                    textArea.setWeight(weight / 100);
                }
            }
        }

    }

    @Override
    public void cleanup() {
        // The superclass cleanup runs before the view is released here.
        super.cleanup();

        if(textArea != null){
            textArea.removeTextWatcher(textWatcher);
            // Secure text is wiped and replaced with nil rather than saved. Non-secure text typed
            // by the user is written back so the next getWidget shows it.
            if(isSecure){
                Object obj = super.getTable(textKey);
                if (obj instanceof RawBytes) {
                    ((RawBytes) obj).clear();
                }
                // super.setTable skips the override's RawBytes copy and secure conversion, so nil
                // and the plain String are stored exactly as given.
                super.setTable(textKey, LuaNil.nil);
            }else {
                String text = textArea.getText();
                if (text != null) {
                    super.setTable(textKey, text);
                } else {
                    super.setTable(textKey, LuaNil.nil);
                }
            }

            // clear textBytes, savedBytes and clear textArea buffer to kill secure text, if it is visible.
            if(isSecure){

                // The stored RawBytes cleared above may be this same buffer; clearing it again and
                // dropping the reference makes setTable allocate a new one next time.
                if (textBytes != null){
                    textBytes.clear();
                    textBytes = null;
                }

                if(savedBytes != null){
                    savedBytes.clear();
                    savedBytes = null;
                }

                textArea.clearText();

            }
            // The listener is detached before release, and the null view plus the BACKUP state
            // make later calls skip or rebuild.
            textArea.editListener = null;
            textArea.release();
            textArea = null;
        }

        widgetState = KONY_WIDGET_BACKUP;
    }


    @Override
    public void setEnabled(boolean enabled) {
        // The flag is stored in every state, but only a live view is made editable or read-only.
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (widgetState == KONY_WIDGET_RESTORE) {
            textArea.setEditable(enabled);
        }
    }

    @Override
    public void setFontColor(Object[] fontColor) {
    }

    /**
     * Null clears the focused style; refreshStyle then redraws with the current focus state.
     */
    private void applyFocusSkin(DrawableStyle eSkinData) {

        textArea.setFocusedStyle(eSkinData == null ? null : eSkinData);
        textArea.refreshStyle();
    }

    private void applySkin(DrawableStyle eSkinData) {

 
        textArea.setUnfocusedStyle(eSkinData == null ? null : eSkinData);
        textArea.refreshStyle();
    }

    @Override
    public Hashtable getProperties() {

        // Lists only these five keys with type names; the other supported properties are not
        // included.
        Hashtable<Object, Object> lt = new Hashtable<Object, Object>();

        lt.put(textKey, "string");

        lt.put(maxTextLengthKey, "number");


        lt.put(placeholderKey, "string");

        lt.put(ATTR_WIDGET_SKIN, "table");

        lt.put(ATTR_WIDGET_FOCUS_SKIN, "table");

        return lt;
    }

    @Override
    public Object getProperty(String propertyKey) {
        // Reads the raw table, so a RawBytes text is returned as the stored object, unlike the
        // getTable override, which wraps a copy for the VM.
        return super.getTable(propertyKey);
    }

    @Override
    public String getID() {
        return super.getTable(ATTR_WIDGET_ID).toString();
    }

    @Override
    public void handleOrientationChange(int orientation) {
        if (widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        // Padding and margins are converted to pixels again with the current parentWidget, then
        // the styles are reset.
        Object obj = super.getTable(ATTR_WIDGET_PADDING);
        if (obj != null && obj != LuaNil.nil) {
            textArea.setPaddings(convertPaddingToPixels(obj, parentWidget));
        }

        obj = super.getTable(ATTR_WIDGET_MARGIN);
        if (obj != null && obj != LuaNil.nil) {
            textArea.setMargins(convertMarginsToPixels(obj, parentWidget));
        }
        textArea.resetStyles();
    }

    private void applyInputMode(Object value) {

        // The cast requires a String. intern() lets == match the literals; "datetime" is matched
        // without regard to case, and other values are ignored. N→1, datetime→3, P→0, A→2; for
        // example, "DateTime" gives 3.
        String val2 = ((String) value).intern();
        if (val2 == "N") {
            textArea.setInputMode(1);
        } else if(val2.equalsIgnoreCase("datetime")) {
            textArea.setInputMode(3);
        } else if (val2 == "P") {
            textArea.setInputMode(0);
        } else if (val2 == "A") {
            textArea.setInputMode(2);
        }
    }

    private void applyAlignment(Object value) {
        // Uses the same 1 to 9 grid as the content alignment, but sets the view's content gravity
        // instead of its edit gravity; out-of-range values center both ways.
        int val2 = ((Double) value).intValue(); // we will get one of the constant from platform
        switch (val2) {
            case 1:
                textArea.setContentGravity(Gravity.TOP | Gravity.LEFT);
                break;
            case 2:
                textArea.setContentGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case 3:
                textArea.setContentGravity(Gravity.TOP | Gravity.RIGHT);
                break;
            case 4:
                textArea.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 5:
                textArea.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                break;
            case 6:
                textArea.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                break;
            case 7:
                textArea.setContentGravity(Gravity.BOTTOM | Gravity.LEFT);
                break;
            case 8:
                textArea.setContentGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                break;
            case 9:
                textArea.setContentGravity(Gravity.BOTTOM | Gravity.RIGHT);
                break;
            default:
                textArea.setContentGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);;
        }

    }

    @Override
    public void setWidth(int width) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            // Fill width is turned off first, so the explicit width is not overridden by filling.
            textArea.setFillWidth(false);
            int width1 = width;
            textArea.setEditWidth(width1);
            textArea.applyLayoutParams();
        }
    }

    @Override
    public void setHeight(int height) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            textArea.setFillHeight(false);
            int height1 = height;
            textArea.setEditHeight(height1);
            textArea.applyLayoutParams();
        }
    }

    @Override
    public void setBackgroundColor(Object colorValue) {

        // The colour and the border, gradient and radius setters below change only the live view's
        // skin; nothing is stored in the table, so getWidget does not reapply them after cleanup.
        if (widgetState == KONY_WIDGET_RESTORE) {
            applySkin(getSkin(colorValue));
        }
    }

    @Override
    public void setGradientBackground(Object startColor, int sType, Object points) {
        if (widgetState == KONY_WIDGET_RESTORE) {

            applySkin(getSkin((int[]) startColor, sType, (float[]) points));
        }
    }

    @Override
    public void setGradientBorder(Object startColor, int sType, Object points) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            applySkin(getGradientBorderSkin((int[]) startColor, sType, (float[]) points));
        }
    }

    @Override
    public void setBorderColor(Object startColor) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            applySkin(getGradientBorderSkin(startColor));
        }
    }

    @Override
    public void setBorderWidth(Object width) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            applySkin(getUpdatedSkinWithBorderWidth(width));
        }
    }

    @Override
    public void setCornerRadius(Object corners) {
        if (widgetState == KONY_WIDGET_RESTORE) {
            applySkin(getUpdatedSkinWithCornerRadius(corners));
        }
    }

    @Override
    public View getViewForAutomation() {
        return textArea;
    }

    @Override
    public String getUUID(String pathOfTheCurrentForm, boolean isFromWidgetName) {

        // The cached path is shared by all users of the cache, so a call with another path changes
        // it and makes the next call here generate a new uuid, even for this widget's own path.
        if (null == uuid || !UuidCache.scriptPath.equals(pathOfTheCurrentForm)) {

            uuid = UUID.randomUUID().toString();
            UuidCache.scriptPath = pathOfTheCurrentForm;

        }
        return uuid;
    }

    @Override
    public String[] getWidgetDefaultEvents() {
        // The four editing events come first, followed by the superclass defaults.
        String[] events = new String[] {onBeginEditingKey, onEndEditingKey, onDoneKey, onTextChangeKey};
        return CommonUtil.concatArrays(events,super.getWidgetDefaultEvents());
    }

    /**
     * The listeners are created in field initializers with this, so they exist before either
     * constructor body runs.
     */
    public View.OnFocusChangeListener doneFocusListener = new FocusLostListener(this);

    private TextWatcher textWatcher = new TextAreaChangeWatcher(this);

    private View.OnFocusChangeListener editFocusListener = new FocusListener2(this);
    private String uuid = null;
    private TextBoxView.EditListener keyboardListener = new KeyboardCallbackHandler(this);
    SegUIDataChangeListener segDataListener;
    SegUIDataChangeHolder mSegUIWidgetDataChangeHolder;

    @Override
    public LuaWidget getChildWidget(String childUUID) {
        // There are no children; both methods return null rather than an empty result.
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }
}
