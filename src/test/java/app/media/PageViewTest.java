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
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.SegmentedUI2Lib;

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
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        KonyMain.getJsVm().registerLibrary("Form", new FormJSLib());
        KonyMain.getJsVm().registerLibrary("FlexContainer", new FlexContainerJSLib());
        KonyMain.getJsVm().registerLibrary("SegmentedUI2", new SegmentedUI2Lib());
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private void show(String props) throws Exception {
        assertTrue(AppDriver.run(SegmentTest.FORM + "var seg = list(" + props + ");\nfrm.add(seg); frm.show();"));
        AppDriver.idleUntil(() -> view("seg") != null && view("seg").getHeight() > 0);
    }

    /** A finger drawn from right to left across the view. */
    private void swipeLeft(View target) {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float y = at[1] + target.getHeight() / 2f;
        float from = at[0] + target.getWidth() * 0.9f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    from - i * target.getWidth() * 0.08f, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 110, MotionEvent.ACTION_UP,
                from - target.getWidth() * 0.8f, y, 0));
    }

    /** The texts of the page the pager shows now. */
    private static String currentPage(SegPageView pages) {
        ViewGroup pager = pages.pager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return AppDriver.texts(page);
            }
        }
        return null;
    }

    @Test
    public void thePageViewShowsARowAPageAndASwipeRunsOnSwipe() throws Exception {
        show("{viewType: 1, height: '200dp', onSwipe: function (w, s, r) { log.push(s + ':' + r); },"
                + " data: [item('Apple', '1'), item('Banana', '2'), item('Cherry', '3')]}");
        SegPageView pages = (SegPageView) view("seg");
        assertEquals(3, pages.pager.getAdapter().getCount());
        assertEquals("Apple\n1\n", currentPage(pages));

        swipeLeft(pages.pager);
        // The pager settles as frames are drawn: a frame a step, 16 ms apart.
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pages.pager.computeScroll();
            return Double.valueOf(1).equals(AppDriver.eval("log.length"));
        });
        assertEquals(1, pages.pager.getCurrentItem());
        assertEquals("Banana\n2\n", currentPage(pages));
        assertEquals("0:1", AppDriver.eval("log[0]"));
    }

    @Test
    public void theCoverFlowShowsItsRowsSideBySideTurnedAwayFromTheCurrentOne() throws Exception {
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
        assertEquals(180, first.getWidth());
        assertEquals((flow.getWidth() - 180) / 2, first.getLeft());
        assertEquals(first.getRight() + 10, second.getLeft());
        assertEquals(0f, first.getRotationY(), 0f);
        assertEquals(-45f, second.getRotationY(), 0f);

        swipeLeft(flow);
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("0:1", AppDriver.eval("log[0]"));
        assertEquals((flow.getWidth() - 180) / 2, second.getLeft());
        assertEquals(45f, first.getRotationY(), 0f);
    }
}
