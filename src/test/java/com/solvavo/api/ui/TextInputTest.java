/*
 * Checks text boxes and text areas that a script builds. It covers typed text and its callbacks,
 * focus callbacks and skins, properties a script sets, length and character limits, numeric key
 * listeners, secure text storage and selection. Each test runs FORM with its own box() calls and
 * waits for the box tagged 'txt'. It then types through an input connection, moves focus or runs
 * script, and asserts on the EditText and on the script's log.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.TextBox2Lib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Text boxes and text areas that a script puts on a shown form: typing goes through the edit
 * view's input connection (as the soft keyboard's does), and the done key through the view's
 * editor action. A tap gives a box focus though no input method is active under Robolectric;
 * elsewhere focus is requested of the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TextInputTest {
    /**
     * box() fills in the id, position and size on the given props, makes a TextBox2 and adds it to
     * flx; the other props come from the caller.
     */
    private static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%',"
            + " height: '100%', layoutType: 1}, {}, {});\n"
            + "frm.add(flx);\n"
            + "function box(id, top, props) {\n"
            + "  props.id = id; props.left = '10dp'; props.top = top; props.width = '300dp'; props.height = '40dp';\n"
            + "  var w = new voltmx.ui.TextBox2(props, {}, {}); flx.add(w); return w;\n"
            + "}\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private EditText show(String widgets) throws Exception {
        assertTrue(AppDriver.run(FORM + widgets + "frm.show();"));
        // Every test's script must make a widget tagged 'txt', since this waits for that view to
        // be laid out.
        AppDriver.idleUntil(() -> edit("txt") != null && edit("txt").getWidth() > 0);
        return edit("txt");
    }

    private EditText edit(String id) {
        return (EditText) activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private static void type(EditText edit, String text) {
        // commitText with cursor position 1 inserts at the current selection and puts the caret
        // after the new text. The text therefore passes through the view's editable and any
        // filters on it, as keyboard input does.
        edit.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    private static void awaitLog(int entries) throws Exception {
        // log.length comes back as a Double, hence the cast.
        AppDriver.idleUntil(() -> AppDriver.eval("log.length").equals((double) entries));
    }

    @Test
    public void typingRunsOnTextChangeAndTheDoneKeyRunsOnDone() throws Exception {
        EditText edit = show("var txt = box('txt', '10dp', {placeholder: 'Name',\n"
                + "  onTextChange: function (w, text) { log.push('change ' + text + ' ' + w.text); },\n"
                + "  onDone: function (w) { log.push('done ' + w.text); }});\n");
        assertEquals("Name", edit.getHint().toString());
        type(edit, "Ann");
        // One entry: onTextChange runs once for the whole committed text.
        awaitLog(1);
        assertEquals("Ann", edit.getText().toString());
        // The done editor action runs onDone, and both callbacks see w.text already holding the
        // typed text.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitLog(2);
        assertEquals("change Ann Ann,done Ann", AppDriver.eval("log.join()"));
    }

    @Test
    public void focusRunsOnBeginAndOnEndEditingAndShowsTheFocusSkin() throws Exception {
        // A second box gives focus somewhere to go, so txt can lose it.
        EditText edit = show("var txt = box('txt', '10dp', {skin: 'slLabel', focusSkin: 'lblRed',\n"
                + "  onBeginEditing: function (w) { log.push('begin ' + w.id); },\n"
                + "  onEndEditing: function (w) { log.push('end ' + w.id); }});\n"
                + "box('other', '100dp', {});\n");
        int normal = ThemeManager.resolveThemeStyle("slLabel").getFontColor();
        int focused = ThemeManager.resolveThemeStyle("lblRed").getFontColor();
        // While unfocused, the box uses the skin's font colour.
        assertEquals(normal, edit.getCurrentTextColor());
        // A tap gives the box focus, and it keeps it though no input method is active.
        AppDriver.tap(activity.getWindow().getDecorView(), edit);
        // Waits for any entry, then checks that it is only the begin entry.
        AppDriver.idleUntil(() -> !AppDriver.eval("log.length").equals(0.0));
        assertEquals("begin txt", AppDriver.eval("log.join()"));
        assertTrue(edit.isFocused());
        assertEquals(focused, edit.getCurrentTextColor());
        // Moving focus to the other box runs onEndEditing and brings back the normal colour.
        edit("other").requestFocus();
        awaitLog(2);
        assertEquals(normal, edit.getCurrentTextColor());
        assertEquals("begin txt,end txt", AppDriver.eval("log.join()"));
    }

    @Test
    public void propertiesThatAScriptSetsShowOnTheView() throws Exception {
        EditText edit = show("var txt = box('txt', '10dp', {text: 'Hi',"
                + " onTextChange: function () { log.push('change'); }});\n");
        assertEquals("Hi", edit.getText().toString());
        assertTrue(AppDriver.run("txt.text = 'Hello'; txt.placeholder = 'Your name'; txt.skin = 'lblRed';"
                + " txt.textInputMode = 'N';"));
        // textInputMode 'N' is expected to give the phone input class, and waiting on it also
        // covers the other sets in the same script.
        AppDriver.idleUntil(() -> (edit.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE);
        assertEquals("Hello", edit.getText().toString());
        assertEquals("Your name", edit.getHint().toString());
        assertEquals(ThemeManager.resolveThemeStyle("lblRed").getFontColor(), edit.getCurrentTextColor());
        // 'A' with secureTextEntry gives the text class with the password variation.
        assertTrue(AppDriver.run("txt.textInputMode = 'A'; txt.secureTextEntry = true;"));
        AppDriver.idleUntil(() -> (edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType() & InputType.TYPE_MASK_CLASS);
        // A text the script sets is not typing.
        assertEquals(0.0, AppDriver.eval("log.length"));
    }

    @Test
    public void maxTextLengthAndRestrictedCharactersRefuseWhatIsTypedOrSet() throws Exception {
        EditText edit = show("var txt = box('txt', '10dp', {text: 'abcdefgh', maxTextLength: 5});\n"
                + "var other = box('other', '100dp', {restrictCharactersSet: 'xy'});\n");
        // The initial text 'abcdefgh' is cut to the 5-character limit, both in the view and in
        // txt.text.
        assertEquals("abcde", edit.getText().toString());
        assertEquals("abcde", AppDriver.eval("txt.text"));
        type(edit, "fg");
        // At the limit, the typed 'fg' is refused entirely.
        assertEquals("abcde", edit.getText().toString());
        assertTrue(AppDriver.run("txt.maxTextLength = 3;"));
        // Lowering the limit to 3 trims the existing text, and the script's text follows.
        AppDriver.idleUntil(() -> edit.getText().length() == 3);
        assertEquals("abc", AppDriver.eval("txt.text"));
        // restrictCharactersSet lists characters to refuse: from 'axyb' the x and y are dropped,
        // leaving 'ab'.
        type(edit("other"), "axyb");
        assertEquals("ab", edit("other").getText().toString());
    }

    @Test
    public void numericInputTakesDigitsAndTheSignAndPointItsKeyboardStyleAllows() throws Exception {
        show("box('txt', '10dp', {textInputMode: 'N'});\n"
                + "box('signed', '60dp', {textInputMode: 'N', keyBoardStyle: 7});\n");
        type(edit("txt"), "-1.5a");
        // Without a keyBoardStyle only digits pass, so '-1.5a' keeps '15'.
        assertEquals("15", edit("txt").getText().toString());
        type(edit("signed"), "-1.5a");
        // With keyBoardStyle 7 the sign and the point pass too, but the letter is still dropped.
        assertEquals("-1.5", edit("signed").getText().toString());
        // Below API 26 the same rules come from DecimalDigitsKeyListener.
        int sdk = KonyMain.sdkVersion;
        // The lowered version only affects widgets made while it is set, so this box is created
        // here, after the form shows. The finally block restores it even when an assertion fails.
        KonyMain.sdkVersion = 25;
        try {
            assertTrue(AppDriver.run("box('old', '110dp', {textInputMode: 'N', keyBoardStyle: 7});"));
            AppDriver.idleUntil(() -> edit("old") != null);
            assertEquals(DecimalDigitsKeyListener.class, edit("old").getKeyListener().getClass());
            type(edit("old"), "-2.5b");
            assertEquals("-2.5", edit("old").getText().toString());
        } finally {
            KonyMain.sdkVersion = sdk;
        }
    }

    @Test
    public void secureTextIsKeptAsRawBytes() throws Exception {
        EditText edit = show("var txt = box('txt', '10dp', {secureTextEntry: true,"
                + " onTextChange: function (w, text) { log.push(text); }});\n");
        assertTrue((edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        type(edit, "s3cret");
        awaitLog(1);
        // Evaluating the script variable yields the Java widget object.
        TextBoxWidget widget = (TextBoxWidget) AppDriver.eval("txt");
        assertTrue(widget.getTable("text") instanceof RawBytes);
        // The stored text is RawBytes whose chars hold the typed text, while onTextChange still
        // received it as a plain string.
        assertEquals("s3cret", new String(((RawBytes) widget.getTable("text")).getCharArray()));
        assertEquals("s3cret", AppDriver.eval("log[0]"));
    }

    @Test
    public void theSelectionIsSetAndReadThroughTheTextBoxLibrary() throws Exception {
        EditText edit = show("var txt = box('txt', '10dp', {text: 'Hello'});\n");
        assertTrue(AppDriver.run("txt.setSelection(1, 3);"));
        // Waits on the selection end, then checks the start.
        AppDriver.idleUntil(() -> edit.getSelectionEnd() == 3);
        assertEquals(1, edit.getSelectionStart());
        assertEquals("1-3", AppDriver.eval("(function () { var s = txt.getSelection();"
                + " return s.selectionStart + '-' + s.selectionEnd; })()"));
        // The caret that typing moves is what getSelection reports.
        type(edit, "y");
        // Typing 'y' over the selection 1-3 replaces 'el', making 'Hylo', and leaves the caret at
        // 1 + 1 = 2 with no selection.
        assertEquals("2-2", AppDriver.eval("(function () { var s = txt.getSelection();"
                + " return s.selectionStart + '-' + s.selectionEnd; })()"));
        // Both wrong calls, setSelection with no arguments and the library function given a form,
        // are expected to throw 11001.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "try { txt.setSelection(); } catch (e) { codes.push(e.code); }\n"
                + "try { voltmx.ui.textbox2.setSelection(frm, 1); } catch (e) { codes.push(e.code); }"));
        assertEquals("11001,11001", AppDriver.eval("codes.join()"));
    }

    @Test
    public void aTextAreaReportsTypingAndRunsOnDoneWhenItLosesFocus() throws Exception {
        show("var area = new voltmx.ui.TextArea2({id: 'area', left: '10dp', top: '60dp', width: '300dp',"
                + " height: '120dp', text: 'Dear',\n"
                + "  onTextChange: function (w) { log.push('change ' + w.text); },\n"
                + "  onDone: function (w) { log.push('done ' + w.text); }}, {}, {});\n"
                + "flx.add(area);\n"
                + "box('txt', '10dp', {});\n");
        EditText area = edit("area");
        // TextArea2 gives its edit view the multi-line flag.
        assertTrue((area.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        // Focus is requested directly here; the later focus change to txt is what runs onDone.
        area.requestFocus();
        type(area, " all");
        awaitLog(1);
        edit("txt").requestFocus();
        awaitLog(2);
        // Typing ' all' onto 'Dear' is expected to append, and losing focus runs onDone with the
        // full text.
        assertEquals("change Dear all,done Dear all", AppDriver.eval("log.join()"));
    }
}
