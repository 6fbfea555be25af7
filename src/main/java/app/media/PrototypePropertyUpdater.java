/*
 * A deferred copy of one key from one Lua table to another, packaged as a Runnable so it can be
 * posted.
 */
package app.media;

import com.solvavo.vm.LuaTable;

/**
 * Copies one property from a row's template widget to its copy when the copy is a master
 * (component) or extended widget: those apply properties through their own setters, so the copy
 * is posted to the script thread instead of done inline.
 */
final class PrototypePropertyUpdater implements Runnable {
    private final LuaTable target;
    private final String key;
    private final LuaTable source;

    PrototypePropertyUpdater(AnimationEvent segment, LuaTable target, String key, LuaTable source) {
        this.target = target;
        this.key = key;
        this.source = source;
    }

    @Override
    public void run() {
        // The value is read when run executes, not at construction, so the copy gets whatever the
        // template holds at that moment.
        target.setTable(key, source.getTable(key));
    }
}
