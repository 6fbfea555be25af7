/*
 * Tests a script-built segmented list on a shown form under Robolectric. Each test starts the app
 * and runs the FORM prelude plus a list call through AppDriver. It waits until the "seg" view is
 * laid out, then checks three things: the concatenated texts of the list's views, script values
 * read back through a global, and the log array that onRowClick fills. Taps and drags go through
 * the window's decor view at the target's place on screen. show (or an equivalent script) must run
 * before row, tap or drag, because they all look up the "seg" view.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.SegmentedUI2Lib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The default segmented list (SegmentedUI2) as a script builds it on a shown form: rows from a
 * row template and widgetDataMap, sections with headers, taps, selection, the data operations and
 * the search filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SegmentTest {
    /**
     * Script prelude shared by the tests. list(props) copies each key of props over its defaults,
     * so a test's own data, onRowClick or selectionBehavior replaces the default. The default
     * onRowClick pushes "section:row" to log, which the tap tests read back.
     */
    static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var row = new voltmx.ui.FlexContainer({id: 'row', left: '0dp', top: '0dp', width: '100%',"
            + " height: '40dp', layoutType: 1}, {}, {});\n"
            + "row.add(new voltmx.ui.Label({id: 'lblName', left: '0dp', top: '0dp', width: '50%', height: '40dp'}, {}, {}),"
            + " new voltmx.ui.Label({id: 'lblQty', left: '50%', top: '0dp', width: '50%', height: '40dp'}, {}, {}));\n"
            + "var hdr = new voltmx.ui.FlexContainer({id: 'hdr', left: '0dp', top: '0dp', width: '100%',"
            + " height: '30dp', layoutType: 1}, {}, {});\n"
            + "hdr.add(new voltmx.ui.Label({id: 'lblHead', left: '0dp', top: '0dp', width: '100%', height: '30dp'}, {}, {}));\n"
            + "function item(name, qty) { return {name: name, qty: qty}; }\n"
            + "function list(props) {\n"
            + "  var basic = {id: 'seg', left: '0dp', top: '0dp', width: '100%', height: '500dp', rowTemplate: row,"
            + " sectionHeaderTemplate: hdr, widgetDataMap: {lblName: 'name', lblQty: 'qty', lblHead: 'head'},"
            + " onRowClick: function (w, s, r) { log.push(s + ':' + r); }};\n"
            + "  for (var k in props) { basic[k] = props[k]; }\n"
            + "  return new voltmx.ui.SegmentedUI2(basic, {}, {});\n"
            + "}\n";

    /**
     * Set afresh before each test; every view lookup goes through its window's decor view.
     */
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private View view(String id) {
        // Looks up the view tagged with the widget id; the result is null until the form holding
        // the widget has been shown.
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private void show(String props) throws Exception {
        // props is pasted into the script as a JavaScript expression, so it must be a valid object
        // literal; the assertion fails the test if the script run fails.
        assertTrue(AppDriver.run(FORM + "var seg = list(" + props + ");\nfrm.add(seg); frm.show();"));
        // Waits for a nonzero height as well as the view, so rows exist and are laid out before
        // texts or row positions are read.
        AppDriver.idleUntil(() -> view("seg") != null && view("seg").getHeight() > 0);
    }

    /** Runs the script and waits until the list shows the texts. */
    private void showsAfter(String script, String texts) throws Exception {
        // The script itself is the failure message, so a failed run names the script that broke.
        assertTrue(script, AppDriver.run(script));
        // Data changes show on a later layout pass, so this idles the looper until the texts
        // match; the assertion below then fails with the expected and actual texts.
        AppDriver.idleUntil(() -> texts.equals(AppDriver.texts(view("seg"))));
        assertEquals(texts, AppDriver.texts(view("seg")));
    }

    /** A script expression's value, taken on the VM thread while the main looper runs. */
    private static Object value(String expression) throws Exception {
        // The parentheses make object literals and function expressions parse as one expression.
        // The global probed carries the value out to eval, which returns script numbers as Double
        // (3.0, 9999.0).
        assertTrue(expression, AppDriver.run("var probed = (" + expression + ");"));
        return AppDriver.eval("probed");
    }

    private View row(int position) {
        // position is the adapter position, which counts section headers and the pull header. With
        // sections Fruit(Apple, Banana) and Nuts(Almond), position 4 is Almond. findViewByPosition
        // gives null for a position that is not laid out.
        return ((RecyclerHost) view("seg")).getLayoutManager().findViewByPosition(position);
    }

    private void tap(View target) {
        AppDriver.tap(activity.getWindow().getDecorView(), target);
    }

    /**
     * Prints the view tree depth first, one line per view: class, tag, frame and, for a TextView,
     * its text. Each level is indented by two more spaces.
     */
    static void dump(View v, String indent) {
        System.out.println(indent + v.getClass().getSimpleName() + " tag=" + v.getTag() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight()
                + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                dump(((android.view.ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void rowsShowTheirDataAndATapRunsOnRowClick() throws Exception {
        // onRowClick finds the tapped row selected.
        show("{onRowClick: function (w, s, r) { log.push(s + ':' + r + ' ' + w.selectedRowIndex + ' '"
                + " + (w.selectedRowItems && w.selectedRowItems[0].name)); },"
                + " data: [item('Apple', '1'), item('Banana', '2'), item('Cherry', '3')]}");
        // Texts run row by row and, within a row, in template order: lblName before lblQty.
        assertEquals("Apple\n1\nBanana\n2\nCherry\n3\n", AppDriver.texts(view("seg")));

        tap(row(1));
        // log.length comes back as a Double, so the wait compares with Double.valueOf rather than
        // an int.
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // The callback already sees the tapped row selected. Row 1 of section 0 gives "0:1",
        // selectedRowIndex "0,1" and the item Banana.
        assertEquals("0:1 0,1 Banana", AppDriver.eval("log[0]"));
        // A script's selectedRowIndex names the selected row and its data.
        assertTrue(AppDriver.run("seg.selectedRowIndex = [0, 2];"));
        assertEquals("0,2", value("seg.selectedRowIndex.join(',')"));
        assertEquals("Cherry", value("seg.selectedRowItems[0].name"));
    }

    @Test
    public void tapsToggleRowsInMultipleSelection() throws Exception {
        // selectionBehavior 2 turns taps into toggles that keep several rows selected.
        show("{selectionBehavior: 2, data: [item('Apple', '1'), item('Banana', '2'), item('Cherry', '3')]}");
        tap(row(0));
        tap(row(2));
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")));
        // selectedRowIndices holds [section, [rows]] pairs. Taps on rows 0 and 2 give the single
        // pair "0:0,2".
        assertEquals("0:0,2", value("seg.selectedRowIndices.map(function (s) { return s[0] + ':' + s[1].join(','); }).join(';')"));
        assertEquals("Apple,Cherry", value("seg.selectedRowItems.map(function (r) { return r.name; }).join(',')"));
        // A second tap on row 0 deselects it, leaving only Cherry. onRowClick still runs, so log
        // reaches 3.
        tap(row(0));
        AppDriver.idleUntil(() -> Double.valueOf(3).equals(AppDriver.eval("log.length")));
        assertEquals("Cherry", value("seg.selectedRowItems.map(function (r) { return r.name; }).join(',')"));
    }

    @Test
    public void sectionsShowTheirHeadersAndATapGivesTheSectionAndRow() throws Exception {
        show("{data: [[{head: 'Fruit'}, [item('Apple', '1'), item('Banana', '2')]],"
                + " [{head: 'Nuts'}, [item('Almond', '5')]]]}");
        // Each header's text comes before the texts of its section's rows.
        assertEquals("Fruit\nApple\n1\nBanana\n2\nNuts\nAlmond\n5\n", AppDriver.texts(view("seg")));
        // Positions: Fruit 0, Apple 1, Banana 2, Nuts 3, Almond 4. Tapping Almond therefore logs
        // section 1, row 0.
        tap(row(4));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("1:0", AppDriver.eval("log[0]"));
    }

    @Test
    public void theDataOperationsChangeTheRowsShown() throws Exception {
        show("{data: [item('Apple', '1')]}");
        showsAfter("seg.addAll([item('Banana', '2'), item('Cherry', '3')]);", "Apple\n1\nBanana\n2\nCherry\n3\n");
        // addDataAt inserts before the given index, so Apricot lands between Apple and Banana;
        // setDataAt at 2 then replaces Banana.
        showsAfter("seg.addDataAt(item('Apricot', '4'), 1);", "Apple\n1\nApricot\n4\nBanana\n2\nCherry\n3\n");
        showsAfter("seg.setDataAt(item('Blueberry', '6'), 2);", "Apple\n1\nApricot\n4\nBlueberry\n6\nCherry\n3\n");
        showsAfter("seg.removeAt(0);", "Apricot\n4\nBlueberry\n6\nCherry\n3\n");
        assertEquals(3.0, value("seg.data.length"));
        showsAfter("seg.removeAll();", "");
        showsAfter("seg.setData([item('Date', '7')]);", "Date\n7\n");
        // With rows animated as they show, a row redrawn for its selection goes back to the pool
        // afterwards.
        assertTrue(AppDriver.run("seg.onRowDisplay = function () {}; seg.selectedRowIndex = [0, 0];"));
        // One second of looper time lets the row animations that onRowDisplay enables finish
        // before the recyclable check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((RecyclerHost) view("seg")).getChildViewHolder(row(0)).isRecyclable());
    }

    @Test
    public void sectionsAreAddedAndRemovedAndRowsAddressedWithinThem() throws Exception {
        show("{data: [[{head: 'Fruit'}, [item('Apple', '1')]]]}");
        showsAfter("seg.addSectionAt([[{head: 'Nuts'}, [item('Almond', '5'), item('Pecan', '6')]]], 1);",
                "Fruit\nApple\n1\nNuts\nAlmond\n5\nPecan\n6\n");
        // With a section index, the row index counts within that section. Row 1 of Nuts puts
        // Cashew between Almond and Pecan.
        showsAfter("seg.addDataAt(item('Cashew', '8'), 1, 1);", "Fruit\nApple\n1\nNuts\nAlmond\n5\nCashew\n8\nPecan\n6\n");
        showsAfter("seg.setDataAt(item('Walnut', '9'), 2, 1);", "Fruit\nApple\n1\nNuts\nAlmond\n5\nCashew\n8\nWalnut\n9\n");
        // removeAt(0, 1) drops Almond, the first row of Nuts, and leaves the Fruit section
        // untouched.
        showsAfter("seg.removeAt(0, 1);", "Fruit\nApple\n1\nNuts\nCashew\n8\nWalnut\n9\n");
        // Removing a section takes its header and all of its rows.
        showsAfter("seg.removeSectionAt(0);", "Nuts\nCashew\n8\nWalnut\n9\n");
        // Plain rows stand in one section without a header, which can be removed too.
        showsAfter("seg.setData([item('Date', '7'), item('Fig', '8')]);", "Date\n7\nFig\n8\n");
        showsAfter("seg.removeSectionAt(0);", "");
    }

    @Test
    public void searchTextFiltersTheRowsAndClearSearchBringsThemBack() throws Exception {
        show("{data: [item('Apple', '1'), item('Banana', '2'), item('Pineapple', '3')]}");
        showsAfter("var found = seg.searchText([{textToSearch: 'APPLE', caseSensitive: false,"
                + " searchableWidgets: ['lblName']}], {});", "Apple\n1\nPineapple\n3\n");
        // searchText returns [section, row] pairs in the whole data. The case-insensitive 'APPLE'
        // matches Apple (0,0) and Pineapple (0,2), but not Banana.
        assertEquals("0,0;0,2", value("found.map(function (p) { return p.join(','); }).join(';')"));
        // A tap on a filtered row reports the row's index in the whole data.
        tap(row(1));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // The filtered list shows Pineapple at position 1, yet the log carries its full-data row,
        // 2.
        assertEquals("0:2", AppDriver.eval("log[0]"));
        showsAfter("seg.clearSearch();", "Apple\n1\nBanana\n2\nPineapple\n3\n");
    }

    /** A finger's drag on the list by dy pixels in steps, each step laid out, then let go. */
    private void drag(int dy) throws Exception {
        View window = activity.getWindow().getDecorView();
        View list = view("seg");
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The touch starts 50 px inside the edge the finger moves away from: near the top for a
        // downward drag, near the bottom for an upward one. This keeps the path inside the list.
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + (dy > 0 ? 50 : list.getHeight() - 50);
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE,
                    x, y + dy * i / steps, 0));
            // An idle after each move lets the list scroll and lay out before the next event, as a
            // real finger's frames would.
            AppDriver.idleUntil(() -> true);
        }
        // Released 300 ms after the touch went down, 100 ms after the last move.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.idleUntil(() -> true);
    }

    @Test
    public void pullingPastTheHeaderRunsOnPullAndPushingAtTheEndRunsOnPush() throws Exception {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            // Builds twenty items r0 to r19, with quantities 0 to 19, as script text.
            rows.append(i > 0 ? ", " : "").append("item('r").append(i).append("', '").append(i).append("')");
        }
        show("{pullToRefreshI18NKey: 'Pull me', releaseToPullRefreshI18NKey: 'Let go', pushToRefreshI18NKey: 'Push me',"
                + " scrollingEvents: {onPull: function () { log.push('pull'); }, onPush: function () { log.push('push'); }},"
                + " data: [" + rows + "]}");
        // With pull-to-refresh keys set, position 0 is a header view; its first child shows the
        // pull text.
        assertEquals("Pull me", ((android.widget.TextView) ((android.view.ViewGroup) row(0)).getChildAt(0)).getText().toString());
        drag(300);
        AppDriver.idleUntil(() -> AppDriver.eval("log.join()").toString().contains("pull"));
        // Splitting on 'pull' and subtracting one counts its occurrences, so exactly one
        // drag-triggered onPull is required.
        assertEquals(1.0, AppDriver.eval("log.join().split('pull').length - 1"));

        ((RecyclerHost) view("seg")).scrollToPosition(21);
        AppDriver.idleUntil(() -> !view("seg").canScrollVertically(1));
        drag(-300);
        AppDriver.idleUntil(() -> AppDriver.eval("log.join()").toString().contains("push"));
        // Keeps only entries four characters long, which 'pull' and 'push' are, and checks they
        // came in that order.
        assertEquals("pull,push", AppDriver.eval("log.filter(function (e) { return e.length == 4; }).join()"));
    }

    @Test
    public void absoluteIndexesCountTheRowsOfEverySection() throws Exception {
        show("{data: [[{head: 'Fruit'}, [item('Apple', '1'), item('Banana', '2')]], [{head: 'Nuts'}, [item('Almond', '5')]]]}");
        // Without a section index, the row index counts across all sections: Apple 0, Banana 1,
        // Almond 2. Cashew is therefore inserted at the head of Nuts.
        showsAfter("seg.addDataAt(item('Cashew', '8'), 2);", "Fruit\nApple\n1\nBanana\n2\nNuts\nCashew\n8\nAlmond\n5\n");
        // Almond has moved to absolute index 3, so it is the row replaced by Pecan.
        showsAfter("seg.setDataAt(item('Pecan', '6'), 3);", "Fruit\nApple\n1\nBanana\n2\nNuts\nCashew\n8\nPecan\n6\n");
        showsAfter("seg.removeAt(1);", "Fruit\nApple\n1\nNuts\nCashew\n8\nPecan\n6\n");
        // An index past the rows changes nothing; rows given with sections are refused.
        showsAfter("seg.removeAt(9); seg.setDataAt(item('None', '0'), 9);", "Fruit\nApple\n1\nNuts\nCashew\n8\nPecan\n6\n");
        // Passing an array where one row belongs is refused with error code 9999.
        assertEquals(9999.0, value("(function () { try { seg.addDataAt([item('x', '1')], 0); } catch (e) { return e.code; } })()"));
        tap(row(4));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // Positions are now Fruit 0, Apple 1, Nuts 2, Cashew 3, Pecan 4, so Pecan is section 1,
        // row 1.
        assertEquals("1:1", AppDriver.eval("log[0]"));
    }

    @Test
    public void rowsAreClonesOfTheirTemplate() throws Exception {
        assertTrue(AppDriver.run(FORM + "var tall = new voltmx.ui.FlexContainer({id: 'tall', left: '0dp', top: '0dp',"
                + " width: '100%', height: '70dp', layoutType: 1}, {}, {});\n"
                + "tall.add(new voltmx.ui.Label({id: 'lblName', left: '0dp', top: '0dp', width: '100%', height: '70dp'}, {}, {}));\n"
                + "var seg = list({data: [item('Apple', '1'), {name: 'Banana', qty: '2', template: tall}, item('Cherry', '3')]});\n"
                + "frm.add(seg); frm.show();"));
        AppDriver.idleUntil(() -> view("seg") != null && view("seg").getHeight() > 0);
        // Banana's own template has no lblQty, so its quantity shows no text.
        assertEquals("Apple\n1\nBanana\nCherry\n3\n", AppDriver.texts(view("seg")));
        // A row's own template sets its height; the others take the row template's.
        assertEquals(40, row(0).getHeight());
        assertEquals(70, row(1).getHeight());
        // Cherry starts below Apple (40) and Banana (70): 40 + 70 = 110.
        assertEquals(110, row(2).getTop());
        // Each row is a copy: the templates keep their own texts, and rows do not share views.
        assertEquals("Label", value("row.lblName.text"));
        assertEquals("Label", value("tall.lblName.text"));
        assertTrue(row(0) != row(2) && ((android.view.ViewGroup) row(0)).getChildAt(0) != ((android.view.ViewGroup) row(2)).getChildAt(0));
        // A row set again binds its data to the same kind of copy.
        showsAfter("seg.setDataAt({name: 'Blueberry', qty: '4'}, 1);", "Apple\n1\nBlueberry\n4\nCherry\n3\n");
        // Without a template key the row goes back to the row template, so its height returns to
        // 40.
        AppDriver.idleUntil(() -> row(1).getHeight() == 40);
        assertEquals(40, row(1).getHeight());
    }

    @Test
    public void searchKeepsTheHeadersOfSectionsWithMatchesAndCombinesConditions() throws Exception {
        show("{data: [[{head: 'Fruit'}, [item('Apple', '1'), item('Banana', '2')]],"
                + " [{head: 'Nuts'}, [item('Almond', '5'), item('Pecan', '6')]]]}");
        // With searchType 1, 'a' keeps only names starting with it: Apple and Almond, not Banana
        // or Pecan. showSectionHeaderFooter keeps the headers of sections that still have rows.
        showsAfter("seg.searchText([{textToSearch: 'a', searchType: 1, caseSensitive: false, searchableWidgets: ['lblName']}],"
                + " {showSectionHeaderFooter: true});", "Fruit\nApple\n1\nNuts\nAlmond\n5\n");
        // Two conditions joined by 0 must both hold here. Almond starts with a and has 5; Apple
        // fails the quantity test.
        showsAfter("seg.searchText([{textToSearch: 'a', searchType: 1, caseSensitive: false, searchableWidgets: ['lblName']}, 0,"
                + " {textToSearch: '5', searchableWidgets: ['lblQty']}], {});", "Nuts\nAlmond\n5\n");
        tap(row(1));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // Nuts header is position 0 and Almond position 1, logged as section 1, row 0.
        assertEquals("1:0", AppDriver.eval("log[0]"));
        // Without searchType, 'an' matches anywhere in the name: Banana and Pecan. With headers
        // off, only the rows remain.
        showsAfter("seg.searchText([{textToSearch: 'an', searchableWidgets: ['lblName']}], {showSectionHeaderFooter: false});",
                "Banana\n2\nPecan\n6\n");
        showsAfter("seg.clearSearch();", "Fruit\nApple\n1\nBanana\n2\nNuts\nAlmond\n5\nPecan\n6\n");
    }

    @Test
    public void theListIsBuiltUnderItsTypeNameAndAsSegmentedUI() throws Exception {
        // Builds one list through the SegmentUI2 constructor and one through SegmentedUI. Each is
        // filled after the form shows, by setData and addAll respectively.
        assertTrue(AppDriver.run(FORM + "var seg = new voltmx.ui.SegmentUI2({id: 'seg', left: '0dp', top: '0dp', width: '100%',"
                + " height: '200dp', rowTemplate: row, widgetDataMap: {lblName: 'name', lblQty: 'qty'}}, {}, {});\n"
                + "var old = new voltmx.ui.SegmentedUI({id: 'old', left: '0dp', top: '200dp', width: '100%',"
                + " height: '200dp', rowTemplate: row, widgetDataMap: {lblName: 'name', lblQty: 'qty'}}, {}, {});\n"
                + "frm.add(seg, old); frm.show(); seg.setData([item('Apple', '1')]); old.addAll([item('Fig', '9')]);"));
        // Waits on the list filled last, so both lists have their rows when the assertions run.
        AppDriver.idleUntil(() -> view("old") != null && "Fig\n9\n".equals(AppDriver.texts(view("old"))));
        assertEquals("Apple\n1\n", AppDriver.texts(view("seg")));
        assertEquals("Fig\n9\n", AppDriver.texts(view("old")));
    }

    @Test
    public void wrongArgumentsThrowTheSegmentError() throws Exception {
        show("{data: [item('Apple', '1')]}");
        // A string row, a missing data argument and a string section index all throw error code
        // 11001. 'none' would mark a call that did not throw.
        assertEquals("11001,11001,11001", value("[function () { seg.addDataAt('x', 1); },"
                + " function () { seg.setData(); }, function () { seg.removeSectionAt('0'); }]"
                + ".map(function (f) { try { f(); return 'none'; } catch (e) { return e.code; } }).join(',')"));
    }
}
