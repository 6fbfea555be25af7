/*
 * A mutable record with public fields and no behaviour, one per list entry. ListModel places these
 * in its header, section and footer slots and finds them by identity. It reads templateIndex as
 * the adapter's view type, and its templateItems map keeps the first entry of each template so
 * views of that type can be built from it.
 */
package app.media;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

/**
 * One entry of a segment list: a row, a section header (isText), or the pull header / push
 * footer (isHeader / isFooter). It keeps the row's data and template and the state the list
 * adapter needs to bind and select it.
 */
public class ItemData {
    /** The row template, or null for a plain text header and for the pull/push views. */
    public ContainerWidget widget;
    /** The row's data table, or the title string of a text section header. */
    public Object data;
    /** Index of the row's template among the segment's templates; the adapter's view type. */
    public int templateIndex;
    /** A section header (text title or header template). */
    public boolean isText;
    /** The pull-to-refresh header entry. */
    public boolean isHeader;
    /** The push-to-refresh footer entry. */
    public boolean isFooter;
    /** The two flags WidgetCloner.getCloneFlags gives for the template. */
    public boolean gestureFlag;
    public boolean cloneFlag;
    /**
     * Per-row accessibility settings, kept on the entry.
     */
    public LuaTable accessibilityConfig;
    /** From the row's metainfo: skin, clickable, selection images. */
    public ItemStyle style;
    /** The view the row is bound to, while it is bound. */
    public View itemView;
    /**
     * The row's own selection flag; ListModel.selectedItem separately tracks the row chosen under
     * single select.
     */
    public boolean selected;
    /** Which of the three tables below the last data change set: 0 state, 1 data, 2 template. */
    public int addMode;
    public LuaTable stateTable;
    public LuaTable dataTable;
    public LuaTable templateTable;
    /** The row's height is taken from its measured template. */
    public boolean useMeasuredHeight;
    public boolean keepMeasuredHeight;
}
