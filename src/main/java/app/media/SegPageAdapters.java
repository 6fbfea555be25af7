/*
 * Supplies the pages of a segment's pager. Each page is built from a row's template widget, bound
 * to the row's data, wrapped in a page view and tagged with its row. Two collections track the
 * bound widgets: boundWidgets so all of them can be cleared, and pageWidgets so a page's widget
 * can be found when the pager destroys the page.
 */
package app.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvavo.api.ui.ContainerWidget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pager adapters of the segment's page view.
 */
final class SegPageAdapters {
    private SegPageAdapters() {
    }

    /**
     * One row a page: each page is a copy of the row's template bound to the row's data, wrapped
     * as the pager's page. Section headers get no page. A tap on a page selects its row and tells
     * the page view's listener.
     */
    static final class PageAdapter extends SegPageView.BasePageAdapter {
        private final PageViewSegment segment;
        private final ArrayList<ContainerWidget> boundWidgets = new ArrayList<>();
        private final HashMap<View, ContainerWidget> pageWidgets = new HashMap<>();

        PageAdapter(SegPageView view, PageViewSegment segment) {
            // BasePageAdapter is an inner class of SegPageView, so its constructor has to be
            // called through the view instance.
            view.super();
            this.segment = segment;
        }

        @Override
        public int getCount() {
            return segment.getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the pager's key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SegmentedWidget.RowInfo info = segment.getRowInfo(position);
            SegmentedWidget.SegmentRow row = (SegmentedWidget.SegmentRow) info.item;
            // The row's cached widget is the template when there is one; otherwise a new cached
            // widget is made. In both cases attachWidget gives the page a widget of its own to
            // bind.
            ContainerWidget template = row.cachedWidget != null ? row.cachedWidget : segment.createCachedWidget();
            ContainerWidget widget = (ContainerWidget) template.attachWidget(segment, segment.rowMapper.cloneControllerForRows);
            segment.bindData(widget, row.rowData.map, template);
            boundWidgets.add(widget);
            View rowView = widget.getWidget();
            // A view can have only one parent, so the row view is detached before it is wrapped;
            // adding it while still attached would throw.
            if (rowView.getParent() != null) {
                ((ViewGroup) rowView.getParent()).removeView(rowView);
            }
            ViewGroup page;
            if (rowView instanceof FlexLayout) {
                page = new FlexLayout.DrawingCacheView(container.getContext(), (FlexLayout) rowView);
            } else {
                page = new FrameLayout(container.getContext());
                page.addView(rowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            RowPosition tag = new RowPosition();
            tag.sectionIndex = info.sectionIndex;
            tag.rowIndex = info.rowIndex;
            // extraFlag stores the page's pager position alongside its section and row.
            tag.extraFlag = position;
            page.setTag(tag);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the indexes stored in the tag, which are fixed when the page
                    // is made.
                    boolean selected = segment.selectRow(tag.sectionIndex, tag.rowIndex);
                    selectView(page, tag.sectionIndex, tag.rowIndex, selected);
                }
            });
            pageWidgets.put(page, widget);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Only pages made by instantiateItem have a widget; the widget of a removed page is
            // cleaned up and forgotten.
            ContainerWidget widget = pageWidgets.remove(object);
            if (widget != null) {
                boundWidgets.remove(widget);
                widget.cleanup();
            }
        }

        /** Every page is made again when the data changes. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        void clearViews() {
            // Cleans up every widget still bound and empties both maps; the page views themselves
            // are not removed here.
            for (ContainerWidget widget : boundWidgets) {
                widget.cleanup();
            }
            boundWidgets.clear();
            pageWidgets.clear();
        }
    }
}
