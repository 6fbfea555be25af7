/*
 * Runnable that calls finishRequest on the request on whichever thread runs it.
 */
package com.solvavo.api.net;

final class RequestFinishTask implements Runnable {
    private HttpRequestConnection request;

    RequestFinishTask(HttpRequestConnection httpRequest) {
        request = httpRequest;
    }

    @Override
    public final void run() {
        request.finishRequest();
    }
}
