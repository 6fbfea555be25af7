/*
 * Registers one object as both the data-item and the message listener of the Wearable data layer,
 * with at most one script receiver of each kind. Adding records the receiver and registers the
 * listener only when none was active. Removing unregisters it and clears the receiver. Arriving
 * events are turned into a (path, payload, node) bundle and posted to the main handler, which
 * calls the receiver. Data items are converted on the background worker because assets may need
 * reading, while messages are delivered straight from the callback. Registration failures clear
 * the receiver and report a mapped status through LuaCallback.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.Serializable;

/**
 * The wearable listeners that a script adds while the app runs (addForegroundDataItemListener,
 * addForegroundMessageListener): one receiver of data items and one of messages at a time, each a
 * live listener of the data layer's clients, until removed. A receiver gets what arrives as
 * KonyWearableListenerService hands it to its listeners: (path, payload, node id). A listener
 * that the data layer refuses reports its status to the error callback, and its receiver is
 * dropped.
 */
public final class ForegroundListenerRegistry implements DataClient.OnDataChangedListener, MessageClient.OnMessageReceivedListener {
    private static final String TAG = "KonyWearableForeground";
    /**
     * Created lazily in the synchronized getInstance, so every caller shares one listener
     * registration.
     */
    private static ForegroundListenerRegistry instance;
    private Function dataItemReceiver;
    private Function messageReceiver;

    private ForegroundListenerRegistry() {
    }

    public static synchronized ForegroundListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ForegroundListenerRegistry();
        }
        return instance;
    }

    /** A second receiver replaces the first; the listener itself is added once. */
    public synchronized void addDataItemListener(final Function receiver, final Function errorCallback) {
        // A non-null receiver means the listener is already registered. This flag decides whether
        // addListener is called, so a second add only swaps the receiver.
        final boolean listening = dataItemReceiver != null;
        dataItemReceiver = receiver;
        if (!listening) {
            // The failure callback runs later, on another thread, so it takes the lock again
            // before clearing the receiver. Once it is cleared, the next add registers the
            // listener anew.
            Wearable.getDataClient(KonyApplication.getAppContext()).addListener(this).addOnFailureListener(e -> {
                synchronized (this) {
                    dataItemReceiver = null;
                }
                reportFailure(e, errorCallback);
            });
        }
    }

    public synchronized void removeDataItemListener() {
        // Unregisters only while a receiver is set, so calling remove twice, or after a failed
        // add, does nothing.
        if (dataItemReceiver != null) {
            Wearable.getDataClient(KonyApplication.getAppContext()).removeListener(this);
            dataItemReceiver = null;
        }
    }

    public synchronized void addMessageListener(final Function receiver, final Function errorCallback) {
        final boolean listening = messageReceiver != null;
        messageReceiver = receiver;
        if (!listening) {
            Wearable.getMessageClient(KonyApplication.getAppContext()).addListener(this).addOnFailureListener(e -> {
                synchronized (this) {
                    messageReceiver = null;
                }
                reportFailure(e, errorCallback);
            });
        }
    }

    public synchronized void removeMessageListener() {
        if (messageReceiver != null) {
            Wearable.getMessageClient(KonyApplication.getAppContext()).removeListener(this);
            messageReceiver = null;
        }
    }

    /**
     * Changed items go to the receiver; deleted ones are not handed on. The values are read off
     * the main thread, where an asset's bytes can be waited for.
     */
    @Override
    public void onDataChanged(final DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() != DataEvent.TYPE_CHANGED) {
                continue;
            }
            // The item's map, path and node are taken here, inside the callback while the buffer
            // is valid; only the conversion to a table runs later.
            final DataItem item = event.getDataItem();
            final DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
            final String path = item.getUri().getPath();
            final String node = item.getUri().getHost();
            // The receiver is captured per event without the lock. An event already queued still
            // reaches the receiver that was current when it arrived, even if it has since been
            // removed.
            final Function receiver = dataItemReceiver;
            KonyMain.getBackgroundWorker().postRunnable(() -> deliver(receiver, path, toTable(dataMap), node));
        }
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        // An empty or missing payload is passed on as null; otherwise the bytes become a String in
        // the platform's default charset.
        final byte[] data = messageEvent.getData();
        deliver(messageReceiver, messageEvent.getPath(), data != null && data.length > 0 ? new String(data) : null,
                messageEvent.getSourceNodeId());
    }

    /** The item's values of the types that scripts take, as KonyWearableListenerService reads them; null when it has none. */
    private static LuaTable toTable(final DataMap dataMap) {
        final Bundle bundle = dataMap.toBundle();
        // An item with no keys yields a null payload rather than an empty table.
        if (bundle.keySet().isEmpty()) {
            return null;
        }
        final LuaTable table = new LuaTable(0, bundle.keySet().size());
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            // Only String, Double, Boolean, byte arrays and Assets are carried over. Keys holding
            // ints, longs, floats, arrays of other types or nested maps are skipped.
            if (value instanceof String || value instanceof Double || value instanceof Boolean) {
                table.setTable(key, value);
            } else if (value instanceof byte[]) {
                table.setTable(key, KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{value}));
            } else if (value instanceof Asset) {
                final byte[] bytes = KonyWearableListenerService.readAssetBytes((Asset) value,
                        Wearable.getDataClient(KonyApplication.getAppContext()));
                // When the asset's bytes cannot be read, the key is still set, but to null.
                table.setTable(key, bytes != null ? KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{bytes}) : null);
            }
        }
        return table;
    }

    private static void deliver(final Function receiver, final String path, final Object payload, final String node) {
        // Covers events that arrive after removal or after a failed add: they are dropped.
        if (receiver == null) {
            return;
        }
        // what 1, the function as obj and its arguments under key0, key1 and key2 in call order:
        // the same shape LuaCallback.reportStatus sends to the main handler.
        final Message message = Message.obtain();
        message.what = 1;
        message.obj = receiver;
        final Bundle data = new Bundle(3);
        data.putSerializable("key0", path);
        data.putSerializable("key1", (Serializable) payload);
        data.putSerializable("key2", node);
        message.setData(data);
        KonyMain.getMainHandler().sendMessage(message);
    }

    private static void reportFailure(final Exception e, final Function errorCallback) {
        // Anything other than an ApiException has no status and counts as -1, which mapStatusCode
        // turns into 14.
        final int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
        KonyApplication.getLogger().log(2, TAG, "Listener failed to add, status code: " + statusCode);
        // LuaCallback is abstract, so an empty anonymous subclass is made just to send one status.
        new LuaCallback(errorCallback) {
        }.reportStatus(LuaCallback.mapStatusCode(statusCode));
    }
}
