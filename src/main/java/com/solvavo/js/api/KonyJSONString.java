/*
 * Holds a JSON text in its own immutable wrapper type, distinct from a plain String.
 */
package com.solvavo.js.api;

/**
 * A JSON text passed between native code and the VM.
 */
public class KonyJSONString {
    public final String json;

    public KonyJSONString(String json) {
        this.json = json;
    }
}
