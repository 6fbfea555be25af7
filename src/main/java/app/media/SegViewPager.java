/*
 * Pager used inside SegPageView that claims horizontal drags from its parents and, in wrap-content
 * mode, fixes its height from the first page's content. Touch handling records the down position
 * and intercepts once a move is mostly horizontal and past the touch slop; a handled move also
 * clears the owner's programmaticScroll so a user drag during a code-driven scroll is reported.
 * Measuring caches one height and reuses it as an exact spec on later passes, and when the owner
 * sits in a CollectionWidget it passes the measured height to nested CollectionWidget pages.
 */
package app.media;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyApplication;

final class SegViewPager extends ViewPager {
    private SegPageView owner;
    private boolean dragging = false;
    /**
     * Height measured from the first page's content; 0 until that measure succeeds, and not
     * recomputed once non-zero.
     */
    private int cachedHeight;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Minimum movement in pixels before a move counts as a drag, from the platform view
     * configuration.
     */
    private int touchSlop;
    private Context viewContext;

    SegViewPager(SegPageView view, Context context, Context viewContext) {
        super(context);
        touchSlop = ViewConfiguration.get(viewContext).getScaledTouchSlop();
        this.owner = view;
        this.viewContext = viewContext;
    }

    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE && AppState.isReleaseMode())
            return true;
        boolean ret = true;
        try {
            int action = event.getAction();
            // Asking the parent not to intercept on down and move keeps scrolling containers from
            // taking the gesture before the pager decides.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            ret = super.onInterceptTouchEvent(event);
            if (action == MotionEvent.ACTION_DOWN) {
                dragging = false;
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                final int xdiff = (int) event.getX();
                final int ydiff = (int) event.getY();
                // Example: down at (100, 200), move to (130, 210) gives 30 horizontally and 10
                // vertically; with a slop of 24 the move is horizontal and past the slop, so
                // dragging starts and the event is intercepted.
                if (!dragging) {
                    int locness = Math.abs(ydiff - lastTouchY);
                    int prehorn = Math.abs(xdiff - lastTouchX);
                    if (prehorn > locness && prehorn > touchSlop) {
                        dragging = true;
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, SegPageView.TAG, " Exception -- " + e);
        }
        return ret;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_MOVE && AppState.isReleaseMode())
            return true;
        boolean ret = true;
        try {
            ret = super.onTouchEvent(event);
            // A handled move during a code-driven scroll means the user took over, so the flag is
            // cleared and the settled page will be reported.
            if (ret && event.getAction() == MotionEvent.ACTION_MOVE && owner.programmaticScroll) {
                owner.programmaticScroll = false;
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, SegPageView.TAG, " Exception -- " + e);
        }
        return ret;
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecToUse = widthMeasureSpec;
        int heightSpecToUse = heightMeasureSpec;
        // Once a height is cached, each measure forces it exactly.
        if (cachedHeight != 0) {
            int height = cachedHeight;
            heightSpecToUse = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpecToUse, heightSpecToUse);

        // For wrap_content, size the pager once to the height of its first page's content.
        if (!owner.fullHeight && owner.pagerParams.height == LayoutParams.WRAP_CONTENT && cachedHeight == 0 && !(owner.getParent() instanceof CollectionWidget)) {
            View pagerChild = getChildAt(0);
            // Each page must be a ViewGroup; its first child is measured with an unspecified
            // height to get its natural height.
            pagerChild = pagerChild != null ? ((ViewGroup) pagerChild).getChildAt(0) : null;
            if (pagerChild != null) {
                int oldspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                pagerChild.measure(widthSpecToUse, oldspec);
                cachedHeight = pagerChild.getMeasuredHeight();
            }
            // If no page exists yet, cachedHeight stays 0, the measured height becomes 0, and the
            // next pass tries again.
            heightSpecToUse = MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(getMeasuredWidth(), getDefaultSize(cachedHeight, heightSpecToUse));
        }

        // Pages wrapped in a DrawingCacheView holding a CollectionWidget receive this pager's
        // measured height and are measured again with it.
        if (owner.getParent() instanceof CollectionWidget) {
            int childCount = getChildCount();
            for (int idx = 0; idx < childCount; idx++) {
                View child = getChildAt(idx);
                if (!(child instanceof FlexLayout.DrawingCacheView)) continue;
                View pagerChild = ((FlexLayout.DrawingCacheView) child).getChildAt(0);
                if (!(pagerChild instanceof CollectionWidget)) continue;

                ((CollectionWidget) pagerChild).setContainerHeight(getMeasuredHeight());
                pagerChild.measure(widthSpecToUse, heightSpecToUse);
            }
        }
    }
}
