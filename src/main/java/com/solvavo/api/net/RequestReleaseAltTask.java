package com.solvavo.api.net;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Same as RequestReleaseTask, except the final reset goes through a different field accessor.
 */
final class RequestReleaseAltTask implements Runnable {
    private HttpRequestConnection request;

    RequestReleaseAltTask(HttpRequestConnection httpRequest) {
        request = httpRequest;
    }

    @Override
    public final void run() {
        HttpRequestConnection.access$3400(request);
        KonyJSVM.disposePersistent(request.persistentHandle);
        HttpRequestConnection.access$3200(request, 0L);
    }
}
