/*
 * Declares the single lookup that returns a row's LuaTable context for a key and a create flag.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * Gives the row context (section and row of a segment or collection) that a template widget
 * reports with its events.
 */
public interface EventContextProvider {
    LuaTable buildEventContext(Object key, boolean create);
}
