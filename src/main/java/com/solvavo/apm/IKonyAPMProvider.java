/*
 * Declares the two calls through which an extra APM provider receives the current user id and each
 * event.
 */
package com.solvavo.apm;

/**
 * An APM provider besides the metrics service: it gets the same user id and events. An event is
 * recycled once sendEvent returns, so a provider must not keep it.
 */
public interface IKonyAPMProvider {
    void setUserId(String userId);

    void sendEvent(KonyAPMEvent event);
}
