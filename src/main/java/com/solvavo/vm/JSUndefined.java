/*
 * One shared value stands for JS undefined. readResolve returns it after deserialization, so the
 * VM's == check against jsUndefined keeps working.
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * A JS undefined, where the code has to tell it apart from null.
 */
public final class JSUndefined implements Serializable {
    public static final JSUndefined jsUndefined = new JSUndefined();

    private JSUndefined() {
    }

    private Object readResolve() {
        return jsUndefined;
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
