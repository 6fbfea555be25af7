/*
 * Hosts a horizontal pager of data pages above an optional row of page-indicator images, stacked
 * in a vertical LinearLayout. Callers set skins, margins, padding and indicator images, attach a
 * PageAdapter, then call applyLayoutOnce to add the pager and indicator row as children. The inner
 * PageChangeListener keeps currentPage and the lit indicator in step with the pager, and reports
 * settled page changes to a PageSelectedListener unless programmaticScroll marks the move as
 * code-driven. Adapter pages call back through BasePageAdapter.selectView, which tracks the
 * highlighted view and forwards selections to the PageSelectionListener.
 */
package app.media;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.api.ui.DrawableStyle;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solvavo.android.KonyMain;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class SegPageView extends LinearLayout implements com.solvavo.api.ui.SkinnableWidget, DataGridHost, SegViewApi, PageIndicatorHost {
    static String TAG = "KonySegUIPageView";
    public ViewPager pager;
    private DrawableStyle selectedSkin;
    private DrawableStyle focusSkin;
    private DrawableStyle normalSkin;
    private DrawableStyle hoverSkin;
    private Rect contentPadding;
    private boolean attached = false;
    LinearLayout.LayoutParams pagerParams;
    private LinearLayout indicatorContainer;
    private Drawable activeIndicator;
    private Drawable inactiveIndicator;
    private LinearLayout.LayoutParams indicatorParams;
    /**
     * Horizontal padding in pixels on each side of every indicator image; computeIndicatorCount
     * counts it twice per indicator slot.
     */
    private static final int indicatorPadding = DrawableStyle.dpToPx(5);
    private PageChangeListener pageChangeListener;
    private IndicatorClickListener clickListener;
    private RowIndexMapper rowIndexMapper;
    private BasePageAdapter pagerAdapter;
    private TouchHelper touchListener;

    private String prevLabel;
    private String nextLabel;

    private PageSelectionListener pageListener;
    /**
     * Page view currently marked selected under keyboard navigation; null when none, after the
     * adapter changes, or when onPageSelected finds it far from the new page.
     */
    View selectedView;

    private boolean keyboardNavigation;

    /**
     * Pager position last seen by onPageSelected; also the index of the indicator drawn with
     * activeIndicator.
     */
    private int currentPage = 0;
    /**
     * Number of indicator images the row should hold, as last computed by computeIndicatorCount.
     */
    private int indicatorCount = 0;
    /**
     * Upper bound on indicators; while it stays 0, computeIndicatorCount returns at most 0 and no
     * indicators are added.
     */
    private int maxIndicators = 0;

    /**
     * Layout mode from setItemLayout; applyProperties acts only when it is 1, and
     * getScrollDirection returns it.
     */
    private int displayMode;
    private Context context;

    private PageIndicatorHost.PageSelectedListener pageSelectedListener;

    public static final int[] stateEnabled = new int[]{android.R.attr.state_enabled};
    public static final int[] statePressed = new int[]{android.R.attr.state_pressed};
    public static final int[] stateFocused = new int[]{android.R.attr.state_focused};
    public static final int[] stateSelected = new int[]{android.R.attr.state_selected};
    /**
     * Set before code-driven page changes so the next idle scroll state does not notify
     * pageSelectedListener; cleared on that idle state or by a handled drag in
     * SegViewPager.onTouchEvent.
     */
    boolean programmaticScroll;
    /**
     * When true the view fills its parent's height; otherwise SegViewPager sizes itself from its
     * first page.
     */
    boolean fullHeight;

    /**
     * Builds the pager and its change listener, picks MATCH_PARENT or WRAP_CONTENT height from
     * fullHeight, and loads the default indicator images; no child is added until applyLayoutOnce.
     */
    public SegPageView(KonyMain context, boolean fullHeight) {
        super(context);
        this.context = context;
        this.setOrientation(VERTICAL);
        this.pager = new SegViewPager(this, context, context);
        pageChangeListener = new PageChangeListener();
        pager.setOnPageChangeListener(pageChangeListener);
        pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                fullHeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
        this.fullHeight = fullHeight;
        // Height 0 with weight 1 lets the pager take all vertical space left after the indicator
        // row.
        indicatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        KonyMain.getActContext();
        activeIndicator = KonyMain.loadDrawable("page_indicator_active.png");
        KonyMain.getActContext();
        inactiveIndicator = KonyMain.loadDrawable("page_indicator_inactive.png");
    }

    public final void setRowIndexMapper(RowIndexMapper rowIndexMapper) {
        this.rowIndexMapper = rowIndexMapper;
    }

    @Override
    public final void setBackgroundSkin(DrawableStyle drawableStyle) {
        setBackgroundDrawable(drawableStyle != null ? drawableStyle.getDrawable(true) : null);
    }

    @Override
    public final void setDisabledSkin(DrawableStyle drawableStyle) {
        normalSkin = drawableStyle;
    }

    public final DrawableStyle getNormalSkin() {
        return normalSkin;
    }

    @Override
    public final void setHoverSkin2(DrawableStyle drawableStyle) {
        hoverSkin = drawableStyle;
    }

    public final DrawableStyle getHoverSkin() {
        return hoverSkin;
    }

    @Override
    public final void setNormalSkin(DrawableStyle drawableStyle) {
        focusSkin = drawableStyle;
    }

    public final DrawableStyle getFocusSkin() {
        return focusSkin;
    }

    @Override
    public final void setFocusedSkin(DrawableStyle drawableStyle) {
        selectedSkin = drawableStyle;
    }

    public final DrawableStyle getSelectedSkin() {
        return selectedSkin;
    }

    @Override
    public final void setPageListener(PageSelectionListener pageSelectionListener) {
        pageListener = pageSelectionListener;
    }

    @Override
    public final void setVisibilityState(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Converts a group and row to a flat pager index; a mapper result of -1 means no such item and
     * nothing happens. Under keyboard navigation the index is also stored as the adapter's
     * selected item. The scroll animates, and the flag keeps the finished scroll from being
     * reported as a user page change.
     */
    @Override
    public final void goToPage(int group, int row) {
        if (rowIndexMapper != null) {
            int pos = rowIndexMapper.getItemIndex(group, row);
            if (pos != -1) {
                if (keyboardNavigation) {
                    pagerAdapter.selectedIndex = pos;
                }
                if (pos != pager.getCurrentItem()) {
                    programmaticScroll = true;
                    pager.setCurrentItem(pos, true);
                }
            }
        }
    }

    /**
     * Returns -1 when no mapper is set or the mapper finds no item.
     */
    public final int resolveIndex(int group, int row) {
        int pos = -1;
        if (rowIndexMapper != null) {
            pos = rowIndexMapper.getItemIndex(group, row);
        }
        return pos;
    }

    /**
     * Expects at least four values in left, top, right, bottom order; they are written into
     * pagerParams, which this view receives through setHeight or applyLayoutOnce, and
     * computeIndicatorCount subtracts the side margins from the screen width.
     */
    @Override
    public final void setMargins(int[] margins) {
        pagerParams.leftMargin = margins[0];
        pagerParams.topMargin = margins[1];
        pagerParams.rightMargin = margins[2];
        pagerParams.bottomMargin = margins[3];
    }

    /**
     * Expects four values in left, top, right, bottom order; the padding is applied only in
     * applyLayoutOnce and is also subtracted in computeIndicatorCount.
     */
    @Override
    public final void setPadding3(int[] padding) {
        contentPadding = new Rect(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * Unlike setMargins, the new height is applied at once through setLayoutParams.
     */
    @Override
    public final void setHeight(int height) {
        pagerParams.height = height;
        setLayoutParams(pagerParams);
    }

    /**
     * Runs only on the first call. If setIndicatorsVisible(true) ran earlier, its indicator row is
     * added below the pager here; later calls to it add the row themselves.
     */
    @Override
    public final void applyLayoutOnce() {
        if (attached) {
            return;
        }
        setLayoutParams(pagerParams);
        if (contentPadding != null) {
            setPadding(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);
        }

        addView(pager, indicatorParams);
        if (indicatorContainer != null) {
            addView(indicatorContainer);
        }
        attached = true;
    }

    /**
     * Releases only the touch listener; adapters and other listeners stay attached.
     */
    @Override
    public final void cleanup() {
        touchListener = null;
    }

    /**
     * Empties the indicator row but keeps the container, resetting the count to 0 so the next
     * refreshIndicators appends a full set.
     */
    public final void clearIndicators() {

        if (indicatorContainer != null) {
            indicatorContainer.removeAllViews();
        }
        indicatorCount = 0;
        currentPage = 0;
    }

    @Override
    public final void setItemLayout(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Stores the previous-page label and pushes it to an existing adapter; an adapter built later
     * copies it when constructed.
     */
    @Override
    public final void setTextValue(String s) {
        prevLabel = s;
        if (pagerAdapter != null) {
            pagerAdapter.setPrevLabel(s);
        }
    }

    @Override
    public final void setTextStyle(String s) {
        nextLabel = s;
        if (pagerAdapter != null) {
            pagerAdapter.setNextLabel(s);
        }
    }

    /**
     * Acts only in display mode 1 with an adapter and a non-empty map. The value under the first
     * key in insertion order, which must be an Integer, becomes the adapter's selected index;
     * other entries are ignored.
     */
    @Override
    public final void applyProperties(LinkedHashMap<Integer, Object> selectionProps) {
        if (pagerAdapter == null || selectionProps == null || selectionProps.isEmpty() || displayMode != 1) {
            return;
        }
        Iterator<Integer> it = selectionProps.keySet().iterator();
        if (it.hasNext()) {
            pagerAdapter.selectedIndex = (Integer) selectionProps.get(it.next());
        }
    }

    /**
     * Turning keyboard navigation off clears the selected state of the highlighted page view.
     */
    @Override
    public final void setAutoFocus(boolean autoFocus) {
        keyboardNavigation = autoFocus;
        if (pagerAdapter != null) {
            pagerAdapter.keyboardNavigation = autoFocus;
        }
        if (!autoFocus && selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
    }

    /**
     * The highlighted view belongs to the previous adapter's pages, so the reference is dropped
     * before switching.
     */
    public final void setPagerAdapter(SegPageAdapters.PageAdapter pagerAdapter) {
        selectedView = null;
        this.pagerAdapter = pagerAdapter;
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Showing builds the row only if none exists: it sizes the row with computeIndicatorCount,
     * lights currentPage if it is in range, and adds the row now only when applyLayoutOnce has
     * already run. Hiding removes and discards the row, so the next show rebuilds it from scratch.
     */
    public final void setIndicatorsVisible(boolean show) {
        if (show) {
            if (indicatorContainer == null) {
                clickListener = new IndicatorClickListener();
                indicatorContainer = new LinearLayout(context);
                indicatorContainer.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams clayout = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                indicatorContainer.setLayoutParams(clayout);
                int pad = DrawableStyle.dpToPx(2);

                indicatorContainer.setPadding(0, pad, 0, pad);

                indicatorCount = computeIndicatorCount();

                addIndicators(indicatorCount);

                if (currentPage < indicatorCount) {
                    ((ImageView) indicatorContainer.getChildAt(currentPage))
                            .setImageDrawable(activeIndicator);
                }
                if (attached) {
                    if (indicatorContainer != null) {
                        addView(indicatorContainer);
                    }
                }
            }
        } else {
            if (indicatorContainer != null) {
                removeView(indicatorContainer);
            }
            indicatorContainer = null;
            clickListener = null;
        }
    }

    /**
     * Brings the row's child count in line with a fresh computeIndicatorCount: extra images are
     * appended at the end, and surplus ones are removed from the end, or all children if fewer
     * exist than the surplus. Example: going from 6 to 4 indicators removes children 4 and 5.
     */
    private void refreshIndicators() {
        int prevCount = indicatorCount;
        int newCount = computeIndicatorCount();
        if (newCount != prevCount) {
            if (newCount > prevCount) {
                addIndicators(newCount - prevCount);
            } else if (newCount < prevCount) {
                int delta = prevCount - newCount;
                int count = indicatorContainer.getChildCount();
                if (delta <= count) {
                    indicatorContainer.removeViews(count - delta, delta);
                } else {
                    indicatorContainer.removeViews(0, count);
                }
            }
            indicatorCount = newCount;
        }
    }

    /**
     * Appends count inactive images; each tag is its child position, continuing from the current
     * child count, and IndicatorClickListener uses that tag as the target page.
     */
    private void addIndicators(int count) {
        int start = indicatorContainer.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            ImageView img = new ImageView(context);
            img.setImageDrawable(inactiveIndicator);
            img.setPadding(indicatorPadding, 0, indicatorPadding, 0);
            img.setTag(start++);
            img.setOnClickListener(clickListener);
            img.setContentDescription((idx + 1) + " slash " + count);
            indicatorContainer.addView(img, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A null argument restores the default asset, a String is loaded as an asset name, and any
     * other value goes through DrawableStyle.toDrawable. The count is refreshed because
     * computeIndicatorCount depends on the image widths, then the current indicator is repainted.
     */
    public final void setActiveIndicator(Object imdata) {
        if (imdata == null || imdata instanceof String) {
            KonyMain.getActContext();
            activeIndicator = KonyMain.loadDrawable(imdata == null ? "page_indicator_active.png"
                    : (String) imdata);
        } else {
            activeIndicator = DrawableStyle.toDrawable(imdata);
        }

        if (indicatorContainer != null) {
            refreshIndicators();
            if (currentPage < indicatorContainer.getChildCount()) {
                ((ImageView) indicatorContainer.getChildAt(currentPage))
                        .setImageDrawable(activeIndicator);
            }
        }
    }

    /**
     * Same source rules as setActiveIndicator; after the refresh every indicator except the
     * current one is repainted with the new image.
     */
    public final void setInactiveIndicator(Object imdata) {
        if (imdata == null || imdata instanceof String) {
            KonyMain.getActContext();
            inactiveIndicator = KonyMain.loadDrawable(imdata == null ? "page_indicator_inactive.png"
                    : (String) imdata);
        } else {
            inactiveIndicator = DrawableStyle.toDrawable(imdata);
        }

        if (indicatorContainer != null) {
            refreshIndicators();
            for (int idx = 0; idx < indicatorCount; idx++) {
                if (idx != currentPage) {
                    ((ImageView) indicatorContainer.getChildAt(idx))
                            .setImageDrawable(inactiveIndicator);
                }
            }
        }
    }

    // Number of indicators that fit across the screen width, capped at maxIndicators.
    private int computeIndicatorCount() {
        // Example: a 1080-pixel-wide screen with no margins or padding, indicatorPadding 10 and a
        // 20-pixel inactive image gives 1080 / 40 = 27 slots; a 40-pixel active image gives
        // floor(40 / 20) = 2, which is above 1, so 25 remain before the maxIndicators cap.
        int maxCount;
        DisplayMetrics m = getResources().getDisplayMetrics();
        float fullBlockWidth = activeIndicator.getIntrinsicWidth();
        float partialBlockWidth = inactiveIndicator.getIntrinsicWidth();

        maxCount = m.widthPixels - (pagerParams.leftMargin + pagerParams.rightMargin);
        maxCount -= contentPadding != null ? contentPadding.left + contentPadding.right : 0;

        // The compound division by a float truncates the result back to int.
        maxCount /= indicatorPadding * 2 + partialBlockWidth;
        int fullBlockCount = (int) Math.floor(fullBlockWidth / partialBlockWidth);
        // An active image at least twice as wide as an inactive one needs extra room, so that many
        // slots are subtracted.
        maxCount -= (fullBlockCount > 1 ? fullBlockCount : 0);
        if (maxCount > maxIndicators) {
            maxCount = maxIndicators;
        }
        return maxCount;
    }

    /**
     * Recomputes the row for the new cap and relights the current page if it still has an
     * indicator.
     */
    public final void setMaxIndicators(int maxIndicators) {
        this.maxIndicators = maxIndicators;
        if (indicatorContainer != null) {
            refreshIndicators();
            if (currentPage < indicatorCount) {
                ((ImageView) indicatorContainer.getChildAt(currentPage))
                        .setImageDrawable(activeIndicator);
            }
        }
    }

    public final void setPageSelectedListener(PageIndicatorHost.PageSelectedListener listener) {
        pageSelectedListener = listener;
    }

    /**
     * Moves the pager, with animation, to the page stored in the tapped indicator's tag; since
     * programmaticScroll is not set, the settled page is then reported to pageSelectedListener.
     */
    final class IndicatorClickListener implements View.OnClickListener {
        private SegPageView owner;

        IndicatorClickListener() {
            owner = SegPageView.this;
        }

        @Override
        public final void onClick(View v) {
            if (AppState.isReleaseMode()) return;
            int toPage = (Integer) v.getTag();
            owner.pager.setCurrentItem(toPage, true);
        }

    }

    ;

    /**
     * Keeps the indicator row and currentPage in step with the pager and reports user-driven page
     * changes.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        private SegPageView owner;

        PageChangeListener() {
            owner = SegPageView.this;
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            // Only a settled pager reports. A code-driven move consumes the flag instead of
            // notifying; otherwise the listener receives currentPage, which onPageSelected has
            // already updated.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (owner.programmaticScroll) {
                    owner.programmaticScroll = false;
                } else if (owner.pageSelectedListener != null) {
                    owner.pageSelectedListener.onPageSelected(owner.currentPage);
                }
            }
        }

        @Override
        public final void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public final void onPageSelected(int position) {
            // The old indicator is dimmed before the new one is lit; the index checks skip pages
            // past the last indicator when there are more pages than indicators.
            if (owner.indicatorContainer != null) {
                if (owner.currentPage < owner.indicatorCount) {
                    ((ImageView) owner.indicatorContainer.getChildAt(owner.currentPage))
                            .setImageDrawable(owner.inactiveIndicator);
                }
                if (position < owner.indicatorCount) {
                    ((ImageView) owner.indicatorContainer.getChildAt(position))
                            .setImageDrawable(owner.activeIndicator);
                }
            }

            // Drops the highlighted view when the selected item lies more than half the pager's
            // current child count away from the new page. Example: with 3 children, half is 1, so
            // a selected index of 2 and a new page of 0 differ by 2 and the reference is cleared.
            if (owner.keyboardNavigation) {
                int dist = owner.pager.getChildCount();
                if (Math.abs(owner.pagerAdapter.selectedIndex - position) > dist / 2) {
                    owner.selectedView = null;
                }
            }
            // Updated last, because the indicator swap above needs the previous page.
            owner.currentPage = position;
        }

    }

    ;

    /**
     * Base for the page adapters; holds the keyboard-navigation flag, the selected item index (-1
     * for none) and the navigation labels copied from the outer view when the adapter is
     * constructed.
     */
    abstract class BasePageAdapter extends PagerAdapter {
        protected boolean keyboardNavigation;
        protected int selectedIndex = -1;

        protected String nextLabel = SegPageView.this.nextLabel;
        protected String prevLabel = SegPageView.this.prevLabel;

        public BasePageAdapter() {

        }

        /**
         * The view's tag must be a RowPosition or null, or the cast throws. Under keyboard
         * navigation the selected state moves from the previous view to this one; position, offset
         * and the left-side flag go to the page selection listener if one is set.
         */
        public void selectView(View view, int position, int offset, boolean isLeftSelected) {
            RowPosition row = (RowPosition) view.getTag();
            if (keyboardNavigation) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
            }
            if (pageListener != null) {
                pageListener.onItemSelected(position, offset, isLeftSelected);
            }
        }

        public void setPrevLabel(String prevLabel) {
            this.prevLabel = prevLabel;
        }

        public void setNextLabel(String nextLabel) {
            this.nextLabel = nextLabel;
        }
    }

    @Override
    public final int getScrollDirection() {
        return displayMode;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    /**
     * Negative pages are clamped to 0; the jump is immediate, without animation, and the flag
     * marks it as code-driven.
     */
    public final void setCurrentPage(int page) {
        if (page < 0) {
            page = 0;
        }
        if (pager.getCurrentItem() != page) {
            programmaticScroll = true;
            pager.setCurrentItem(page, false);
        }
    }

    @Override
    public final void jumpToPage(int group, int row) {
        goToPage(group, row);
    }

    @Override
    public final long getDefaultWidth() {
        return com.solvavo.api.util.LayoutDefaults.getDefaultLength("SegUIWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return com.solvavo.api.util.LayoutDefaults.getDefaultLength("SegUIHeight");
    }

    @Override
    public final void setTouchListener(TouchHelper listener) {
        touchListener = listener;
    }

    /**
     * Each event goes to the touch listener, if set, before normal dispatch; the listener's
     * handling does not consume it.
     */
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onTouch(e);
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * Flat-index form of goToPage: -1 is ignored, and under keyboard navigation the index is also
     * stored as the adapter's selected item.
     */
    public final void selectPage(int selectedIndex) {
        if (selectedIndex != -1) {
            if (keyboardNavigation) {
                pagerAdapter.selectedIndex = selectedIndex;
            }
            if (selectedIndex != pager.getCurrentItem()) {
                programmaticScroll = true;
                pager.setCurrentItem(selectedIndex, true);
            }
        }
    }

    /**
     * Returns the current page, not the adapter's selected item.
     */
    @Override
    public final int getSelectedIndex() {
        return currentPage;
    }

    @Override
    public final void onViewSelected(View view) {
    }

    @Override
    public final View asView() {
        return this;
    }

    @Override
    public final void applySkin2() {
    }

    @Override
    public final String getLabel() {
        return "KonySegUIPageView";
    }

}
