/*
 * Extends LuaTable with a field holding the JS object's handle, set by setJSObject after
 * construction. The constructors only pass their sizes on to LuaTable.
 */
package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * The Java peer of a JS object: its properties read and write through getTable and setTable, and
 * it keeps the handle of its JS object (0 once released).
 */
public class KonyJSObject extends LuaTable {
    /**
     * Stays 0 until setJSObject is called.
     */
    protected long handle;

    public KonyJSObject() {
        super();
    }

    public KonyJSObject(int arrayCapacity, int hashCapacity) {
        super(arrayCapacity, hashCapacity);
    }

    public KonyJSObject(int arrayCapacity, int hashCapacity, float loadFactor, boolean unused) {
        super(arrayCapacity, hashCapacity, loadFactor, unused);
    }

    public long getJSObject() {
        return handle;
    }

    public void setJSObject(long handle) {
        this.handle = handle;
    }
}
