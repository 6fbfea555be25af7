/*
 * Keeps the text box's properties in its Lua table and mirrors them onto a TextBoxView built
 * lazily in getWidget. Every setTable interns the key and re-reads all callbacks into fields. Once
 * the view exists, it passes the change on to updateWidgetProperty. That method dispatches on the
 * interned key with the text watcher detached, so script changes never look like typing. The view
 * is built only while widgetState is KONY_WIDGET_BACKUP, after which the state becomes
 * KONY_WIDGET_RESTORE. cleanup saves non-secure text into the table before releasing the view.
 */
package com.solvavo.api.ui;

import android.text.TextUtils;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.search.SearchDataAdapter;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.nio.CharBuffer;

/**
 * The text box widget ("TextBox2"). Its native view is a single-line TextBoxView, which publishes
 * the selection into this table through updateState. Typing reaches the table and onTextChange
 * through TextFieldChangeWatcher, focus runs onBeginEditing / onEndEditing (TextFieldFocusListener),
 * the keyboard's action key runs onDone (EditorActionListener) and the keyboard callbacks go through
 * TextFieldKeyboardHandler. Secure text is kept as RawBytes char arrays and never turned into a
 * String; the static helpers here move it between RawBytes and the edit view's Editable.
 */
public class TextBoxWidget extends LuaWidget {
    static final String TAG = "LuaTextBox2";
    public static final String autoCapitalizeKey = "autoCapitalize";
    public static final String autoCorrectKey = "autoCorrect";
    public static final String keyBoardStyleKey = "keyBoardStyle";
    public static final String secureTextEntryKey = "secureTextEntry";
    public static final String textBoxModeKey = "textBoxMode";
    public static final String textInputModeKey = "textInputMode";
    public static final String textKey = "text";
    /**
     * Same string as textKey, so either constant matches the interned key.
     */
    public static final String TEXT = textKey;
    public static final String viewTypeKey = "viewType";
    static final String maxTextLengthKey = "maxTextLength";
    static final String placeholderKey = "placeholder";
    static final String placeholderSkinKey = "placeholderSkin";
    static final String restrictCharactersSetKey = "restrictCharactersSet";
    static final String onDoneKey = "onDone";
    static final String onTextChangeKey = "onTextChange";
    static final String onBeginEditingKey = "onBeginEditing";
    static final String onEndEditingKey = "onEndEditing";
    static final String onKeyboardWillAppearKey = "onKeyboardWillAppear";
    static final String onKeyboardDidAppearKey = "onKeyboardDidAppear";
    static final String onKeyboardWillHideKey = "onKeyboardWillHide";
    static final String onKeyboardDidHideKey = "onKeyboardDidHide";
    static final String onBackKeyPressKey = "onBackKeyPress";
    /** textBoxMode of a search box, which opens the system search; its suggestions are texts. */
    static final String searchMode = "search";
    static final String suggestionsKey = "suggestions";
    /** Table keys of the selection, kept current by the view (character offsets). */
    public static final String SELECTION_START = "selectionStart";
    public static final String SELECTION_END = "selectionEnd";

    /** The native view; null while the widget has none. */
    TextBoxView inputView;
    /** secureTextEntry: the typed text is kept in textBytes (RawBytes), not as a String. */
    boolean secureText;
    RawBytes textBytes;
    RawBytes segTextBytes;
    /** LuaNil.nil when there is no onDone (EditorActionListener tests for nil). */
    Object onDoneCallback = LuaNil.nil;
    /** null when there is none (TextFieldChangeWatcher tests for null). */
    Object onTextChangeCallback;
    Object onBeginEditingCallback;
    Object onEndEditingCallback;
    Object keyboardAboutToOpenCallback;
    Object keyboardOpenedCallback;
    Object keyboardAboutToCloseCallback;
    Object keyboardClosedCallback;
    Object backKeyCallback;
    /**
     * Created with the widget but placed on the view only by applyKeyboardCallbacks.
     */
    final TextFieldKeyboardHandler keyboardCallbacks = new TextFieldKeyboardHandler(this);
    /**
     * A single instance for the widget's life, so removeTextWatcher before addTextWatcher finds
     * the same object. A new instance each time would leave the old one registered.
     */
    private final TextFieldChangeWatcher textWatcher = new TextFieldChangeWatcher(this);

    public TextBoxWidget(LuaTable basic, LuaTable layout, LuaTable psp) {
        // The second argument is the total map-entry count of the three tables, with a null table
        // counting zero: 3 + 2 + nothing = 5.
        super(0, (basic != null ? basic.map.size() : 0) + (layout != null ? layout.map.size() : 0)
                + (psp != null ? psp.map.size() : 0), 1, true);
        init(basic, layout, psp);
        // Defaults go through super.setTable to skip this class's override, which casts the key,
        // re-reads callbacks and dispatches changes. textInputMode becomes "A" and isVisible
        // becomes true only when the tables leave them nil.
        if (getTable(textInputModeKey) == LuaNil.nil) {
            super.setTable(textInputModeKey, "A");
        }
        if (getTable(ATTR_WIDGET_ISVISIBLE) == LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
        readCallbacks();
    }

    private static Object orNull(Object value) {
        // Listeners other than onDone test callbacks against null, so nil is turned into null
        // here.
        return value == LuaNil.nil ? null : value;
    }

    /** Takes the callbacks from the table into the fields the listeners read. */
    private void readCallbacks() {
        onDoneCallback = getTable(onDoneKey);
        onTextChangeCallback = orNull(getTable(onTextChangeKey));
        onBeginEditingCallback = orNull(getTable(onBeginEditingKey));
        onEndEditingCallback = orNull(getTable(onEndEditingKey));
        keyboardAboutToOpenCallback = orNull(getTable(onKeyboardWillAppearKey));
        keyboardOpenedCallback = orNull(getTable(onKeyboardDidAppearKey));
        keyboardAboutToCloseCallback = orNull(getTable(onKeyboardWillHideKey));
        keyboardClosedCallback = orNull(getTable(onKeyboardDidHideKey));
        backKeyCallback = orNull(getTable(onBackKeyPressKey));
        // secureText is true only when the conversion yields Boolean.TRUE; nil or an unconvertible
        // value falls back to false.
        secureText = Boolean.TRUE.equals(CommonUtil.convertToType(getTable(secureTextEntryKey), 0, Boolean.FALSE));
        // Runs on every setTable, so the system search's callbacks and suggestions are replaced
        // whenever any property of a search box changes.
        if (searchMode.equals(getTable(textBoxModeKey))) {
            handOnToSearch();
        }
    }

    /**
     * A search box hands its onTextChange and onDone callbacks and its suggestions to the system
     * search (SearchDataAdapter), which raises them from the search UI.
     */
    private void handOnToSearch() {
        SearchDataAdapter search = SearchDataAdapter.getInstance();
        // A value that is not a Function, nil included, clears the search's callback.
        search.onTextChangeCallback = onTextChangeCallback instanceof Function ? (Function) onTextChangeCallback : null;
        search.onDoneCallback = onDoneCallback instanceof Function ? (Function) onDoneCallback : null;
        Object suggestions = getTable(suggestionsKey);
        // The list is cleared and refilled under its own lock, so the swap is one step for code
        // synchronising on it. A missing or non-table suggestions value leaves the list empty.
        synchronized (search.suggestions) {
            search.suggestions.clear();
            if (suggestions instanceof LuaTable) {
                for (Object text : ((LuaTable) suggestions).list) {
                    search.suggestions.add(String.valueOf(text));
                }
            }
        }
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        // Outside BACKUP no new view is made; the branch below reuses inputView.
        if (widgetState == KONY_WIDGET_BACKUP) {
            inputView = new TextBoxView(KonyMain.getActContext(), 0);
            nativeWidget = inputView;
            inputView.setSingleLine();
            inputView.setImeAction(0);
            applySkins();
            // Text is set and recorded before the max length, input mode and filters are applied.
            setText(getTable(textKey));
            applyMaxLength(getTable(maxTextLengthKey));
            applyInputMode(getTable(textInputModeKey));
            applyKeyboardStyle(getTable(keyBoardStyleKey));
            applyAutoCapitalize(getTable(autoCapitalizeKey));
            if (secureText) {
                // Applied after the script's textInputMode, so secure entry always ends in
                // password mode.
                applyInputMode("P");
            }
            applyPlaceholder();
            applyAllowedChars(getTable(restrictCharactersSetKey));
            Object margin = getTable(ATTR_WIDGET_MARGIN);
            // Margins and paddings are converted against the parent only when set; nil leaves the
            // view's own.
            if (margin != LuaNil.nil) {
                inputView.setMargins(convertMarginsToPixels(margin, parentWidget));
            }
            Object padding = getTable(ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                inputView.setPaddings(convertPaddingToPixels(padding, parentWidget));
            }
            inputView.setStateListener(this);
            inputView.setOnFocusChangeListener(new TextFieldFocusListener(this));
            inputView.setOnEditorActionListener(new EditorActionListener(this));
            if (searchMode.equals(getTable(textBoxModeKey))) {
                // Only a search box gets this click listener on its edit view.
                inputView.getEditView().setOnClickListener(new SearchClickListener(this));
            }
            applyKeyboardCallbacks();
            // The state changes before setEnabled, which reaches the view only in RESTORE. Setting
            // it later would leave the view's enabled state unapplied.
            widgetState = KONY_WIDGET_RESTORE;
            Object enabled = getTable(ATTR_WIDGET_ENABLE);
            // Applied only when set; nil leaves the view's default.
            if (enabled != LuaNil.nil) {
                setEnabled(Boolean.TRUE.equals(enabled));
            }
            setWidgetEvents();
            if (KonyMain.idForAutomationEnabled) {
                setWidgetID(inputView.getView());
            }
        }
        // Under a flex parent the edit view itself is placed; otherwise the TextBoxView around it.
        if (isParentTypeFlex()) {
            inputView.refresh();
            widgetView = inputView.getView();
            // checkVisibility runs only in the flex branch; the other branch just attaches the
            // view.
            checkVisibility();
        } else {
            inputView.attachView();
            widgetView = inputView;
        }
        // Remove then add: however many times getWidget runs, the watcher stays registered exactly
        // once.
        inputView.removeTextWatcher(textWatcher);
        inputView.addTextWatcher(textWatcher);
        return widgetView;
    }

    private void applySkins() {
        widgetSkin = getSkin();
        focusSkin = getSkin(getTable(ATTR_WIDGET_FOCUS_SKIN));
        inputView.setUnfocusedStyle(widgetSkin);
        // focusSkin may be null when no focus skin is set.
        inputView.setFocusedStyle(focusSkin);
        inputView.refreshStyle();
    }

    /**
     * Shows text set by the script; the table then holds what the view kept of it (its filters,
     * such as maxTextLength, refuse the rest). The text watcher is off meanwhile: this is not typing.
     */
    private void setText(Object value) {
        if (value instanceof RawBytes) {
            // Secure text goes to the view as a CharBuffer over its chars, never as a String.
            inputView.setSecureText(toCharSequence((RawBytes) value));
        } else {
            // nil or null shows as empty text.
            inputView.setTextWithStyle(value == LuaNil.nil || value == null ? "" : value.toString());
        }
        recordText();
    }

    private void recordText() {
        // Secure text is never copied into the table; the table keeps whatever the script set.
        if (!secureText) {
            super.setTable(textKey, inputView.getText());
        }
    }

    private void applyMaxLength(Object value) {
        // Only a Double is applied, truncated by intValue: 4.9 becomes 4. Text is recorded again
        // afterwards.
        if (value instanceof Double) {
            inputView.setMaxLength(((Double) value).intValue());
            recordText();
        }
    }

    /** "N" numeric, "datetime", "P" password and "A" any text; other values keep the mode. */
    private void applyInputMode(Object value) {
        if (!(value instanceof String)) {
            return;
        }
        String mode = ((String) value).intern();
        // mode is interned, so == matches the literals. "datetime" ignores case and the others do
        // not: "n" matches nothing and keeps the mode.
        if (mode == "N") {
            inputView.setInputMode(1);
        } else if (mode.equalsIgnoreCase("datetime")) {
            inputView.setInputMode(3);
        } else if (mode == "P") {
            inputView.setInputMode(0);
        } else if (mode == "A") {
            inputView.setInputMode(2);
        }
    }

    private void applyKeyboardStyle(Object value) {
        if (value instanceof Double) {
            inputView.setKeyMode(((Double) value).intValue());
        }
    }

    private void applyAutoCapitalize(Object value) {
        if (value instanceof Double) {
            inputView.setStyleFlags(((Double) value).intValue());
        }
    }

    /** The hint, in the placeholder skin's colour and size, else the widget skin's (a skin without a size keeps the view's). */
    private void applyPlaceholder() {
        Object text = getTable(placeholderKey);
        if (text == LuaNil.nil) {
            return;
        }
        DrawableStyle hintSkin = getSkin(getTable(placeholderSkinKey));
        // The colour and size come from the placeholder skin, else the widget skin, else a new
        // DrawableStyle. setHintStyle still receives the placeholder skin even when it is null.
        DrawableStyle skin = hintSkin != null ? hintSkin : (widgetSkin != null ? widgetSkin : new DrawableStyle());
        inputView.setHintStyle(hintSkin);
        inputView.setHintTextColor(skin.getFontColor());
        if (skin.getFontSize() > 0) {
            inputView.setHint(text.toString(), skin.getFontSize());
        } else {
            inputView.setHintText(text.toString());
        }
    }

    private void applyAllowedChars(Object value) {
        // An empty string or a non-string value passes null.
        inputView.setAllowedChars(value instanceof String && !TextUtils.isEmpty((String) value) ? (String) value : null);
    }

    /** The keyboard listener is installed once any keyboard or back-key callback is set. */
    private void applyKeyboardCallbacks() {
        // This only installs the listener. Once installed it stays until cleanup, even after every
        // callback is set back to nil.
        if (keyboardAboutToOpenCallback != null || keyboardOpenedCallback != null || keyboardAboutToCloseCallback != null
                || keyboardClosedCallback != null || backKeyCallback != null) {
            inputView.editListener = keyboardCallbacks;
        }
    }

    @Override
    public void setTable(Object key, Object value) {
        // Keys must be Strings, or the cast throws. Interning lets applyChange compare with ==.
        key = ((String) key).intern();
        super.setTable(key, value);
        // Re-reading on every set keeps the callback fields and secureText current before the view
        // is touched.
        readCallbacks();
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    protected void updateWidgetProperty(Object key, Object value) {
        // Before the view exists nothing is applied; getWidget reads the table when it builds.
        if (widgetState == KONY_WIDGET_BACKUP || inputView == null) {
            return;
        }
        // Detaching the watcher keeps script-set text from reaching onTextChange. finally re-adds
        // it even if applyChange throws.
        inputView.removeTextWatcher(textWatcher);
        try {
            applyChange(key, value);
        } finally {
            inputView.addTextWatcher(textWatcher);
        }
    }

    private void applyChange(Object key, Object value) {
        if (key == textKey) {
            setText(value);
        } else if (key == maxTextLengthKey) {
            applyMaxLength(value);
        } else if (key == ATTR_WIDGET_SKIN || key == ATTR_WIDGET_FOCUS_SKIN) {
            applySkins();
        } else if (key == placeholderKey || key == placeholderSkinKey) {
            applyPlaceholder();
        } else if (key == textInputModeKey) {
            applyInputMode(value);
        } else if (key == keyBoardStyleKey) {
            applyKeyboardStyle(value);
        } else if (key == autoCapitalizeKey) {
            applyAutoCapitalize(value);
        } else if (key == secureTextEntryKey) {
            // Uses the secureText field that readCallbacks has just refreshed, not the raw value.
            inputView.setSecure(secureText);
        } else if (key == restrictCharactersSetKey) {
            applyAllowedChars(value);
        } else if (key == onKeyboardWillAppearKey || key == onKeyboardDidAppearKey || key == onKeyboardWillHideKey
                || key == onKeyboardDidHideKey || key == onBackKeyPressKey) {
            applyKeyboardCallbacks();
        } else if (key == ATTR_WIDGET_ISVISIBLE) {
            // Only Boolean.TRUE shows the view; any other value hides it.
            setVisibility(Boolean.TRUE.equals(value));
        } else {
            super.updateWidgetProperty(key, value);
        }
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // Recorded in the table even without a view; super.setTable keeps it from dispatching
        // again.
        super.setTable(ATTR_WIDGET_ISVISIBLE, isVisible);
        if (widgetState == KONY_WIDGET_RESTORE) {
            inputView.setViewVisibility(toVisibility(isVisible));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (widgetState == KONY_WIDGET_RESTORE) {
            inputView.setEditable(enabled);
        }
    }

    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public LuaWidget createClone() {
        TextBoxWidget clone = new TextBoxWidget(new LuaTable(), null, null);
        copyProperties(clone);
        // Run again after copying, so the clone's callback fields and secure flag follow the
        // copied table.
        clone.readCallbacks();
        return clone;
    }

    /** Drops the view; typed (non-secure) text stays in the table for the next view. */
    @Override
    public void cleanup() {
        super.cleanup();
        if (inputView != null) {
            inputView.removeTextWatcher(textWatcher);
            // Must come before inputView is nulled, because it reads the view's text.
            recordText();
            inputView.editListener = null;
            inputView.release();
            inputView = null;
        }
    }

    /**
     * textbox2.setSelection(widget, start[, end]): numbers are character offsets; without an end
     * the caret is placed at start. The range is recorded at once and applied to the view on the
     * UI thread.
     */
    public void setSelection(Object[] args) {
        // args[0] is the widget. The start defaults to 0 when not convertible, and the end
        // defaults to start. (w, 3) gives a caret at 3, and (w, 2, 5) gives 2 to 5. Offsets are
        // not checked against the text length here.
        int start = ((Double) CommonUtil.convertToType(args[1], 1, 0.0)).intValue();
        int end = args.length > 2 ? ((Double) CommonUtil.convertToType(args[2], 1, (double) start)).intValue() : start;
        // Stored at once, so getSelection returns the new range before the UI thread applies it.
        setTableInternally(SELECTION_START, start);
        setTableInternally(SELECTION_END, end);
        if (inputView != null) {
            KonyMain.postToUiThread(new SelectionRunnable(this, start, end));
        }
    }

    /**
     * textbox2.getSelection(widget): a table with the selection start and end as numbers, as the
     * view last published them (0 before any).
     */
    public LuaTable getSelection() {
        LuaTable selection = new LuaTable(0, 2);
        // Anything that is not a number, such as nil before the view has published, reads as 0.
        selection.setTable(SELECTION_START, toNumber(getTable(SELECTION_START)));
        selection.setTable(SELECTION_END, toNumber(getTable(SELECTION_END)));
        return selection;
    }

    private static Double toNumber(Object value) {
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(0);
    }

    @Override
    public void setFocus() {
        if (inputView != null) {
            // Ignored while there is no view.
            inputView.requestFocusSafe();
        }
    }

    @Override
    public String getType() {
        return "TextBox2";
    }

    @Override
    public boolean isInputWidget() {
        return true;
    }

    /** Puts chars into the char-array RawBytes in place of its old content, which is wiped. */
    public static void fillBytes(RawBytes bytes, char[] chars) {
        bytes.setContent(chars);
    }

    /** Refills the RawBytes from the edit view's text, without making a String. */
    public static void updateBytes(RawBytes bytes, CharSequence text) {
        bytes.setContent(toCharArray(text));
    }

    /** The characters of the text, without making a String. */
    public static char[] toCharArray(CharSequence text) {
        char[] chars = new char[text.length()];
        // TextUtils.getChars copies the characters directly into the array.
        TextUtils.getChars(text, 0, text.length(), chars, 0);
        return chars;
    }

    /** The RawBytes' characters as a CharSequence for the edit view, without making a String. */
    public static CharSequence toCharSequence(RawBytes bytes) {
        char[] chars = bytes.getCharArray();
        // CharBuffer.wrap shares the array rather than copying it. Empty content (a null array)
        // gives an empty sequence.
        return chars != null ? CharBuffer.wrap(chars) : "";
    }

    /** The RawBytes' content as a String (for non-secure text). */
    public static String toText(RawBytes bytes) {
        return bytes.getText();
    }
}
