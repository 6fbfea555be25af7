/*
 * Connects a SegPageView to the segment's rows. pK creates the view and wires the row mapper, the
 * page listener and the swipe listener. rebuildSections builds the page adapter on first use and
 * refreshes it after that. The onSwipe handler is cached in a field and kept current through
 * onPropertyChanged. cleanup detaches the adapter and drops the view, after which every override
 * that touches the view does nothing.
 */
package app.media;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The segment with viewType 1: its rows shown one a page in a SegPageView, with page indicators
 * when needPageIndicator is set. A swipe that settles on another page runs onSwipe with the
 * page's section and row; a tap on a page runs onRowClick (PageChangeMessenger).
 */
public final class PageViewSegment extends SegmentedWidget {
    private SegPageView pageView;
    private SegPageAdapters.PageAdapter adapter;
    /**
     * The onSwipe handler, or null when the property is nil.
     */
    private Object swipeHandler;

    public PageViewSegment(LuaTable table, long widgetID) {
        super(table, widgetID);
    }

    public PageViewSegment(LuaTable table, LuaTable list, LuaTable properties, long widgetID) {
        super(table, list, properties, widgetID);
    }

    @Override
    protected void pK() {
        // The view comes first, since rebuildSections returns early while pageView is null.
        setNativeView(pageView = new SegPageView(KonyMain.getActContext(), screenLevelWidget));
        pageView.setRowIndexMapper(rowMapper);
        pageView.setPageListener(new PageChangeMessenger(this));
        Object handler = getTable(onSwipeKey);
        swipeHandler = handler != LuaNil.nil ? handler : null;
        pageView.setPageSelectedListener(new SwipeListener());
        Object indicators = getTable(needPageIndicatorKey);
        if (Boolean.TRUE.equals(indicators)) {
            showIndicators();
        }
        pageView.applyLayoutOnce();
        super.pK();
    }

    /** The indicator images are pageOnDotImage and pageOffDotImage; without them none are shown. */
    private void showIndicators() {
        Object on = getTable(pageOnDotImageKey);
        Object off = getTable(pageOffDotImageKey);
        // Both images must be strings that load as drawables; if either fails, the indicators are
        // left as they were.
        if (!(on instanceof String) || !(off instanceof String)
                || KonyMain.loadDrawable((String) on) == null || KonyMain.loadDrawable((String) off) == null) {
            return;
        }
        pageView.setActiveIndicator(on);
        pageView.setInactiveIndicator(off);
        pageView.setIndicatorsVisible(true);
    }

    /** The rows; section headers get no page. */
    final int getPageCount() {
        if (rowInfos == null) {
            return 0;
        }
        // With section headers, rowInfos holds one extra entry per section, so two sections of
        // three rows give 8 - 2 = 6 pages.
        return hasSectionHeaders ? rowInfos.size() - sections.size() : rowInfos.size();
    }

    @Override
    protected void rebuildSections() {
        if (pageView == null) {
            return;
        }
        // The adapter is made once, on the first rebuild after the view exists; later rebuilds
        // only notify it, and each rebuild resets the indicator count to the page count.
        if (adapter == null) {
            adapter = new SegPageAdapters.PageAdapter(pageView, this);
            pageView.setPagerAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        pageView.setMaxIndicators(getPageCount());
    }

    @Override
    protected void refreshAdapter() {
        rebuildSections();
    }

    @Override
    protected void scrollTo(int rowIndex) {
        if (pageView != null) {
            pageView.setCurrentPage(rowIndex);
        }
    }

    @Override
    protected int getScrollIndex() {
        return pageView != null ? pageView.getCurrentPage() : 0;
    }

    @Override
    protected void clearViews() {
        if (adapter != null) {
            adapter.clearViews();
        }
    }

    @Override
    public void onPropertyChanged(Object key, Object value) {
        // onSwipe is handled here and not passed on, so the cached handler follows the property;
        // nil is stored as null.
        if (key == onSwipeKey) {
            swipeHandler = value != LuaNil.nil ? value : null;
            return;
        }
        super.onPropertyChanged(key, value);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (pageView != null) {
            // The adapter is detached before the view's own cleanup, and both fields are set to
            // null so later calls find no view.
            pageView.setPagerAdapter(null);
            pageView.cleanup();
        }
        adapter = null;
        pageView = null;
    }

    /** A swipe settled on a page: onSwipe gets the widget, the page's section and its row. */
    private final class SwipeListener implements PageIndicatorHost.PageSelectedListener {
        @Override
        public void onPageSelected(int page) {
            // The row mapper turns the page index into {section, row}; a page it cannot map posts
            // nothing.
            int[] position = rowMapper.getSectionRow(page, null);
            if (position != null) {
                postEvent(swipeHandler, position[0], position[1], null);
            }
        }
    }
}
