/*
 * Runnable that closes the request's streams, releases its persistent JavaScript handle, then
 * zeroes the handle field so the request no longer refers to it.
 */
package com.solvavo.api.net;

import com.solvavo.vmintf.KonyJSVM;

final class RequestReleaseTask implements Runnable {
    private HttpRequestConnection request;

    RequestReleaseTask(HttpRequestConnection httpRequest) {
        request = httpRequest;
    }

    @Override
    public final void run() {
        request.closeStreams();
        KonyJSVM.releasePersistent(request.persistentHandle);
        request.persistentHandle = 0L;
    }
}
