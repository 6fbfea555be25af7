package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/**
 * The base of every widget: a table whose entries are the widget's properties.
 */
public class LuaWidget extends LuaTable {
}
