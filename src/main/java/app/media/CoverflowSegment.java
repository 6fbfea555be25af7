/*
 * Shows a segment's rows as a coverflow carousel. pK creates the CoverFlowView, feeds it the row
 * mapper, applies the coverflowConfig sub-table of viewConfig, and wires a RowSelectionListener
 * when an onSwipe value is set. rebuildSections creates the inner adapter on its first call and
 * only notifies it afterwards; the adapter skips section header positions and sizes each newly
 * created row view. Carousel position changes and taps become a message, posted to the main
 * handler, that carries the section and row indexes. After cleanup the widget is marked as backed
 * up, and from then on height and property changes return early.
 */
package app.media;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class CoverflowSegment extends SegmentedWidget {
    /**
     * Created in pK; scrolling, height, adapter and listener changes all go through this view.
     */
    private CoverFlowView coverflowView;
    /**
     * Null until the first rebuildSections and again after cleanup, which is why clearViews checks
     * it.
     */
    private CoverflowAdapter adapter2;
    /**
     * The onSwipe value from the widget table; while it is null, notifyRowSelected posts nothing.
     */
    private Object rowSelectionHandler;
    private int initialRowWidth = -2;
    /**
     * Pixel width given to new non-collection row views; -1 asks the LinearLayout to match its
     * parent, and it stays -1 unless rowItemWidth is positive.
     */
    private int rowWidth = -1;

    /**
     * Keys read from the Lua table: viewConfig holds coverflowConfig, whose entries below set the
     * carousel geometry.
     */
    private static String VIEW_CONFIG_KEY = "viewConfig";
    private static String COVERFLOW_CONFIG_KEY = "coverflowConfig";
    private static String COVERFLOW_ANGLE_KEY = "coverflowAngle";
    private static String ROW_ITEM_WIDTH_KEY = "rowItemWidth";
    private static String PROJECTION_ANGLE_KEY = "projectionAngle";
    private static String ROW_ITEM_ROTATION_ANGLE_KEY = "rowItemRotationAngle";
    private static String SPACE_BETWEEN_ROW_ITEMS_KEY = "spaceBetweenRowItems";
    private static String IS_CIRCULAR_KEY = "isCircular";

    /**
     * Binds rows to the carousel. The controller is captured when the adapter is built, so if
     * coverflowView is still null at that point the skin and row-action calls do nothing;
     * rebuildSections builds it only after pK has set the view.
     */
    final class CoverflowAdapter extends SegUIAdapter {
        private CoverFlowView controller;
        private CoverflowSegment segment2;

        @Override
        protected final View createPlainView() {
            return null;
        }

        @Override
        protected final void onRowAction(int n, int n2, int n3, boolean bl) {
            // Row actions are forwarded to the carousel's page selection only when a controller
            // was captured.
            if (this.controller != null) {
                this.controller.onPageSelected(n, n2, n3, bl);
            }
        }

        @Override
        protected final View createTemplateView() {
            return null;
        }

        public CoverflowAdapter() {
            super(CoverflowSegment.this, CoverflowSegment.this.uniqueKeys);
            this.controller = CoverflowSegment.this.coverflowView;
            this.segment2 = CoverflowSegment.this;
        }

        @Override
        public final com.solvavo.api.ui.DrawableStyle createNormalSkin() {
            if (this.controller != null) {
                return this.controller.getDisabledSkin();
            }
            return null;
        }

        @Override
        public final int getCount() {
            // Header rows are entries of rowInfos, so with headers shown one entry per section is
            // subtracted: 8 entries across 2 sections give a count of 6.
            return this.segment2.rowInfos != null ? (this.segment2.hasSectionHeaders ? this.segment2.rowInfos.size() - this.segment2.sections.size() : this.segment2.rowInfos.size()) : 0;
        }

        @Override
        public final com.solvavo.api.ui.DrawableStyle createHoverSkin() {
            if (this.controller != null) {
                return this.controller.getNormalSkin();
            }
            return null;
        }

        @Override
        public final com.solvavo.api.ui.DrawableStyle createDisabledSkin() {
            if (this.controller != null) {
                return this.controller.getFocusedSkin();
            }
            return null;
        }

        @Override
        public final View getView(int n, View view, ViewGroup viewGroup) {
            View v1;
            // With section headers shown, adapter positions skip the header rows
            n = this.segment2.hasSectionHeaders ? this.segment2.rowMapper.nextDataRow(n) : n;
            v1 = super.getView(n, view, viewGroup);
            // Layout is set only on a freshly created view; a recycled view keeps the params it
            // was given, so a later rowWidth change reaches only new views.
            if (view == null) {
                // Collection rows switch into coverflow mode rather than receiving fixed layout
                // params.
                if (v1 instanceof CollectionWidget) {
                    ((CollectionWidget) v1).setCoverflowMode(true);
                } else {
                    // Height -1 fills the carousel vertically; the width comes from rowItemWidth.
                    v1.setLayoutParams(new LinearLayout.LayoutParams(this.segment2.rowWidth, -1));
                }
            }
            return v1;
        }

        @Override
        public final com.solvavo.api.ui.DrawableStyle createFocusedSkin() {
            if (this.controller != null) {
                return this.controller.getHoverSkin();
            }
            return null;
        }
    }

    /**
     * Carousel position changes and taps are both reported as a row selection, and a carousel
     * clear also clears the adapter's views.
     */
    private final class RowSelectionListener implements com.solvavo.api.ui.CoverFlowCarousel.Listener {
        /**
         * Reused as the output array of every getSectionRow call, so no new array is allocated per
         * selection.
         */
        private int[] positionBuffer;
        private CoverflowSegment segment;

        @Override
        public final void onPositionChanged(int n) {
            this.notifyRowSelected(n);
        }

        private RowSelectionListener() {
            this.segment = CoverflowSegment.this;
            this.positionBuffer = new int[2];
        }

        /**
         * The byte argument only picks this constructor; its value is ignored.
         */
        RowSelectionListener(byte by) {
            this();
        }

        @Override
        public final void onItemTapped(int n) {
            this.notifyRowSelected(n);
        }

        @Override
        public final void onViewsCleared() {
            this.segment.adapter2.clearViews();
        }

        /**
         * Turns a carousel position into section and row indexes and reads that row's selected
         * flag. It then posts a message with what set to 1 and obj set to the handler, and its
         * bundle holds key0 to key3 as the segment, section index, row index and selected flag.
         * The handler therefore runs on the main handler's thread, not inside the carousel
         * callback.
         */
        private void notifyRowSelected(int n5) {
            if (this.segment.rowSelectionHandler == null) {
                return;
            }
            int[] arrn = this.segment.rowMapper.getSectionRow(n5, this.positionBuffer);
            int n2 = arrn[0];
            int n3 = arrn[1];
            boolean selected = ((SegmentRow) this.segment.sections.get(n2).rows.get(n3)).info.selected;
            Message message = Message.obtain();
            message.what = 1;
            message.obj = this.segment.rowSelectionHandler;
            Bundle bundle = new Bundle(4);
            bundle.putSerializable("key0", this.segment);
            bundle.putSerializable("key1", n2);
            bundle.putSerializable("key2", n3);
            bundle.putSerializable("key3", selected);
            message.setData(bundle);
            KonyMain.getHandler().sendMessage(message);
        }
    }

    @Override
    protected final void rebuildSections() {
        // The first call attaches the new adapter to both the segment and the carousel; later
        // calls only refresh the data.
        if (this.adapter2 == null) {
            this.setAdapter(this.adapter2 = new CoverflowAdapter());
            this.coverflowView.setAdapter(this.adapter2);
        } else {
            this.adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public final void onFormHeightChanged(int n) {
        // Ignored after cleanup and for flex parents.
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        if (this.isParentTypeFlex()) {
            return;
        }
        // Only a percentage height reference with a non-negative containerHeight resizes the
        // carousel: a form height of 1600 with containerHeight 25 sets 400.
        if (this.heightReference == 1 && this.containerHeight >= 0.0f) {
            n = (int) ((float) n * this.containerHeight / 100.0f);
            this.coverflowView.setHeight(n);
        }
    }

    @Override
    protected final int getScrollIndex() {
        // Scroll index and carousel position are the same number, so no mapping through the row
        // mapper happens here.
        return this.coverflowView.getCurrentPosition();
    }

    @Override
    protected final void scrollTo(int n) {
        this.coverflowView.scrollToPosition(n, false);
    }

    @Override
    protected final void clearViews() {
        if (this.adapter2 != null) {
            this.adapter2.clearViews();
        }
    }

    @Override
    public final LuaTable getLastVisibleRow() {
        return null;
    }

    @Override
    public final void setSectionAt(LuaTable luaTable, int n, Object object) {
        // The table-editing calls map straight onto the base section and row operations; their
        // trailing Object argument is not used.
        this.replaceSection(luaTable, n);
    }

    @Override
    public final void setDataInSectionAt(LuaTable luaTable, int n, int n2, Object object) {
        this.replaceRow(luaTable, n, n2);
    }

    @Override
    public final void addAll(LuaTable luaTable, Object object) {
        this.appendRows(luaTable);
    }

    @Override
    public final int removeRowsInRange(Object[] arrobject) {
        return 0;
    }

    @Override
    public final void animateRows(Object[] arrobject) {
    }

    @Override
    public final void setAnimations(Object[] arrobject) {
    }

    @Override
    public final void addSectionAt(LuaTable luaTable, int n, Object object) {
        this.insertSection(luaTable, n, true);
    }

    public CoverflowSegment(LuaTable luaTable, long l) {
        // The viewConfig entry is copied into the widget's own table so pK can read it back
        // through getTable.
        super(luaTable, l);
        this.loadViewConfig(luaTable);
    }

    @Override
    public final void setData(LuaTable luaTable, Object object) {
        this.loadSectionTable(luaTable);
    }

    @Override
    public final LuaTable getRowByIndex(int n, int n2) {
        return null;
    }

    @Override
    public final void cleanup() {
        // Order matters: the adapter is detached from the carousel before it is dropped, and the
        // state is set last so later height and property callbacks return early.
        super.cleanup();
        this.coverflowView.setAdapter(null);
        this.adapter2 = null;
        this.coverflowView.cleanup();
        this.widgetState = KONY_WIDGET_BACKUP;
    }

    public CoverflowSegment(LuaTable luaTable, LuaTable luaTable2, LuaTable luaTable3, long l) {
        // Same as the one-table form, with the two extra tables passed on to the base widget.
        super(luaTable, luaTable2, luaTable3, l);
        this.loadViewConfig(luaTable);
    }

    @Override
    public final void addDataInSectionAt(LuaTable luaTable, int n, int n2, Object object) {
        this.insertRow(luaTable, n, n2, true);
    }

    /**
     * Width and height requests are ignored; the carousel height changes only through
     * onFormHeightChanged.
     */
    @Override
    public final void setWidth(int n) {
    }

    @Override
    public final void removeRowAt(int n, int n2, Object object) {
        this.removeRow(n, n2, true);
    }

    @Override
    public final void setHeight(int n) {
    }

    @Override
    public final void removeAll(Object object) {
        if (this.pendingUpdate != null) {
            this.cancelPendingUpdate();
        }
        this.reset(true);
    }

    @Override
    public final LuaTable getFirstVisibleRow() {
        return null;
    }

    @Override
    public final void removeSectionAt(int n, Object object) {
        this.removeSection(n, true);
    }

    @Override
    protected final void pK() {
        // The carousel must exist before the config and the listener are applied, and super.pK
        // runs only after everything here is set.
        this.setNativeView(this.coverflowView = new CoverFlowView(KonyMain.getActContext(), this.screenLevelWidget));
        this.coverflowView.setDataSource(this.rowMapper);
        Object object = super.getTable(VIEW_CONFIG_KEY);
        if (object != LuaNil.nil) {
            this.applyCoverflowConfig((LuaTable) object);
        }
        if ((object = super.getTable(onSwipeKey)) != LuaNil.nil) {
            this.rowSelectionHandler = object;
            this.coverflowView.setCoverflowListener(this.new RowSelectionListener((byte) 0));
        }
        if ((object = super.getTable("enableCloneControllerForRowTemplates")) != LuaNil.nil) {
            // A missing key, or a value that cannot be converted, leaves row controllers uncloned.
            this.rowMapper.cloneControllerForRows = (Boolean) CommonUtil.convertToType(object, 0, Boolean.FALSE);
        } else {
            this.rowMapper.cloneControllerForRows = false;
        }
        super.pK();
    }

    /**
     * Missing keys fall back to these defaults: rotation 60, with rowItemRotationAngle taking
     * precedence over coverflowAngle, spacing -50, projection 60, not circular, and row width -1.
     * Lua numbers arrive as Double and are truncated to int, and isCircular must hold a Boolean.
     * An existing adapter is notified at the end so that rows rebind.
     */
    private void applyCoverflowConfig(LuaTable luaTable) {
        if (luaTable.getTable(COVERFLOW_CONFIG_KEY) == LuaNil.nil) {
            return;
        }
        luaTable = (LuaTable) luaTable.getTable(COVERFLOW_CONFIG_KEY);
        Object object = luaTable.getTable(ROW_ITEM_ROTATION_ANGLE_KEY);
        if (object != LuaNil.nil) {
            this.coverflowView.setRotationAngle((int) ((Double) object).doubleValue());
        } else if ((object = luaTable.getTable(COVERFLOW_ANGLE_KEY)) != LuaNil.nil) {
            this.coverflowView.setRotationAngle((int) ((Double) object).doubleValue());
        } else {
            this.coverflowView.setRotationAngle(60);
        }
        object = luaTable.getTable(SPACE_BETWEEN_ROW_ITEMS_KEY);
        if (object != LuaNil.nil) {
            this.coverflowView.setItemSpacing((int) ((Double) object).doubleValue());
        } else {
            this.coverflowView.setItemSpacing(-50);
        }
        object = luaTable.getTable(PROJECTION_ANGLE_KEY);
        if (object != LuaNil.nil) {
            this.coverflowView.setProjectionAngle((int) ((Double) object).doubleValue());
        } else {
            this.coverflowView.setProjectionAngle(60);
        }
        object = luaTable.getTable(IS_CIRCULAR_KEY);
        if (object != LuaNil.nil) {
            this.coverflowView.setCircular((Boolean) object);
        } else {
            this.coverflowView.setCircular(false);
        }
        object = luaTable.getTable(ROW_ITEM_WIDTH_KEY);
        if (object != LuaNil.nil) {
            // The row item width is given as a percentage of the screen width
            this.rowWidth = (int) ((Double) object).doubleValue();
            if (this.rowWidth > 0) {
                // For example, rowItemWidth 40 with a screen width of 1080 gives 432 pixels.
                this.rowWidth = KonyMain.getActContext().getScreenWidth() * this.rowWidth / 100;
            } else {
                // Zero or negative widths fall back to matching the parent.
                this.rowWidth = -1;
            }
        } else {
            this.rowWidth = -1;
        }
        if (this.adapter2 != null) {
            this.adapter2.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPropertyChanged(Object object, Object object2) {
        // Keys are compared by reference with ==, so only the same String instances match. A null
        // or nil viewConfig does nothing and is not passed to the base class.
        if (this.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        if (object == VIEW_CONFIG_KEY) {
            if (object2 != null && object2 != LuaNil.nil) {
                this.applyCoverflowConfig((LuaTable) object2);
                return;
            }
        } else if (object == onSwipeKey) {
            // A nil onSwipe removes both the handler and the carousel listener; any other value
            // installs a fresh listener.
            if (object2 != LuaNil.nil) {
                this.rowSelectionHandler = object2;
                this.coverflowView.setCoverflowListener(this.new RowSelectionListener((byte) 0));
            } else {
                this.rowSelectionHandler = null;
                this.coverflowView.setCoverflowListener(null);
            }
            return;
        } else {
            super.onPropertyChanged(object, object2);
        }
    }

    private void loadViewConfig(LuaTable luaTable) {
        // Nil means absent, so nothing is copied and pK falls back to the base table's viewConfig.
        Object object = luaTable.getTable(VIEW_CONFIG_KEY);
        if (object != LuaNil.nil) {
            super.setTable(VIEW_CONFIG_KEY, (LuaTable) object);
        }
    }
}
