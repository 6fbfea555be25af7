/*
 * Holds the items of one CollectionView2 section; rows is never null after construction, while
 * header and footer may stay null.
 */
package app.media;

import java.util.Vector;

/**
 * One section of a CollectionView2: an optional header item, the rows and an optional footer item.
 */
final class SectionEntry {
    ItemState header;
    ItemState footer;
    Vector<ItemEntry> rows = new Vector<>();

    SectionEntry() {
    }

    SectionEntry(ItemState header) {
        this.header = header;
    }
}
