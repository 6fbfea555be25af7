/*
 * Converts between the flat positions a list adapter sees and section/item pairs over a vector of
 * sections. In that flat order each section takes a header slot if it has a header, one slot per
 * row, then a footer slot if it has a footer. Nothing is cached: every lookup walks the sections
 * from the start and sums their sizes. A change to the vector is therefore seen by the next call,
 * and each call costs time in proportion to the sections before the target. getItem and getRowType
 * build on getIndices, indexOf is its inverse for a known item, and moveItem edits the rows in
 * place.
 */
package app.media;

import android.view.View;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.DrawableStyle;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

/**
 * Maps the flat adapter positions of a CollectionView2 onto its sections: each section contributes
 * its header (item index -1), its rows (0..n-1) and its footer (item index n), in that order. It
 * also holds the collection's selection state, skins and layout settings.
 */
final class PositionMapper {
    /**
     * The constructor stores the caller's vector itself. Edits made through it elsewhere change
     * every position this class reports.
     */
    private final Vector<SectionEntry> sections;

    int selectedSection = -1;
    int selectedItem = -1;
    ItemState selectedItemState;
    final int defaultSelectionBehavior = 0;
    int selectionBehavior = defaultSelectionBehavior;
    boolean retainSelection;
    boolean highlightEnabled;
    boolean hasSections;
    boolean autogrow;
    int layout;
    int scrollDirection = 1;
    LuaTable animation;
    DrawableStyle itemSkin;
    DrawableStyle itemSelectedSkin;
    DrawableStyle headerSkin;
    DrawableStyle footerSkin;
    DrawableStyle focusSkin;
    /** The first item registered for each view type; its template builds the type's views. */
    HashMap<Integer, ItemState> viewTypeItems = new HashMap<>();

    PositionMapper(Vector<SectionEntry> sections) {
        this.sections = sections;
    }

    /**
     * Number of flat slots one section takes. For example, a header, three rows and no footer give
     * 1 + 3 + 0 = 4.
     */
    private static int sizeOf(SectionEntry section) {
        return (section.header != null ? 1 : 0) + section.rows.size() + (section.footer != null ? 1 : 0);
    }

    /**
     * Sums every section's size, so valid positions for getIndices and getItem run from 0 to this
     * count minus one.
     */
    int getItemCount() {
        int count = 0;
        for (SectionEntry section : sections) {
            count += sizeOf(section);
        }
        return count;
    }

    /**
     * Adapter position of a section's item (-1 = header, rows.size() = footer), or -1 when there is
     * no such item. Item -1 of a section without a header gives the section's first position.
     */
    int getPosition(int sectionIndex, int itemIndex) {
        // An unknown section gives -1 before any counting is done.
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return -1;
        }
        int position = 0;
        // Summing the sizes of the earlier sections gives this section's first position. For
        // example, with section 0 holding a header, two rows and a footer (size 4) and section 1
        // holding a header and three rows, getPosition(1, 2) starts at 4, steps past the header to
        // 5 and returns 7.
        for (int i = 0; i < sectionIndex; i++) {
            position += sizeOf(sections.get(i));
        }
        SectionEntry section = sections.get(sectionIndex);
        if (itemIndex == -1) {
            return position;
        }
        if (section.header != null) {
            position++;
        }
        // Negative indices other than -1, such as -2, fall into this branch and get -1.
        if (itemIndex < section.rows.size()) {
            return itemIndex >= 0 ? position + itemIndex : -1;
        }
        // The footer follows the last row directly, so its position is the first row's position
        // plus rows.size(). For example, in section 0 above, getPosition(0, 2) gives 1 + 2 = 3. A
        // section without a footer gives -1 for that index.
        return itemIndex == section.rows.size() && section.footer != null ? position + itemIndex : -1;
    }

    /**
     * Section and item index of an adapter position (item -1 for a header, rows.size() for a
     * footer), or null when the position is out of range.
     */
    int[] getIndices(int position) {
        if (position < 0) {
            return null;
        }
        for (int i = 0; i < sections.size(); i++) {
            SectionEntry section = sections.get(i);
            int size = sizeOf(section);
            // The position falls in this section. Local slot 0 is the header when there is one, so
            // subtracting one maps the header to -1, rows to 0..n-1 and the footer to n. For
            // example, with a header, two rows and a footer, local 3 becomes 2, the footer.
            if (position < size) {
                if (section.header != null) {
                    position--;
                }
                return new int[]{i, position};
            }
            // Moves on to the next section. A position at or past getItemCount() exhausts the loop
            // and gives null.
            position -= size;
        }
        return null;
    }

    ItemState getItem(int position) {
        int[] indices = getIndices(position);
        if (indices == null) {
            return null;
        }
        SectionEntry section = sections.get(indices[0]);
        // getIndices returns -1 only for a section that has a header, and rows.size() only for one
        // that has a footer, so neither branch returns null for a valid position.
        if (indices[1] == -1) {
            return section.header;
        }
        if (indices[1] == section.rows.size()) {
            return section.footer;
        }
        return section.rows.get(indices[1]).item;
    }

    int getRowType(int position) {
        ItemState item = getItem(position);
        // -1 stands for a position outside the collection.
        return item != null ? item.viewType : -1;
    }

    /**
     * Adapter position of the item, or -1 when it is not in the collection.
     */
    int indexOf(ItemState item) {
        // Items are matched by identity (==), not equals. When one item object appears more than
        // once, the first slot in flat order wins.
        if (item == null) {
            return -1;
        }
        int position = 0;
        for (SectionEntry section : sections) {
            if (section.header != null) {
                if (section.header == item) {
                    return position;
                }
                position++;
            }
            // By this point position has already stepped past the header, so the row index is
            // added to it directly.
            int row = indexOfItem(section.rows, item);
            if (row != -1) {
                return position + row;
            }
            position += section.rows.size();
            if (section.footer != null) {
                if (section.footer == item) {
                    return position;
                }
                position++;
            }
        }
        return -1;
    }

    /**
     * Identity search that returns the first matching row, or -1.
     */
    static int indexOfItem(Vector<ItemEntry> rows, ItemState item) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).item == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Section and row of the index-th row counted over all sections (headers and footers are not
     * counted), or null when the index is past the last row.
     */
    int[] getIndicesForIndex(int index) {
        if (index < 0) {
            return null;
        }
        for (int i = 0; i < sections.size(); i++) {
            int rows = sections.get(i).rows.size();
            // Headers and footers are skipped entirely. For example, with row counts [2, 3], index
            // 3 gives section 1, row 1.
            if (index < rows) {
                return new int[]{i, index};
            }
            index -= rows;
        }
        return null;
    }

    /**
     * Moves a row from one section/row pair to another; a target row past the end appends.
     */
    void moveItem(int[] from, int[] to) {
        // from[0] and to[0] must be valid section indices; only the source row is range-checked.
        Vector<ItemEntry> source = sections.get(from[0]).rows;
        Vector<ItemEntry> target = sections.get(to[0]).rows;
        // An invalid source row moves nothing, and the call returns without any notice.
        if (from[1] < 0 || from[1] >= source.size()) {
            return;
        }
        // The row is removed before the target is clamped. Within one section, to[1] therefore
        // indexes the list without the moved row. For example, rows [a, b, c] moved from 0 to 2
        // become [b, c] and then [b, c, a]. A negative target clamps to 0.
        ItemEntry entry = source.remove(from[1]);
        int row = Math.max(0, Math.min(to[1], target.size()));
        target.add(row, entry);
    }

    /**
     * Called after row data was applied to a bound template: the template's view is laid out
     * again for the new content.
     */
    void prepareWidget(ContainerWidget widget) {
        // A template without a view is skipped.
        View view = widget.getWidget();
        if (view != null) {
            view.requestLayout();
        }
    }
}
