/*
 * Each test runs the shared FORM script plus its own props, so the collection view is built on a
 * shown form inside a Robolectric activity. Then the checks read the rendered label texts, view
 * positions from the layout manager, and values from the script. At mdpi, 1dp is 1px, so the dp
 * sizes in the script show up unchanged as the pixel values asserted here. Taps and drags are
 * dispatched to the decor view, and the main looper is idled until the script's callbacks have
 * run.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.CollectionViewLib;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The collection view as a script builds it on a shown form: items from an item template laid out
 * by its layout, sections, the data operations, visible items, taps and wrong calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CollectionViewTest {
    /**
     * onItemSelect pushes "section:item" into log, and grid copies each given prop over the
     * defaults, so a test can replace data or add its own options.
     */
    static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var cell = new voltmx.ui.FlexContainer({id: 'cell', left: '0dp', top: '0dp', width: '120dp',"
            + " height: '60dp', layoutType: 1}, {}, {});\n"
            + "cell.add(new voltmx.ui.Label({id: 'lblName', left: '0dp', top: '0dp', width: '100%', height: '60dp'}, {}, {}));\n"
            + "var hdr = new voltmx.ui.FlexContainer({id: 'hdr', left: '0dp', top: '0dp', width: '100%',"
            + " height: '30dp', layoutType: 1}, {}, {});\n"
            + "hdr.add(new voltmx.ui.Label({id: 'lblHead', left: '0dp', top: '0dp', width: '100%', height: '30dp'}, {}, {}));\n"
            + "function item(name) { return {name: name}; }\n"
            + "function grid(props) {\n"
            + "  var basic = {id: 'cv', left: '0dp', top: '0dp', width: '360dp', height: '500dp', itemTemplate: cell,"
            + " sectionHeaderTemplate: hdr, widgetDataMap: {lblName: 'name', lblHead: 'head'},"
            + " onItemSelect: function (w, s, i) { log.push(s + ':' + i); }};\n"
            + "  for (var k in props) { basic[k] = props[k]; }\n"
            + "  return new voltmx.ui.CollectionView(basic, {}, {});\n"
            + "}\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        // A new app is started before each test, so no form or log carries over.
        activity = AppDriver.startApp();
    }

    private View view(String id) {
        // Widgets are found by view tag, using the widget id as the tag.
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private void show(String props) throws Exception {
        // The props text is pasted into the grid(...) call, so it must be a valid script object
        // literal.
        assertTrue(AppDriver.run(FORM + "var cv = grid(" + props + ");\nfrm.add(cv); frm.show();"));
        // Waits for a laid-out, nonzero height so that item positions are settled before any
        // assertion.
        AppDriver.idleUntil(() -> view("cv") != null && view("cv").getHeight() > 0);
    }

    private void showsAfter(String script, String texts) throws Exception {
        assertTrue(script, AppDriver.run(script));
        // The check waits until the rendered texts match, since the data operations reach the
        // views only after the main looper runs.
        AppDriver.idleUntil(() -> texts.equals(AppDriver.texts(view("cv"))));
        assertEquals(texts, AppDriver.texts(view("cv")));
    }

    private static Object value(String expression) throws Exception {
        // The expression's value is stored in a script global named probed and then read back,
        // because run only reports success.
        assertTrue(expression, AppDriver.run("var probed = (" + expression + ");"));
        return AppDriver.eval("probed");
    }

    private View item(int position) {
        // A position with no laid-out view gives null, as item(14) does before scrolling.
        return ((CollectionView) view("cv")).getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void itemsShowInTheLayoutAndATapRunsOnItemSelect() throws Exception {
        show("{data: [item('A'), item('B'), item('C'), item('D')], selectionBehavior: 1}");
        assertEquals("A\nB\nC\nD\n", AppDriver.texts(view("cv")));
        // Each cell template is 60dp tall, which is 60px at mdpi, so the second item starts at 60.
        assertEquals(60, item(1).getTop());
        AppDriver.tap(activity.getWindow().getDecorView(), item(2));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // The third item of the only section is logged as section 0, item 2.
        assertEquals("0:2", AppDriver.eval("log[0]"));
        // Once an item below the view has been set with an animation, the item that a new tap
        // deselects is redrawn and goes back to the pool afterwards.
        assertTrue(AppDriver.run("cv.addAll([item('E'), item('F'), item('G'), item('H'), item('I'), item('J'), item('K'), item('L')]);"
                + " cv.setDataAt([item('Y')], 11, 0, {});"));
        // A full second of looper time lets the item animations run to their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.tap(activity.getWindow().getDecorView(), item(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second tap lands on the item at position 1 and is logged as the second entry.
        assertEquals("0:1", AppDriver.eval("log[1]"));
        assertTrue(((CollectionView) view("cv")).getChildViewHolder(item(2)).isRecyclable());
    }

    @Test
    public void theFlexLayoutPlacesItemsByTheirTemplate() throws Exception {
        // Each item is placed by its template's flex properties, with its own data's values for
        // the template over them.
        show("{layout: 3, data: [{name: 'A'}, {name: 'B', cell: {left: '120dp'}},"
                + " {name: 'C', cell: {left: '240dp', top: '60dp'}}]}");
        assertEquals("A\nB\nC\n", AppDriver.texts(view("cv")));
        assertEquals(0, item(0).getLeft());
        // The second item's own cell data moves it to 120dp, while its top stays at the template's
        // 0.
        assertEquals(120, item(1).getLeft());
        assertEquals(0, item(1).getTop());
        assertEquals(240, item(2).getLeft());
        assertEquals(60, item(2).getTop());
        // Width comes from the template's 120dp, since the item's data does not change it.
        assertEquals(120, item(2).getWidth());
    }

    @Test
    public void sectionsShowTheirHeadersAndATapGivesTheSectionAndItem() throws Exception {
        show("{data: [[{head: 'Letters'}, [item('A'), item('B')]], [{head: 'Digits'}, [item('1')]]]}");
        assertEquals("Letters\nA\nB\nDigits\n1\n", AppDriver.texts(view("cv")));
        // Headers take adapter positions, so position 4 is Letters, A, B, Digits and then 1, which
        // is section 1, item 0.
        AppDriver.tap(activity.getWindow().getDecorView(), item(4));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("1:0", AppDriver.eval("log[0]"));
        // An empty section table among the sections is skipped.
        showsAfter("cv.setData([[{head: 'Letters'}, [item('A')]], [], [{head: 'Digits'}, [item('1')]]]);",
                "Letters\nA\nDigits\n1\n");
    }

    @Test
    public void theDataOperationsChangeTheItemsShown() throws Exception {
        show("{data: [item('A')]}");
        showsAfter("cv.addAll([item('B'), item('C')]);", "A\nB\nC\n");
        showsAfter("cv.addDataAt([item('X')], 1);", "A\nX\nB\nC\n");
        // Position 3 holds C at this point, so Y replaces C.
        showsAfter("cv.setDataAt([item('Y')], 3);", "A\nX\nB\nY\n");
        // Removing A shifts every later item down by one.
        showsAfter("cv.removeDataAt(0);", "X\nB\nY\n");
        showsAfter("cv.setData([item('P'), item('Q')]);", "P\nQ\n");
        showsAfter("cv.removeAll();", "");
    }

    @Test
    public void scrollingToAnItemBringsItIntoTheVisibleItems() throws Exception {
        show("{data: [" + "item('i0')" + ", item('i1'), item('i2'), item('i3'), item('i4'), item('i5'), item('i6'), item('i7'),"
                + " item('i8'), item('i9'), item('i10'), item('i11'), item('i12'), item('i13'), item('i14')]}");
        // The last of 15 items has no view until it is scrolled to.
        assertEquals(null, item(14));
        assertTrue(AppDriver.run("cv.scrollToItemAtIndex({sectionIndex: 0, itemIndex: 14});"));
        AppDriver.idleUntil(() -> item(14) != null);
        // pop() takes the last visible index, which must be the item scrolled to.
        assertEquals("14", value("String(cv.getIndicesForVisibleItems().pop().itemIndex)"));
        assertEquals("i14", value("cv.getVisibleItems().pop().lblName.text"));
        // A finger's drag brings back the first column, though no scroll callback is set.
        drag(200);
        AppDriver.idleUntil(() -> item(0) != null && item(0).getLeft() == 0);
        assertEquals(0, item(0).getLeft());
        // The count is kept when options follow it (the rows are out of sight, so nothing animates).
        assertTrue(AppDriver.run("cv.removeDataAt(13, 0, 2, {});"));
        // Two items removed from index 13 leave 15 - 2 = 13 items, whose last one is i12.
        assertEquals("13,i12", value("cv.data.length + ',' + cv.data[12].name"));
    }

    /** A finger's drag across the view by dx pixels in steps, then let go. */
    private void drag(int dx) throws Exception {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view("cv").getLocationInWindow(at);
        float x = at[0] + 50;
        float y = at[1] + 100;
        long now = SystemClock.uptimeMillis();
        // The loop sends twelve events 20 ms apart: a DOWN, ten MOVEs, and an UP.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Integer division gives dx/10 per step, 20px for a 200px drag, and from step 10 on
            // the finger stays at x + dx.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, x + dx * Math.min(i, 10) / 10, y, 0));
            // The looper is drained after each event so the view handles the events in order.
            AppDriver.idleUntil(() -> true);
        }
    }

    @Test
    public void wrongArgumentsThrowTheCollectionViewError() throws Exception {
        show("{data: [item('A')]}");
        // Each wrong call must throw an error whose code matches the expected one; a call that
        // does not throw yields 'none' and fails the join.
        assertEquals("11001,11001,11001", value("[function () { cv.addDataAt('x', 1); },"
                + " function () { cv.setData(); }, function () { cv.removeDataAt(0, 0, 'two'); }]"
                + ".map(function (f) { try { f(); return 'none'; } catch (e) { return e.code; } }).join(',')"));
    }
}
