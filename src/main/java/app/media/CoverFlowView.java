/*
 * Carousel container for segment rows that implements SegViewApi. Layout parameters are built once
 * in the constructor and later edited by setMargins and setHeight. They reach the view through
 * applyLayoutOnce or a posted LayoutParamsApplier. selectedIndex is the shared cursor:
 * onViewSelected, onPageSelected and goToPage write it, and onAttachedToWindow moves back to it.
 * Skins are only stored for the getters, except the background skin, which is drawn at once. Touch
 * events are shown to an optional TouchHelper before normal interception.
 */
package app.media;

import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DrawableStyle;

import java.util.LinkedHashMap;

public class CoverFlowView extends com.solvavo.api.ui.CoverFlowCarousel implements com.solvavo.api.ui.SkinnableWidget, DataGridHost, SegViewApi {
    /**
     * Package-visible so that LayoutParamsApplier can reapply it. Edits to it have no effect until
     * it is set on the view again.
     */
    LinearLayout.LayoutParams layoutParams;
    private int widthSpec = -2;
    private int heightSpec = -2;
    private RowIndexMapper dataSource;
    private DrawableStyle normalSkin;
    private DrawableStyle focusedSkin;
    private DrawableStyle hoverSkin;
    private DrawableStyle disabledSkin;
    private int[] padding = new int[4];
    /**
     * Guards applyLayoutOnce, so the parameters are assigned at most once through that path.
     */
    private boolean layoutApplied = false;
    /**
     * Flat position of the current item. The value -1 means none; the constructor sets it, and so
     * does goToPage when there is no data source.
     */
    private int selectedIndex;
    private boolean autoFocus;
    private PageSelectionListener pageListener;
    private TouchHelper touchListener;

    /**
     * With fillParent, both dimensions take -1. Otherwise the width takes -1 and the height is 160
     * dp, converted to pixels by DrawableStyle.dpToPx.
     */
    public CoverFlowView(KonyMain main, boolean fillParent) {
        super(main);
        this.selectedIndex = -1;
        this.autoFocus = true;
        if (fillParent) {
            this.layoutParams = new LinearLayout.LayoutParams(-1, -1);
        } else {
            this.layoutParams = new LinearLayout.LayoutParams(-1, DrawableStyle.dpToPx(160));
        }
    }

    public final void setAdapter(BaseAdapter adapter) {
        super.attachAdapter(adapter);
    }

    @Override
    public final void applyLayoutOnce() {
        if (!this.layoutApplied) {
            this.setLayoutParams(this.layoutParams);
            this.layoutApplied = true;
        }
    }

    @Override
    public final void cleanup() {
        // Dropping the listener stops onInterceptTouchEvent from forwarding events.
        this.touchListener = null;
        this.clearDisappearingChildren();
    }

    @Override
    public final void setVisibilityState(int visibility) {
        this.setVisibility(visibility);
    }

    @Override
    public final void setMargins(int[] margins) {
        // Expects at least four entries, in left, top, right, bottom order; a shorter array throws
        // after the log loop. The values only change layoutParams, so they show up after the next
        // applyLayoutOnce or setHeight.
        for (int i = 0; i < margins.length; ++i) {
            KonyApplication.getLogger().log(0, "KonySegUICoverFlow", "PageView margin = " + margins[i]);
        }

        this.layoutParams.leftMargin = margins[0];
        this.layoutParams.topMargin = margins[1];
        this.layoutParams.rightMargin = margins[2];
        this.layoutParams.bottomMargin = margins[3];
    }

    @Override
    public final void setPadding3(int[] values) {
        for (int i = 0; i < values.length; ++i) {
            this.padding[i] = values[i];
        }

    }

    @Override
    public final void setItemLayout(int layout) {
    }

    @Override
    public final void applyProperties(LinkedHashMap<Integer, Object> properties) {
    }

    @Override
    public final void setHeight(int height) {
        // Changing the field alone does not relayout. The posted LayoutParamsApplier sets the
        // parameters on the view again, through the UI queue.
        this.layoutParams.height = height;
        this.post(new LayoutParamsApplier(this));
    }

    public final DrawableStyle getDisabledSkin() {
        return this.disabledSkin;
    }

    public final DrawableStyle getHoverSkin() {
        return this.hoverSkin;
    }

    public final DrawableStyle getNormalSkin() {
        return this.normalSkin;
    }

    public final DrawableStyle getFocusedSkin() {
        return this.focusedSkin;
    }

    @Override
    public final void setTextValue(String text) {
    }

    @Override
    public final void onViewSelected(View view) {
        // The tag must be a RowPosition. Its extraFlag is the item position that
        // SegUIAdapter.getView stores there.
        this.selectedIndex = ((RowPosition) view.getTag()).extraFlag;
    }

    public final void setDataSource(RowIndexMapper dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public final void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the last recorded item when the view is attached again, but only if auto focus
        // is on and an index exists. moveTo gets false here, whereas goToPage passes true.
        if (this.autoFocus && this.selectedIndex >= 0) {
            this.requestFocusFromTouch();
            this.moveTo(this.selectedIndex, false);
        }

    }

    @Override
    public final void setPageListener(PageSelectionListener listener) {
        this.pageListener = listener;
    }

    public final void onPageSelected(int sectionIndex, int rowIndex, int position, boolean selected) {
        // The index is stored before the optional listener runs, so a listener that calls
        // getSelectedIndex already sees the new position.
        this.selectedIndex = position;
        if (this.pageListener != null) {
            this.pageListener.onItemSelected(sectionIndex, rowIndex, selected);
        }

    }

    @Override
    public final String getLabel() {
        return "KonySegUICoverFlow";
    }

    @Override
    public final void applySkin2() {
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
    public final void setBackgroundSkin(DrawableStyle skin) {
        // A null skin clears the background.
        if (skin != null) {
            this.setBackgroundDrawable(skin.getDrawable());
        } else {
            this.setBackgroundDrawable(null);
        }

    }

    @Override
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public final int getScrollDirection() {
        return 0;
    }

    @Override
    public final void setDisabledSkin(DrawableStyle skin) {
        this.disabledSkin = skin;
    }

    @Override
    public final void setHoverSkin2(DrawableStyle skin) {
        this.hoverSkin = skin;
    }

    @Override
    public final void setNormalSkin(DrawableStyle skin) {
        this.normalSkin = skin;
    }

    @Override
    public final void setFocusedSkin(DrawableStyle skin) {
        this.focusedSkin = skin;
    }

    @Override
    public final void goToPage(int sectionIndex, int rowIndex) {
        // Without a data source, the selection is cleared and no move happens. Otherwise the
        // section and row are mapped to a flat index, which becomes selectedIndex before moveTo is
        // called with true.
        if (this.dataSource == null) {
            this.selectedIndex = -1;
        } else {
            this.selectedIndex = this.dataSource.getItemIndex(sectionIndex, rowIndex);
            this.moveTo(this.selectedIndex, true);
        }

    }

    @Override
    public final void jumpToPage(int sectionIndex, int rowIndex) {
        // Behaves exactly like goToPage, including the move flag true.
        this.goToPage(sectionIndex, rowIndex);
    }

    @Override
    public final void setTextStyle(String style) {
    }

    @Override
    public final View asView() {
        return this;
    }

    @Override
    public final void setTouchListener(TouchHelper listener) {
        this.touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The helper only observes each event. The return value still comes from the superclass,
        // so the helper cannot claim the gesture.
        if (this.touchListener != null) {
            this.touchListener.onTouch(event);
        }

        return super.onInterceptTouchEvent(event);
    }
}
