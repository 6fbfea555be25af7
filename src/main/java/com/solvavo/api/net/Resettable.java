/*
 * Declares one callback, onReset, taking no arguments and returning nothing.
 */
package com.solvavo.api.net;

public interface Resettable {
    void onReset();
}
