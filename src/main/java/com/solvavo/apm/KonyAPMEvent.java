/*
 * Reuses event objects through a fixed pool of ten, guarded by the pool array's monitor. obtain
 * pops the most recently recycled event or allocates a new one, and the overloads fill the common
 * fields. recycle clears every field before pushing the event back.
 */
package com.solvavo.apm;

/**
 * An APM event on its way to the dispatcher thread, taken from a small pool: obtain one, fill it,
 * and recycle it once it has been sent.
 */
public final class KonyAPMEvent {
    private static final int POOL_SIZE = 10;
    private static final KonyAPMEvent[] pool = new KonyAPMEvent[POOL_SIZE];
    /**
     * Number of pooled events: slots below it hold events, and slots at and above it are null.
     */
    private static int pooled = 0;

    public String eventType;
    public String subEventType;
    public String formId;
    public String widgetId;
    public String flowTag;
    public String metaData;
    /** The bridge whose metrics service takes the event. */
    public Object target;

    private KonyAPMEvent() {
    }

    public static KonyAPMEvent obtain() {
        synchronized (pool) {
            if (pooled > 0) {
                KonyAPMEvent event = pool[--pooled];
                // Clears the slot so the pool keeps no reference to an event that is now in use.
                pool[pooled] = null;
                return event;
            }
        }
        return new KonyAPMEvent();
    }

    public static KonyAPMEvent obtain(String eventType, String subEventType) {
        KonyAPMEvent event = obtain();
        event.eventType = eventType;
        event.subEventType = subEventType;
        return event;
    }

    public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType) {
        KonyAPMEvent event = obtain(eventType, subEventType);
        event.widgetId = widgetId;
        return event;
    }

    public void recycle() {
        eventType = null;
        subEventType = null;
        formId = null;
        widgetId = null;
        flowTag = null;
        metaData = null;
        target = null;
        synchronized (pool) {
            // When ten events are already pooled, the recycled event is dropped and left to the
            // garbage collector.
            if (pooled < POOL_SIZE) {
                pool[pooled++] = this;
            }
        }
    }
}
