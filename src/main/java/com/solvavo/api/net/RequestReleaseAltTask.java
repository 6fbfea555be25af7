package com.solvavo.api.net;

import com.solvavo.vmintf.KonyJSVM;

/**
 * Same as RequestReleaseTask, except that the final reset clears the request's own JS object
 * handle rather than its persistent handle.
 */
final class RequestReleaseAltTask implements Runnable {
    private HttpRequestConnection request;

    RequestReleaseAltTask(HttpRequestConnection httpRequest) {
        request = httpRequest;
    }

    @Override
    public final void run() {
        request.closeStreams();
        KonyJSVM.releasePersistent(request.persistentHandle);
        request.setJSObject(0L);
    }
}
