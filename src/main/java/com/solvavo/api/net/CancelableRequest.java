/*
 * Declares one method, cancel, for a request that can be stopped.
 */
package com.solvavo.api.net;

/**
 * A request that the activity can cancel while it is open.
 */
public interface CancelableRequest {
    void cancel();
}
