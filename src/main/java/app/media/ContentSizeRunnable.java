/*
 * Rereads the owner's stored contentSize when run and applies it again; a value that is not a
 * table, such as nil, does nothing.
 */
package app.media;

import com.solvavo.vm.LuaTable;

/**
 * Posted after a layout change so the stored "contentSize" is applied once more against the new
 * measurements.
 */
final class ContentSizeRunnable implements Runnable {
    private final CollectionView2 owner;

    ContentSizeRunnable(CollectionView2 owner) {
        this.owner = owner;
    }

    public void run() {
        Object size = this.owner.getTable("contentSize");
        if (size instanceof LuaTable) {
            this.owner.applyContentSize((LuaTable) size);
        }
    }
}
