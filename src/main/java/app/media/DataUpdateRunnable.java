/*
 * Captures the owner and the new value when built and applies them when run; the owner receives a
 * null animation config.
 */
package app.media;

import com.solvavo.vm.LuaTable;

/**
 * Applies a new value of the collection's "data" property on the UI thread: a table replaces all
 * rows, anything else (nil) removes them.
 */
final class DataUpdateRunnable implements Runnable {
    private final CollectionView2 owner;
    private final Object value;

    DataUpdateRunnable(CollectionView2 owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    public void run() {
        if (this.value instanceof LuaTable) {
            this.owner.setData((LuaTable) this.value, null);
        } else {
            this.owner.removeAll(null);
        }
    }
}
