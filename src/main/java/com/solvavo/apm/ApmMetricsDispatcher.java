/*
 * Runs one background thread with its own Looper that handles APM metric messages away from the
 * caller's thread. The static entry points build Android Message objects and send them to the
 * shared handler. Until that thread has made its handler, they add the messages to a static list
 * under the class lock instead. On startup the thread runs that list and then enters its loop, so
 * ensureStarted must be called before any queued message is processed. For most codes, the handler
 * reads the target bridge from element 0 of the argument array and calls the matching method on
 * it.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class ApmMetricsDispatcher extends Thread {
    private static Handler handler;
    private static ApmMetricsDispatcher instance;
    // Messages posted before the handler thread's looper is ready.
    private static ArrayList<Message> pendingMessages;

    /**
     * Creates and starts the dispatcher thread on the first call; later calls find instance set
     * and do nothing.
     */
    public static void ensureStarted() {
        if(ApmMetricsDispatcher.instance == null) {
            ApmMetricsDispatcher.instance = new ApmMetricsDispatcher();
            ApmMetricsDispatcher.instance.start();
        }
    }

    @Override
    public void run() {
        // prepare must come before the handler is built, because MessageHandler binds to
        // Looper.myLooper() of this thread.
        Looper.prepare();
        ApmMetricsDispatcher.handler = new MessageHandler();
        // Runs the early messages in posting order by calling handleMessage directly on this
        // thread, then drops the list so a later enqueuer starts a fresh one.
        synchronized(ApmMetricsDispatcher.class) {
            if(ApmMetricsDispatcher.pendingMessages != null) {
                for(Message message : ApmMetricsDispatcher.pendingMessages) {
                    ApmMetricsDispatcher.handler.handleMessage(message);
                }

                ApmMetricsDispatcher.pendingMessages = null;
            }
        }

        // Blocks for the life of the thread, running each message sent through the handler.
        Looper.loop();
    }

    /**
     * Wraps a platform event as code 13; the event is dropped when there are no observers.
     */
    public static void dispatchEvent(KonyAPMEvent event) {
        if(!KonyAPM.hasObservers()) {
            return;
        }

        Message message = Message.obtain();
        message.obj = event;
        message.what = 13;
        if(ApmMetricsDispatcher.handler != null) {
            ApmMetricsDispatcher.handler.sendMessage(message);
            return;
        }

        // Fallback while the thread is not ready yet; it shares the class lock with the drain in
        // run().
        synchronized(ApmMetricsDispatcher.class) {
            if(ApmMetricsDispatcher.pendingMessages == null) {
                ApmMetricsDispatcher.pendingMessages = new ArrayList<>();
            }

            ApmMetricsDispatcher.pendingMessages.add(message);
        }
    }

    /**
     * Every code handled here expects args[0] to be a MetricsServiceBridge, and the result is null
     * except for the getters. For example, postMessage(4, {svc, "checkout"}) sets svc.tag to
     * "checkout" at once and queues code 4, so that setFlowTag runs later on the dispatcher
     * thread.
     */
    public static Object postMessage(int what, Object[] args) {
        if(!KonyAPM.hasObservers()) {
            return null;
        }

        // Codes 5 and 10 are synchronous getters; 4, 6 and 9 update the stored value before queuing.
        if(what == 5) {
            return ((MetricsServiceBridge)args[0]).tag;
        }

        if(what == 10) {
            return ((MetricsServiceBridge)args[0]).userData;
        }

        // With only the target in args, codes 9 and 4 leave the stored fields unchanged but are
        // still queued. Code 6 clears the tag only when no extra argument is given.
        if(what == 9) {
            if(args.length > 1) {
                ((MetricsServiceBridge)args[0]).userData = args[1];
            }
        }
        else if(what == 4) {
            if(args.length > 1) {
                ((MetricsServiceBridge)args[0]).tag = args[1];
            }
        }
        else if(what == 6 && (args.length == 1)) {
            ((MetricsServiceBridge)args[0]).tag = null;
        }

        // obj holds the whole array, target included, which is the form handleMessage reads back.
        Message message = Message.obtain();
        message.obj = args;
        message.what = what;
        if(ApmMetricsDispatcher.handler != null) {
            ApmMetricsDispatcher.handler.sendMessage(message);
            return null;
        }

        synchronized(ApmMetricsDispatcher.class) {
            if(ApmMetricsDispatcher.pendingMessages == null) {
                ApmMetricsDispatcher.pendingMessages = new ArrayList<>();
            }

            ApmMetricsDispatcher.pendingMessages.add(message);
        }

        return null;
    }

    /**
     * Inner handler bound to the dispatcher thread's looper; every case below runs on that thread.
     */
    final class MessageHandler extends Handler {
        public MessageHandler() {
            super(Looper.myLooper());
        }

        @Override
        public final void handleMessage(Message message) {
            // Codes 5 and 10 have no case here because postMessage returns before queuing them;
            // unknown codes fall to default and are ignored.
            switch(message.what) {
                case 0: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).setSessionId(args);
                    break;
                }
                case 1: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).setUserId(args);
                    return;
                }
                case 2: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).setEventConfig(args);
                    return;
                }
                case 3: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).sendEvent(args);
                    return;
                }
                case 4: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).setFlowTag(args);
                    return;
                }
                case 6:
                    ((MetricsServiceBridge)((Object[])message.obj)[0]).clearFlowTag();
                    return;
                case 7: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).reportError(args);
                    return;
                }
                case 8: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).reportHandledException(args);
                    return;
                }
                case 9: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).setEventTracking(args);
                    return;
                }
                case 11:
                    ((MetricsServiceBridge)((Object[])message.obj)[0]).flushEvents();
                    return;
                case 12: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).sendCustomMetrics(args);
                    return;
                }
                case 13: {
                    // Code 13 carries a KonyAPMEvent rather than an array, and an event with no
                    // target is ignored.
                    KonyAPMEvent event = (KonyAPMEvent)message.obj;
                    if(event.target != null) {
                        ((MetricsServiceBridge)event.target).reportAutoEvent(event);
                        return;
                    }
                    break;
                }
                // Loads the pending and retry batches, queues a send (code 3) for each one found,
                // then queues a clear (code 15). Because these messages are posted from this
                // thread, they run after the current one in posting order. For example, with a
                // pending batch and no retry batch, the queue gets 3 and then 15.
                case 14: {
                    MetricsServiceBridge service = (MetricsServiceBridge)((Object[])message.obj)[0];
                    EventStore.Batch pending = EventStore.loadPendingBatch();
                    Object[] sendArgs;
                    if(pending != null) {
                        sendArgs = service.buildCrashReport(pending);
                        ApmMetricsDispatcher.postMessage(3, sendArgs);
                    }
                    else {
                        sendArgs = null;
                    }

                    EventStore.Batch retry = EventStore.loadRetryBatch();
                    if(retry != null) {
                        sendArgs = service.buildCrashReport(retry);
                        ApmMetricsDispatcher.postMessage(3, sendArgs);
                    }

                    // The sendArgs passed with code 15 are not read by that case.
                    if(retry != null || pending != null) {
                        ApmMetricsDispatcher.postMessage(15, sendArgs);
                    }
                    return;
                }
                case 15:
                    EventStore.clearBatches();
                    return;
                case 16: {
                    Object[] args = (Object[])message.obj;
                    ((MetricsServiceBridge)args[0]).setBatchSize(args);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
