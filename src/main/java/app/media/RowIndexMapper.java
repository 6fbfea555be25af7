/*
 * Translates between a flat list of row entries and section/row coordinates; in that list, header
 * entries carry rowIndex -1. Both vectors are the owner's own objects, held by reference, so every
 * result reflects the owner's current data. nextDataRow turns a header-free position into an index
 * into sectionRows, and getSectionRow reads the section and row at that index. getItemIndex and
 * getItemIndexAfterHeader go the other way, from a section and row to a flat position.
 */
package app.media;

import java.util.Vector;

public final class RowIndexMapper {
    public boolean cloneControllerForRows = false;
    public Vector<SegmentedWidget.RowInfo> sectionRows;
    private Vector<DataWidget.DataSection> sections;
    private DataWidget owner;

    public RowIndexMapper(Vector vector, Vector vector2, SegmentedWidget segmentedWidget) {
        this.sectionRows = vector;
        this.sections = vector2;
        this.owner = segmentedWidget;
    }

    /**
     * Returns null when the position maps to no data row; otherwise it fills the given array, or a
     * new one when the given array is null.
     */
    public final int[] getSectionRow(int n, int[] arrn) {
        int n2 = this.nextDataRow(n);
        if (n2 == -1) {
            return null;
        }
        if (arrn == null) {
            arrn = new int[2];
        }
        n = this.sectionRows.get((int) n2).sectionIndex;
        n2 = this.sectionRows.get((int) n2).rowIndex;
        arrn[0] = n;
        arrn[1] = n2;
        return arrn;
    }

    /**
     * With a single section the row index is returned unchecked; otherwise it is flatPosition plus
     * row minus section, so flatPosition 5, section 2, row 1 gives 4.
     */
    public final int getItemIndex(int n, int n2) {
        if (this.sections.isEmpty()) {
            return -1;
        }
        int n3 = this.sections.size();
        if (n3 == 1) {
            return n2;
        }
        if (n >= 0 && n < n3 && n2 >= 0) {
            SegmentedWidget.SegmentSection dataSection = (SegmentedWidget.SegmentSection) this.sections.get(n);
            if (n2 >= dataSection.rows.size()) {
                return -1;
            }
            return dataSection.info.flatPosition + n2 - n;
        }
        return -1;
    }

    // Maps a position without section headers to its entry in sectionRows, skipping header entries
    public final int nextDataRow(int n) {
        int n2 = this.sectionRows.size();
        if (this.sections.isEmpty()) {
            return -1;
        }
        if (n >= n2) {
            return -1;
        }
        // With one section, a shown header occupies the first entry, so positions shift by one.
        if (this.sections.size() == 1) {
            return this.owner.hasSectionHeaders ? n + 1 : n;
        }
        // Skips one header per section up to the entry's section. Trace with entries H0,r,r,H1,r,r
        // and position 2: the entry at 2 is in section 0, so start at 3; entry 3 belongs to
        // section 1, so add 1 to reach 4, which is a data row and is returned.
        int n3 = this.sectionRows.get((int) n).sectionIndex;
        n3 = n + (n3 + 1);
        int n4 = n3;
        if (n3 < n2) {
            if (this.sectionRows.get((int) n3).sectionIndex != this.sectionRows.get((int) n).sectionIndex) {
                n3 += Math.abs(this.sectionRows.get((int) n3).sectionIndex - this.sectionRows.get((int) n).sectionIndex);
            }
            // Steps past any further header entries, giving -1 if the list ends first.
            do {
                n4 = n3;
                if (this.sectionRows.get(n3).rowIndex != -1) break;
                n4 = n3 + 1;
                if (n4 >= n2) {
                    return -1;
                }
                n3 = n4;
            } while (true);
        }
        return n4;
    }

    /**
     * Points one past the section's header: flatPosition plus row plus 1, or row plus 1 for a
     * single section with headers shown.
     */
    public final int getItemIndexAfterHeader(int n, int n2) {
        if (this.sections.isEmpty()) {
            return -1;
        }
        int n3 = this.sections.size();
        if (n3 == 1) {
            boolean bl = this.owner.hasSectionHeaders;
            n = n2;
            if (bl) {
                n = n2 + 1;
            }
            return n;
        }
        if (n >= 0 && n < n3 && n2 >= 0) {
            SegmentedWidget.SegmentSection dataSection = (SegmentedWidget.SegmentSection) this.sections.get(n);
            if (n2 >= dataSection.rows.size()) {
                return -1;
            }
            return dataSection.info.flatPosition + n2 + 1;
        }
        return -1;
    }
}
