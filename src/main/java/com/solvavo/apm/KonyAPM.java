/*
 * Holds static state that any thread may read: a volatile readiness flag and a copy-on-write list
 * of providers. hasObservers combines the two, so callers can skip building events that nothing
 * would receive.
 */
package com.solvavo.apm;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the APM parts share: whether the metrics service is up and the APM providers that get each
 * user id and event as well. Metrics work is queued only while someone is there to take it.
 */
public final class KonyAPM {
    /**
     * Public and mutable; each iteration works on a snapshot, so adding a provider during a
     * dispatch leaves that dispatch unchanged.
     */
    public static final CopyOnWriteArrayList<IKonyAPMProvider> providers = new CopyOnWriteArrayList<>();
    private static volatile boolean metricsServiceReady = false;

    private KonyAPM() {
    }

    public static boolean hasObservers() {
        return metricsServiceReady || !providers.isEmpty();
    }

    public static int getProviderCount() {
        return providers.size();
    }

    public static void setMetricsServiceReady(boolean ready) {
        metricsServiceReady = ready;
    }
}
