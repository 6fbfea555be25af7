/*
 * Loads a theme from a JSON string, makes it current, shows two labels with its skins, and reads
 * back the colours their views got. The white skin gives both a font and a background colour. The
 * bad skin's font colour is a word, not a colour string.
 */
package com.solvavo.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.ThemeLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Skin colours as a theme gives them: opaque white shows; a colour that does not parse is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SkinColourTest {

    @Test
    public void aWhiteFontAndBackgroundShowAndABadColourIsRefused() throws Exception {
        bocmyagentmobile activity = AppDriver.startApp();
        // The theme is named 'whites' on load and is made current before the labels are created,
        // so their skins come from it.
        assertTrue(AppDriver.run("voltmx.theme.loadThemeFromString('{"
                + "\"white\": {\"fonts\": {\"fontColor\": \"ffffff00\", \"fontSize\": 14},"
                + " \"background\": {\"backgroundType\": 1, \"backgroundColor\": \"ffffff00\"}},"
                + " \"bad\": {\"fonts\": {\"fontColor\": \"snow\", \"fontSize\": 14}}}', 'whites');\n"
                + "voltmx.theme.setCurrentTheme('whites');\n"
                + "var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "frm.add(new voltmx.ui.Label({id: 'white', text: 'White', skin: 'white', left: '0dp', top: '0dp', width: '100dp', height: '30dp'}, {}, {}));\n"
                + "frm.add(new voltmx.ui.Label({id: 'bad', text: 'Bad', skin: 'bad', left: '0dp', top: '40dp', width: '100dp', height: '30dp'}, {}, {}));\n"
                + "frm.show();"));
        // Both labels are shown by the same script, so waiting for the later one is enough.
        AppDriver.idleUntil(() -> activity.getWindow().getDecorView().findViewWithTag("bad") != null);
        TextView white = activity.getWindow().getDecorView().findViewWithTag("white");
        // The 'ffffff00' string set for the font and the background is expected to give
        // Color.WHITE.
        assertEquals(Color.WHITE, white.getCurrentTextColor());
        assertEquals(Color.WHITE, ((GradientDrawable) ((View) white).getBackground()).getColor().getDefaultColor());
        // 'snow' does not parse, and the label's text falls back to Color.BLACK.
        assertEquals(Color.BLACK, ((TextView) activity.getWindow().getDecorView().findViewWithTag("bad")).getCurrentTextColor());
    }
}
