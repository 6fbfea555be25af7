/*
 * One shared value stands for JS null. readResolve returns it after deserialization, so identity
 * checks against jsNull keep holding.
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * A JS null, where the code has to tell it apart from undefined.
 */
public final class JSNull implements Serializable {
    public static final JSNull jsNull = new JSNull();

    private JSNull() {
    }

    private Object readResolve() {
        return jsNull;
    }

    @Override
    public String toString() {
        return "null";
    }
}
