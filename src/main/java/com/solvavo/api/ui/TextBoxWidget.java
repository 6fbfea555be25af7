package com.solvavo.api.ui;

import android.text.TextUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.nio.CharBuffer;

/**
 * The text box widget ("TextBox2"). Its native view is a single-line TextBoxView, which publishes
 * the selection into this table through updateState. Secure text is kept as RawBytes char arrays
 * and never turned into a String; the static helpers here move it between RawBytes and the edit
 * view's Editable.
 */
public class TextBoxWidget extends LuaWidget {
    public static final String autoCapitalizeKey = "autoCapitalize";
    public static final String autoCorrectKey = "autoCorrect";
    public static final String keyBoardStyleKey = "keyBoardStyle";
    public static final String secureTextEntryKey = "secureTextEntry";
    public static final String textBoxModeKey = "textBoxMode";
    public static final String textInputModeKey = "textInputMode";
    public static final String textKey = "text";
    public static final String viewTypeKey = "viewType";
    /** Table keys of the selection, kept current by the view (character offsets). */
    public static final String SELECTION_START = "selectionStart";
    public static final String SELECTION_END = "selectionEnd";

    /** The native view; null while the widget has none. */
    TextBoxView inputView;

    /**
     * textbox2.setSelection(widget, start[, end]): numbers are character offsets; without an end
     * the caret is placed at start. The range is recorded at once and applied to the view on the
     * UI thread.
     */
    public void setSelection(Object[] args) {
        int start = ((Double) CommonUtil.convertToType(args[1], 1, 0.0)).intValue();
        int end = args.length > 2 ? ((Double) CommonUtil.convertToType(args[2], 1, (double) start)).intValue() : start;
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
        TextUtils.getChars(text, 0, text.length(), chars, 0);
        return chars;
    }

    /** The RawBytes' characters as a CharSequence for the edit view, without making a String. */
    public static CharSequence toCharSequence(RawBytes bytes) {
        char[] chars = bytes.getCharArray();
        return chars != null ? CharBuffer.wrap(chars) : "";
    }

    /** The RawBytes' content as a String (for non-secure text). */
    public static String toText(RawBytes bytes) {
        return bytes.getText();
    }
}
