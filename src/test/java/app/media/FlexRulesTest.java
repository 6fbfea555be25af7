/*
 * Checks FlexMath's unit parsing and resolution directly, FlexLayout's three plain layout types on
 * a container measured by hand, and, through a started app, the responsive grid and a ripple
 * background. The hand-built layouts use px, so their numbers need no density. The app tests use
 * dp, which the screen density scales. layOut builds the same two children for every type, so the
 * flow tests differ only in the rule that places the second child.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.FlexLayout.FlexMath;

/** The flex rules: units, and where each layout type puts its children. At hdpi one dp is 1.5 px. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-hdpi")
public class FlexRulesTest {

    @Test
    public void valuesResolveInTheirUnits() {
        // The third argument is the length that percentages refer to: 10dp is 15px at this
        // density, 25% of 200 is 50, and px passes unchanged.
        assertEquals(15f, FlexMath.resolve(FlexMath.parseDimension("10dp"), FlexMath.DEFAULT_UNIT, 200), 0.01f);
        assertEquals(50f, FlexMath.resolve(FlexMath.parseDimension("25%"), FlexMath.DEFAULT_UNIT, 200), 0.01f);
        assertEquals(20f, FlexMath.resolve(FlexMath.parseDimension("20px"), FlexMath.DEFAULT_UNIT, 200), 0.01f);
        // A bare number takes the default unit.
        assertEquals(FlexMath.resolve(FlexMath.parseDimension("8dp"), FlexMath.DEFAULT_UNIT, 200),
                FlexMath.resolve(FlexMath.parseDimension(8.0), FlexMath.DEFAULT_UNIT, 200), 0.01f);
        // A null value parses to UNSET, and resolving UNSET gives NaN rather than a length.
        assertEquals(FlexMath.UNSET, FlexMath.parseDimension(null));
        assertTrue(Float.isNaN(FlexMath.resolve(FlexMath.UNSET, FlexMath.DEFAULT_UNIT, 200)));
    }

    private static FlexLayoutParams params(String left, String top, String width, String height) {
        // Each edge and size string is parsed the same way as a script value would be.
        FlexLayoutParams params = new FlexLayoutParams();
        params.left = FlexMath.parseDimension(left);
        params.top = FlexMath.parseDimension(top);
        params.width = FlexMath.parseDimension(width);
        params.height = FlexMath.parseDimension(height);
        return params;
    }

    /** Lays out two children, the second 10dp from the first's side as the layout type reads it. */
    private static View[] layOut(int type) {
        FlexLayout container = new FlexLayout(RuntimeEnvironment.getApplication());
        container.setLayoutType(type);
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        // The first child sits at 20,30 and is 100 by 50 px; the second has left and top 10 and is
        // 60 by 40 px.
        container.addChildWithParams(first, params("20px", "30px", "100px", "50px"));
        container.addChildWithParams(second, params("10px", "10px", "60px", "40px"));
        // The container is measured at exactly 300 by 400 px and laid out at the origin, so the
        // children's positions are read in that frame.
        container.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 300, 400);
        return new View[]{first, second};
    }

    @Test
    public void freeFormPlacesEachChildOnItsOwn() {
        View[] children = layOut(1);
        assertEquals(20, children[0].getLeft());
        assertEquals(30, children[0].getTop());
        assertEquals(100, children[0].getWidth());
        // Type 1 ignores the first child and uses the second child's own left and top.
        assertEquals(10, children[1].getLeft());
        assertEquals(10, children[1].getTop());
    }

    @Test
    public void horizontalFlowPutsEachChildAfterThePrevious() {
        View[] children = layOut(2);
        assertEquals(20, children[0].getLeft());
        // Type 2 starts the second child at the first child's right edge, 20 + 100 = 120, plus its
        // own left of 10, giving 130. Its top is its own 10.
        assertEquals(130, children[1].getLeft());
        assertEquals(10, children[1].getTop());
    }

    @Test
    public void verticalFlowPutsEachChildBelowThePrevious() {
        View[] children = layOut(3);
        assertEquals(30, children[0].getTop());
        // Type 3 does the same downwards: 30 + 50 = 80, plus 10 gives 90, while left stays at its
        // own 10.
        assertEquals(90, children[1].getTop());
        assertEquals(10, children[1].getLeft());
    }

    @Test
    public void theGridGivesEachChildTheColumnsOfItsBreakpointAgainWhenTheDeviceTurns() throws Exception {
        bocmyagentmobile activity = AppDriver.startApp();
        // The screen is 320dp wide, so the breakpoint 400 holds: each child skips 1 of 12 columns
        // (40px, truncated to 39) and takes 3 (120px), three to a row; the fourth starts the next.
        assertTrue(AppDriver.run("var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var grid = new voltmx.ui.FlexContainer({id: 'grid', left: '0dp', top: '0dp', width: '100%',"
                + " height: '200dp', layoutType: 4}, {}, {});\n"
                + "['c1', 'c2', 'c3', 'c4'].forEach(function (id) { grid.add(new voltmx.ui.FlexContainer({id: id,"
                + " height: '50dp', layoutType: 1, responsiveConfig: {span: {'400': 3, '1024': 6},"
                + " offset: {'400': 1, '1024': 0}}}, {}, {})); });\n"
                + "frm.add(grid, new voltmx.ui.SegmentedUI2({id: 'seg', top: '300dp', width: '50%', height: '50dp'},"
                + " {padding: [10, 0, 0, 0]}, {})); frm.show();"));
        View window = activity.getWindow().getDecorView();
        // Waits on c4, the last cell, to have a width, so all four cells are placed.
        AppDriver.idleUntil(() -> window.findViewWithTag("c4") != null && window.findViewWithTag("c4").getWidth() > 0);
        // Three cells to a row: 39, then 39 + 120 + 39 = 198, then 357. A fourth would end at 636,
        // past the 480px row, so c4 wraps to left 39 and top 75, one 50dp cell height down.
        assertCells(window, 120, new int[][]{{39, 0}, {198, 0}, {357, 0}, {39, 75}});
        // 10 percent of the form's 480px.
        assertEquals(48, window.findViewWithTag("seg").getPaddingLeft());

        // Turned, the screen is 480dp wide: the breakpoint 1024 holds, two cells of 6 columns a
        // row, and the list's padding is 10 percent of the form's 720px.
        RuntimeEnvironment.setQualifiers("+land");
        // Telling the controller of the change lays the form out again at the new width.
        AppDriver.controller.configurationChange();
        // The padding reaching 72 shows that the new layout has happened.
        AppDriver.idleUntil(() -> window.findViewWithTag("seg").getPaddingLeft() == 72);
        // The same activity object is still current after the turn.
        assertEquals(activity, AppDriver.controller.get());
        // Span 6 of 12 columns over 720px is 360px with no offset, so there are two cells to a
        // row, at 0 and 360, and the second row starts at 75.
        assertCells(window, 360, new int[][]{{0, 0}, {360, 0}, {0, 75}, {360, 75}});
        assertEquals(72, window.findViewWithTag("seg").getPaddingLeft());
    }

    @Test
    public void aRippleBackgroundWithNoColourShowsItsLayers() throws Exception {
        bocmyagentmobile activity = AppDriver.startApp();
        assertTrue(AppDriver.run("var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "frm.add(new voltmx.ui.FlexContainer({id: 'box', left: '0dp', top: '0dp', width: '100dp',"
                + " height: '50dp', layoutType: 1, rippleBackground: {contentLayers: [{background: '0000ff00',"
                + " backgroundType: 0}]}}, {}, {})); frm.show();"));
        View window = activity.getWindow().getDecorView();
        AppDriver.idleUntil(() -> window.findViewWithTag("box") != null && window.findViewWithTag("box").getWidth() > 0);
        // The background must be a RippleDrawable whose first layer is a colour drawable holding
        // the content layer's background.
        RippleDrawable ripple = (RippleDrawable) window.findViewWithTag("box").getBackground();
        assertEquals(Color.BLUE, ((ColorDrawable) ripple.getDrawable(0)).getColor());
    }

    /** Cells c1.. stand at these {left, top} and are this wide. */
    private static void assertCells(View window, int width, int[][] frames) {
        for (int i = 0; i < frames.length; i++) {
            // Cell i + 1 is found by the tag "c" + (i + 1), so frames[0] belongs to c1.
            View cell = window.findViewWithTag("c" + (i + 1));
            assertEquals(frames[i][0], cell.getLeft());
            assertEquals(frames[i][1], cell.getTop());
            assertEquals(width, cell.getWidth());
        }
    }
}
