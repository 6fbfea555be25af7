package com.solvavo.api.net;

/**
 * A request worker that can be cancelled and is told when it finishes. The connect/disconnect
 * hooks are optional.
 */
public interface Cancellable{
	default void onConnected() {
	}
    default void onDisconnected() {
    }
    void onFinish();
    void cancel();
}
