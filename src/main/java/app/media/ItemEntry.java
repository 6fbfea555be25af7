/*
 * A wrapper with a non-final field, so a section's row slot can have its item replaced in place.
 */
package app.media;

/**
 * A row slot of a SectionEntry, holding the row's item.
 */
final class ItemEntry {
    ItemState item;

    ItemEntry(ItemState item) {
        this.item = item;
    }
}
