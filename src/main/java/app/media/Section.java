/*
 * Holds a section's header data and its rows; rows starts empty and header may stay null.
 */
package app.media;

import java.util.Vector;

/**
 * A segment section: an optional header entry and its rows.
 */
public class Section {
    public ItemData header;
    public Vector<RowItem> rows;

    public Section() {
        this.rows = new Vector<>();
    }

    public Section(ItemData header) {
        this();
        this.header = header;
    }
}
