/*
 * Robolectric tests for the segmented list's paging forms, built from script on a shown form:
 * viewType 1 gives a pager with one row per page, and viewType 2 lays the rows out side by side.
 * Each test shows the list through SegmentTest.FORM and its list helper, then drives it with raw
 * touch sequences, taps and script data calls. Callbacks push "section:row" strings into the
 * script's log. The tests read the log back with AppDriver.eval and wait on its length, because
 * the views change after the script returns. Pager swipes go through swipeToNextPage, which steps
 * the looper and the pager's scroll frame by frame until the swipe is reported.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The segment's other forms, chosen by viewType: the page view (1) and the cover flow (2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PageViewTest {
    /**
     * Set before each test; its window's decor view is where views are looked up and where touches
     * are sent.
     */
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private View view(String id) {
        // Widgets are found by their script id used as the view tag, so "seg" is the list.
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private void show(String props) throws Exception {
        // The props text is pasted in as a script object literal, which list copies over FORM's
        // defaults; run must report success or the test fails here.
        assertTrue(AppDriver.run(SegmentTest.FORM + "var seg = list(" + props + ");\nfrm.add(seg); frm.show();"));
        // Waits until the list is laid out with a height, so later reads of sizes and positions
        // are not zero.
        AppDriver.idleUntil(() -> view("seg") != null && view("seg").getHeight() > 0);
    }

    /** A finger drawn from right to left across the view. */
    private void swipeLeft(View target) {
        swipe(target, 1);
    }

    /** A finger drawn from left to right across the view. */
    private void swipeRight(View target) {
        swipe(target, -1);
    }

    /**
     * A direction of 1 starts at 90% of the width and moves left, and -1 starts at 10% and moves
     * right. Ten moves of 8% each come 10 ms apart, and the finger lifts at 110 ms, 80% of the
     * width away. For a 360 px view swiped left, x runs from 324 down to 36, 288 px in all.
     */
    private void swipe(View target, int direction) {
        // Sending to the decor view lets normal dispatch route the events to the view under the
        // point, as a real finger would.
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        // Window coordinates, to match events dispatched at the decor view.
        target.getLocationInWindow(at);
        float y = at[1] + target.getHeight() / 2f;
        float from = at[0] + target.getWidth() * (direction > 0 ? 0.9f : 0.1f);
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    from - direction * i * target.getWidth() * 0.08f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP,
                from - direction * target.getWidth() * 0.8f, y, 0));
    }

    /** The texts of the page the pager shows now. */
    private static String currentPage(SegPageView pages) {
        // The current page is found by scroll position, not by child index.
        ViewGroup pager = pages.pager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A settled pager has scrolled exactly to its current page's left edge.
            if (page.getLeft() == pager.getScrollX()) {
                return AppDriver.texts(page);
            }
        }
        // Null when no child lines up, such as mid-scroll or with no pages.
        return null;
    }

    @Test
    public void thePageViewShowsARowAPageAndASwipeRunsOnSwipe() throws Exception {
        // onSwipe logs the section and row of the page it arrives at.
        show("{viewType: 1, height: '200dp', onSwipe: function (w, s, r) { log.push(s + ':' + r); },"
                + " data: [item('Apple', '1'), item('Banana', '2'), item('Cherry', '3')]}");
        SegPageView pages = (SegPageView) view("seg");
        // One page per row, so three rows give three pages.
        assertEquals(3, pages.pager.getAdapter().getCount());
        // The page's label texts, each followed by a newline.
        assertEquals("Apple\n1\n", currentPage(pages));

        swipeToNextPage(pages, 1);
        assertEquals(1, pages.pager.getCurrentItem());
        assertEquals("Banana\n2\n", currentPage(pages));
        // Section 0, row 1: the swipe reported Banana.
        assertEquals("0:1", AppDriver.eval("log[0]"));
    }

    @Test
    public void theCoverFlowShowsItsRowsSideBySideTurnedAwayFromTheCurrentOne() throws Exception {
        // Rows are 50% wide, 10 px apart, and turned 45 degrees when off centre.
        show("{viewType: 2, height: '200dp', onSwipe: function (w, s, r) { log.push(s + ':' + r); },"
                + " viewConfig: {coverflowConfig: {rowItemWidth: 50, spaceBetweenRowItems: 10, rowItemRotationAngle: 45}},"
                + " data: [item('Apple', '1'), item('Banana', '2'), item('Cherry', '3')]}");
        ViewGroup flow = (ViewGroup) view("seg");
        assertEquals(3, flow.getChildCount());
        assertEquals("Apple\n1\nBanana\n2\nCherry\n3\n", AppDriver.texts(flow));
        // Each row is half the screen wide (180 px), the current one in the middle, the next one
        // 10 px after it and turned away by the rotation angle.
        View first = flow.getChildAt(0);
        View second = flow.getChildAt(1);
        // At mdpi one dp is one pixel, so the 360 px wide list gives rows of 50% of 360, that is
        // 180.
        assertEquals(180, first.getWidth());
        // The current row is centred: (360 - 180) / 2 = 90.
        assertEquals((flow.getWidth() - 180) / 2, first.getLeft());
        assertEquals(first.getRight() + 10, second.getLeft());
        assertEquals(0f, first.getRotationY(), 0f);
        assertEquals(-45f, second.getRotationY(), 0f);

        // A leftward swipe brings the next row to the centre.
        swipeLeft(flow);
        // Script numbers arrive as Double, so the count is compared with Double.valueOf.
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("0:1", AppDriver.eval("log[0]"));
        // Banana now takes the centre position Apple had.
        assertEquals((flow.getWidth() - 180) / 2, second.getLeft());
        // The row now left of centre turns the other way, +45 where the right side had -45.
        assertEquals(45f, first.getRotationY(), 0f);

        // A row added later gets its own child in the flow, so the count is waited on.
        assertTrue(AppDriver.run("seg.addAll([item('Date', '4')]);"));
        AppDriver.idleUntil(() -> flow.getChildCount() == 4);
        assertEquals("Apple\n1\nBanana\n2\nCherry\n3\nDate\n4\n", AppDriver.texts(flow));
    }

    /** Swipes the pager left and lets it settle, a frame each 16 ms, until the log has n entries. */
    private void swipeToNextPage(SegPageView pages, int n) throws Exception {
        swipeLeft(pages.pager);
        // Each poll advances the main looper by 16 ms, about one frame at 60 Hz, and calls
        // computeScroll, which drawing would normally call, so the pager's scroll animation moves
        // on without rendering.
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pages.pager.computeScroll();
            // Stops once onSwipe has logged n entries in all, so n counts the swipes since the
            // list was shown.
            return Double.valueOf(n).equals(AppDriver.eval("log.length"));
        });
    }

    @Test
    public void sectionHeadersGetNoPageAndPagesMapToTheirSectionAndRow() throws Exception {
        show("{viewType: 1, height: '200dp', onSwipe: function (w, s, r) { log.push(s + ':' + r); },"
                + " data: [[{head: 'Fruit'}, [item('Apple', '1'), item('Banana', '2')]],"
                + " [{head: 'Nuts'}, [item('Almond', '5'), item('Brazil', '6')]]]}");
        SegPageView pages = (SegPageView) view("seg");
        // Four rows in two sections give four pages; the headers Fruit and Nuts get none.
        assertEquals(4, pages.pager.getAdapter().getCount());
        // Each call waits for its own log entry, so one swipe settles before the next starts.
        swipeToNextPage(pages, 1);
        swipeToNextPage(pages, 2);
        swipeToNextPage(pages, 3);
        // Pages run 0:0, 0:1, 1:0, 1:1, so three swipes from the first report the last three.
        assertEquals("0:1,1:0,1:1", AppDriver.eval("log.join()"));
        assertEquals("Brazil\n6\n", currentPage(pages));
    }

    @Test
    public void sectionsAddedAndRemovedKeepThePagesOfTheOthers() throws Exception {
        show("{viewType: 1, height: '200dp', onSwipe: function (w, s, r) { log.push(s + ':' + r); },"
                + " data: [[{head: 'Fruit'}, [item('Apple', '1'), item('Banana', '2')]], [{head: 'Nuts'}, [item('Almond', '5')]]]}");
        SegPageView pages = (SegPageView) view("seg");
        // Veg goes in at index 1, after Fruit, and then Fruit is removed, leaving Veg (Carrot) and
        // Nuts (Almond), one page each.
        assertTrue(AppDriver.run("seg.addSectionAt([[{head: 'Veg'}, [item('Carrot', '8')]]], 1); seg.removeSectionAt(0);"));
        AppDriver.idleUntil(() -> pages.pager.getAdapter().getCount() == 2);
        // The pager stands at the first page, now Carrot.
        assertEquals("Carrot\n8\n", currentPage(pages));
        swipeToNextPage(pages, 1);
        assertEquals("Almond\n5\n", currentPage(pages));
        // With Fruit gone Nuts is section 1, so Almond reports as 1:0.
        assertEquals("1:0", AppDriver.eval("log[0]"));
    }

    @Test
    public void theDataOperationsChangeThePagesAndATapRunsOnRowClick() throws Exception {
        show("{viewType: 1, height: '200dp', data: [item('Apple', '1')]}");
        SegPageView pages = (SegPageView) view("seg");
        // Traced: Apple, then addAll gives Apple, Banana, Cherry; addDataAt at 1 gives Apple,
        // Apricot, Banana, Cherry; setDataAt at 2 replaces Banana with Blueberry; removeAt(0)
        // leaves Apricot, Blueberry, Cherry.
        assertTrue(AppDriver.run("seg.addAll([item('Banana', '2'), item('Cherry', '3')]);"
                + " seg.addDataAt(item('Apricot', '4'), 1); seg.setDataAt(item('Blueberry', '6'), 2); seg.removeAt(0);"));
        // The pager's adapter catches up after the script returns, so the count is awaited.
        AppDriver.idleUntil(() -> pages.pager.getAdapter().getCount() == 3);
        assertEquals(3, pages.pager.getAdapter().getCount());
        assertEquals("Apricot\n4\n", currentPage(pages));
        assertEquals("Apricot,Blueberry,Cherry", AppDriver.eval("seg.data.map(function (r) { return r.name; }).join()"));

        // FORM's default onRowClick logs the tapped page's section and row; the tapped page is the
        // first, Apricot.
        AppDriver.tap(activity.getWindow().getDecorView(), pages.pager);
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("0:0", AppDriver.eval("log[0]"));

        // Setting the data property replaces the pages too.
        assertTrue(AppDriver.run("seg.data = [item('Fig', '7')];"));
        AppDriver.idleUntil(() -> pages.pager.getAdapter().getCount() == 1);
        assertEquals("Fig\n7\n", currentPage(pages));
        // Plain rows form one section without a header; removeSectionAt(0) removes it.
        assertTrue(AppDriver.run("seg.removeSectionAt(0);"));
        AppDriver.idleUntil(() -> pages.pager.getAdapter().getCount() == 0);
        assertEquals(0, pages.pager.getAdapter().getCount());
    }

    @Test
    public void aTouchOnThePageViewReachesOnDrag() throws Exception {
        // onDrag logs the widget id with each touch action.
        show("{viewType: 1, height: '200dp', onDrag: function (w, x, y, action) { log.push(w.id + ':' + action); },"
                + " data: [item('Apple', '1'), item('Banana', '2')]}");
        swipeLeft(((SegPageView) view("seg")).pager);
        // Keeps only the first of each repeated entry, in order, since every move logs the same
        // action.
        String actions = "log.filter(function (a, i) { return log.indexOf(a) == i; }).join()";
        // 0, 2 and 1 are Android's MotionEvent ACTION_DOWN, ACTION_MOVE and ACTION_UP.
        AppDriver.idleUntil(() -> "seg:0,seg:2,seg:1".equals(AppDriver.eval(actions)));
        assertEquals("seg:0,seg:2,seg:1", AppDriver.eval(actions));
    }

    @Test
    public void aRowIndexOutsideTheDataThrowsItsCode() throws Exception {
        show("{viewType: 1, height: '200dp', data: [item('Apple', '1')]}");
        // With one row in one section, row 3 and section 2 both lie outside the data.
        assertTrue(AppDriver.run("var codes = [];"
                + " try { seg.removeAt(3); } catch (e) { codes.push(e.code); }"
                + " try { seg.addDataAt(item('Kiwi', '9'), 0, 2); } catch (e) { codes.push(e.code); }"));
        // Both calls throw an error whose code is 9999.
        assertEquals("9999,9999", AppDriver.eval("codes.join()"));
    }

    @Test
    public void aCircularCoverFlowWrapsFromTheFirstRowToTheLast() throws Exception {
        // isCircular makes the flow wrap at its ends.
        show("{viewType: 2, height: '200dp', onSwipe: function (w, s, r) { log.push(s + ':' + r); },"
                + " viewConfig: {coverflowConfig: {rowItemWidth: 50, isCircular: true}},"
                + " data: [item('Apple', '1'), item('Banana', '2'), item('Cherry', '3')]}");
        ViewGroup flow = (ViewGroup) view("seg");
        // The last row waits on the left of the first one.
        assertTrue(flow.getChildAt(2).getLeft() < flow.getChildAt(0).getLeft());
        // A rightward swipe from the first row goes back, which wraps to the last row.
        swipeRight(flow);
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // Section 0, row 2: Cherry.
        assertEquals("0:2", AppDriver.eval("log[0]"));
    }
}
