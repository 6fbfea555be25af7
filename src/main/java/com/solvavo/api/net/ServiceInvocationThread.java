/*
 * Runs one HTTP request on its own thread and posts its progress to a callback through a
 * dispatcher. run posts 100 on the callback, connects, posts 200 on a copy, then parses the
 * response into a message string and a data map. The finally block posts one last copy holding 400
 * on success, 500 on failure, or 300 if the request was disconnected, then closes the request.
 * onReset and cancel disconnect the request from another thread, which is how a canceled call ends
 * up reporting 300.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.HandlerWrapper;

import java.util.HashMap;

/**
 * This thread invokes an HTTP URL using {@link ServiceInvokerURLConnection}
 * and informs status to the caller.
 */
public final class ServiceInvocationThread extends Thread implements Resettable, Cancellable {

    private String TAG = "ServiceInvAsyncURLConn";

    private ServiceCallbackTask callback;
    private ServiceInvokerURLConnection request;
	private HandlerWrapper dispatcher;

	ServiceInvocationThread(ServiceInvokerURLConnection request, 
			HandlerWrapper dispatcher, ServiceCallbackTask callback) {
		this.request = request;
		this.dispatcher = dispatcher;
		this.callback = callback;
	}
	
	@Override
    public final void run() {
        if (request != null) {
            ServiceCallbackTask task = null;
            String message = null;
            int errorCode = -1;
            // failed (500) unless the response has been processed (400)
            int status = 500;
            HashMap<String, Object> data = null;
            try {
                if (callback != null) {
                    callback.setResult(100, null, -1, null);
                    dispatcher.postRunnable(callback);
                }

                request.connect();
                if (callback != null) {
                    // A fresh copy is posted because the task carrying 100 may still be queued,
                    // and calling setResult on it again would change what it reports.
                    task = callback.copy();
                    task.setResult(200,
                            null,
                            -1, null);
                    dispatcher.postRunnable(task);
                }
                Object[] response = ServiceInvokerURLConnection.processResponse(request);
                message = (String)response[0];
                data = (HashMap<String, Object>)response[1];
                status = 400;
            } catch (ServiceException e) {
                KonyApplication.getInstance().log(0, TAG,
                        e.getMessage());
                message = e.getErrorMessage();
                errorCode = e.getErrorCode();
                data = e.getData();
            } finally {
                if (callback != null) {
                    task = callback.copy();
                    // A disconnect made through onReset overrides the outcome, so even a fully
                    // parsed response is reported as 300.
                    if(!request.isDisconnected()) {
                        task.setResult(status,
                                message, errorCode, data);
                    } else {
                        task.setResult(300, 
                                null, -1, null);
                    }
                    dispatcher.postRunnable(task);
                }
                // Clearing the field after closing makes later onReset or cancel calls do nothing.
                request.close();
                request = null;
            }
        }
    }
	
	@Override
	public final void onReset() {
		if(request != null) {
			request.disconnect();
		}
	}
	
	@Override
	public final void onFinish() {
	}
	
	@Override
    public final void cancel() {
        onReset();
    }
}
