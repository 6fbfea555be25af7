/*
 * Stand-in for the Wearable API's buffer of data events (play-services-wearable), which the
 * library fills from a data holder that Google Play services sends (not on this device): it holds
 * the events that the stand-in watch, com.solvavo.stubs.PairedWatch, delivers.
 */
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }
}
