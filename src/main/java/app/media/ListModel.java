/*
 * Maps a segment list's adapter positions to entries and back by walking the header items, the
 * sections and the footer items in order on every lookup; nothing is cached. Sections are held by
 * reference, so changes to the given vector show up at once. Besides the lookups, it holds the
 * selection, highlight, skin and animation settings as plain fields for the adapter and the
 * widget.
 */
package app.media;

import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

/**
 * The rows of a segment list as its adapter sees them, and the list's selection and skins.
 *
 * Adapter positions run over the header items (the pull-to-refresh view), then over each
 * section (its header entry, if it has one, then its rows), then over the footer items (the
 * push-to-refresh view). An index path is {section, row}; row -1 is the section's header.
 */
public class ListModel {
    /**
     * Shared with the caller and not copied; the list's rows change whenever this vector does.
     */
    private final Vector<Section> sections;
    /**
     * Either vector may be null until it is set; sizeOf treats null as empty.
     */
    private Vector<ItemData> headerItems;
    private Vector<ItemData> footerItems;

    /** For each template index (view type), the first item registered with that template. */
    public HashMap<Integer, ItemData> templateItems = new HashMap<>();

    /** The data was given as sections (each with a header entry) rather than as a flat list. */
    public boolean hasSections;
    /** 0 default, 1 single select, 2 multiple select. */
    public int selectionMode;
    public int appliedSelectionBehavior;
    public boolean retainSelection;
    /** The selected row (single select): its index path and item. */
    public int selectedSection = -1;
    public int selectedRow = -1;
    public ItemData selectedItem;
    /** The row last clicked, scrolled back to when data is set again. */
    public int restoreSection = -1;
    public int restoreRow = -1;
    /** A row drawn with the plain row skin in place of its selector. */
    public boolean highlightEnabled;
    public int highlightSection = -1;
    public int highlightRow = -1;

    public DrawableStyle rowSkin;
    public DrawableStyle alternateRowSkin;
    public DrawableStyle rowFocusSkin;
    public DrawableStyle pressedSkin;
    public DrawableStyle sectionHeaderSkin;
    public DrawableStyle backgroundSkin;

    /** The "visible" and "invisible" tables given to setAnimations. */
    public LuaTable rowAnimationShow;
    public LuaTable rowAnimationHide;

    /** The list grows with its rows (measured by MeasuredLinearLayoutManager). */
    public boolean autoGrow;
    public boolean cloneControllerForRowTemplates;
    /** Row templates are attached to the list widget when their row is bound. */
    public boolean attachOnBind;

    public ListModel(Vector<Section> sections) {
        this.sections = sections;
    }

    public void setHeaderItems(Vector<ItemData> items) {
        this.headerItems = items;
    }

    public void setFooterItems(Vector<ItemData> items) {
        this.footerItems = items;
    }

    /**
     * Null counts as zero, so a missing header, footer or row vector needs no extra check.
     */
    private static int sizeOf(Vector<?> items) {
        return items != null ? items.size() : 0;
    }

    /**
     * A section takes one position for its header entry, if it has one, plus one per row.
     */
    private static int entryCount(Section section) {
        return (section.header != null ? 1 : 0) + sizeOf(section.rows);
    }

    /** The number of adapter positions. */
    public int getRowCount() {
        // Example: one pull header, section 0 with a header and two rows, section 1 with three
        // rows and no header, and one push footer give 1 + 1 + 3 + 3 = 8.
        int count = sizeOf(headerItems) + sizeOf(footerItems);
        for (int i = 0; i < sections.size(); i++) {
            count += entryCount(sections.get(i));
        }
        return count;
    }

    /** The entry at an adapter position, or null when there is none. */
    public ItemData getRowData(int position) {
        // Without this check, a negative position would reach headerItems.get.
        if (position < 0) {
            return null;
        }
        int headers = sizeOf(headerItems);
        if (position < headers) {
            return headerItems.get(position);
        }
        // Positions past the header items are made section-relative, and each section's header and
        // rows are subtracted in turn. In the example, position 5 becomes 4, then 3 after section
        // 0's header, then 1 after its two rows, and lands on row 1 of section 1.
        position -= headers;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.header != null) {
                if (position == 0) {
                    return section.header;
                }
                position--;
            }
            int rows = sizeOf(section.rows);
            if (position < rows) {
                return section.rows.get(position).item;
            }
            position -= rows;
        }
        // What remains after all the sections indexes the footer items; anything past them gives
        // null.
        if (position < sizeOf(footerItems)) {
            return footerItems.get(position);
        }
        return null;
    }

    /** The template index of the entry at an adapter position; the adapter's view type. */
    public int getRowViewType(int position) {
        // Precondition: the position must have an entry, because the result of getRowData is not
        // checked for null.
        return getRowData(position).templateIndex;
    }

    /** The item registered for a view type, which the adapter builds that type's views from. */
    public ItemData getRowDataAt(int viewType) {
        return templateItems.get(viewType);
    }

    /**
     * {section, row} of an adapter position, row -1 for a section header; null for the header
     * and footer items and for positions outside the list.
     */
    public int[] getIndexPath(int position) {
        // Header positions, and all negative ones, fall below headers and give null.
        int headers = sizeOf(headerItems);
        if (position < headers) {
            return null;
        }
        position -= headers;
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            if (section.header != null) {
                // The same walk as getRowData, but it reports where it stopped. Footer positions
                // run off the end and give null. In the example, position 5 gives {1, 1} and
                // position 1 gives {0, -1}.
                if (position == 0) {
                    return new int[]{i, -1};
                }
                position--;
            }
            int rows = sizeOf(section.rows);
            if (position < rows) {
                return new int[]{i, position};
            }
            position -= rows;
        }
        return null;
    }

    /** The same as getIndexPath. */
    public int[] getSectionRowIndex(int position) {
        return getIndexPath(position);
    }

    /**
     * The adapter position of a row; row -1 gives the section's first position (its header, or
     * its first row when it has no header). -1 when the section or row does not exist.
     */
    public int getFlatPosition(int sectionIndex, int rowIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return -1;
        }
        // Adds the entries of all earlier sections to the header items. In the example, section 1
        // row 1 gives 1 + 3 = 4, plus 0 for its missing header, plus 1, which is 5, the inverse of
        // getIndexPath.
        int position = sizeOf(headerItems);
        for (int i = 0; i < sectionIndex; i++) {
            position += entryCount(sections.get(i));
        }
        Section section = sections.get(sectionIndex);
        // This is checked before the row range, so -1 is accepted even for a section with no rows.
        if (rowIndex == -1) {
            return position;
        }
        if (rowIndex < 0 || rowIndex >= sizeOf(section.rows)) {
            return -1;
        }
        return position + (section.header != null ? 1 : 0) + rowIndex;
    }

    /**
     * {section, row} of the row at an absolute index, which counts rows only (section headers
     * and the header and footer items are not counted); null when there are fewer rows.
     */
    public int[] getIndexesForAbsoluteIndex(int absoluteIndex) {
        if (absoluteIndex < 0) {
            return null;
        }
        // Only rows are counted, so section headers never shift the result: absolute index 3 in
        // the example skips section 0's two rows and gives {1, 1}.
        for (int i = 0; i < sections.size(); i++) {
            int rows = sizeOf(sections.get(i).rows);
            if (absoluteIndex < rows) {
                return new int[]{i, absoluteIndex};
            }
            absoluteIndex -= rows;
        }
        return null;
    }

    /** The adapter position of an entry, or -1. */
    public int indexOfItem(ItemData item) {
        if (item == null) {
            return -1;
        }
        int count = getRowCount();
        for (int position = 0; position < count; position++) {
            if (getRowData(position) == item) {
                return position;
            }
        }
        return -1;
    }

    /** The index of the row holding item within rows, or -1. */
    public static int indexOf(Vector<RowItem> rows, ItemData item) {
        if (rows == null || item == null) {
            return -1;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).item == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the row at one index path to another (drag to reorder). Section headers do not
     * move.
     */
    public void swapIndexPaths(int[] from, int[] to) {
        // A negative row index, such as -1 for a section header, leaves the list unchanged.
        if (from[1] < 0 || to[1] < 0) {
            return;
        }
        Vector<RowItem> fromRows = sections.get(from[0]).rows;
        Vector<RowItem> toRows = sections.get(to[0]).rows;
        // The row is removed before it is inserted, so within one section the target index is read
        // after the shift. The target is clamped to the size, so an index past the end appends.
        // With three rows, moving {0, 0} to {0, 5} leaves two rows and puts the row at index 2,
        // the end. Both sections and the source row must exist.
        RowItem row = fromRows.remove(from[1]);
        toRows.add(Math.min(to[1], toRows.size()), row);
    }
}
