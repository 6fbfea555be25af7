/*
 * Runnable that, when run on the looper, passes its bridge to the dispatcher as message 14.
 */
package com.solvavo.apm;

final class MetricsStartTask implements Runnable {
    private MetricsServiceBridge owner;

    MetricsStartTask(MetricsServiceBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ApmMetricsDispatcher.postMessage(14, new Object[]{this.owner});
    }
}
