/*
 * Holds the item data of one section row; the field is public and mutable.
 */
package app.media;

/**
 * One row of a Section.
 */
public class RowItem {
    public ItemData item;

    public RowItem(ItemData item) {
        this.item = item;
    }
}
