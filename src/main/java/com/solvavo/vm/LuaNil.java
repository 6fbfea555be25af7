/*
 * One shared value marks a JS null or undefined on the native side. readResolve keeps it unique
 * across deserialization, so the == checks in LuaTable and the VM stay valid.
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * The one value that stands for a JS null or undefined inside tables and arguments; an absent key
 * reads as this value.
 */
public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    private Object readResolve() {
        return nil;
    }

    @Override
    public String toString() {
        return "nil";
    }
}
