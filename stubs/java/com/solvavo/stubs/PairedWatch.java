/*
 * Unlike Play services, whose Tasks complete later once the data layer has acted, put and send
 * hand back Tasks that are already complete when they return.
 */
package com.solvavo.stubs;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.WearableStatusCodes;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for a paired Wear OS watch and for the data layer that Google Play services keeps
 * between the phone and it, neither of which is here. The phone is the node "phone"; no watch is
 * connected until a test connects one. The data items that the app puts stay here by their URI,
 * and the messages that it sends to a connected watch are kept in the order sent. What a watch
 * sends (a message, a data item) and the capabilities that a watch brings go to the listeners that
 * the app's Wearable clients added, on the main thread, as Play services delivers them.
 */
public final class PairedWatch {
    public static final String PHONE = "phone";

    /** A message that the app sent to a watch. */
    public static final class Message {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        Message(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private static final Map<String, Watch> watches = new LinkedHashMap<>();
    private static final Map<Uri, Item> items = new LinkedHashMap<>();
    private static final Map<String, Asset> assets = new HashMap<>();
    private static final List<Message> messages = new ArrayList<>();
    private static final List<DataClient.OnDataChangedListener> dataListeners = new ArrayList<>();
    private static final List<MessageClient.OnMessageReceivedListener> messageListeners = new ArrayList<>();
    private static final List<Object[]> capabilityListeners = new ArrayList<>();
    private static int lastRequestId;

    private PairedWatch() {
    }

    // ---- what a test does with the watch

    /** Forgets the watches, items, messages and listeners. */
    public static synchronized void reset() {
        watches.clear();
        items.clear();
        assets.clear();
        messages.clear();
        dataListeners.clear();
        messageListeners.clear();
        capabilityListeners.clear();
    }

    /** Pairs a watch, which connects at once; the listeners of its capabilities are told. */
    public static synchronized void connect(String nodeId, String displayName, String... capabilities) {
        Watch watch = new Watch(nodeId, displayName);
        Collections.addAll(watch.capabilities, capabilities);
        watches.put(nodeId, watch);
        for (Object[] entry : capabilityListeners) {
            if (watch.capabilities.contains(entry[1])) {
                final CapabilityClient.OnCapabilityChangedListener listener = (CapabilityClient.OnCapabilityChangedListener) entry[0];
                final CapabilityInfo info = capability((String) entry[1]);
                onMain(() -> listener.onCapabilityChanged(info));
            }
        }
    }

    /** The watch sends a message to the phone. */
    public static synchronized void sendMessage(final String fromNode, final String path, final byte[] data) {
        final int requestId = ++lastRequestId;
        MessageEvent event = new MessageEvent() {
            @Override public int getRequestId() { return requestId; }
            @Override public String getPath() { return path; }
            @Override public byte[] getData() { return data; }
            @Override public String getSourceNodeId() { return fromNode; }
        };
        for (final MessageClient.OnMessageReceivedListener listener : new ArrayList<>(messageListeners)) {
            onMain(() -> listener.onMessageReceived(event));
        }
    }

    /** The watch puts a data item, which the phone's data listeners are told of. */
    public static synchronized void putDataItem(String fromNode, PutDataRequest request) {
        final Item item = store(fromNode, request);
        final DataEvent event = new DataEvent() {
            @Override public DataItem getDataItem() { return item; }
            @Override public int getType() { return DataEvent.TYPE_CHANGED; }
            @Override public DataEvent freeze() { return this; }
            @Override public boolean isDataValid() { return true; }
        };
        for (final DataClient.OnDataChangedListener listener : new ArrayList<>(dataListeners)) {
            onMain(() -> listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event))));
        }
    }

    /** The data item at that path that the app put, or null. */
    public static synchronized DataItem dataItem(String path) {
        return items.get(new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(PHONE).path(path).build());
    }

    /** The messages that the app sent, in order. */
    public static synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    // ---- what the app's clients ask of the data layer

    public static synchronized Task<DataItem> put(PutDataRequest request) {
        return Tasks.<DataItem>forResult(store(PHONE, request));
    }

    public static synchronized InputStream assetStream(Asset asset) {
        Asset source = asset.getDigest() != null ? assets.get(asset.getDigest()) : asset;
        return source != null && source.getFd() != null ? new ParcelFileDescriptor.AutoCloseInputStream(source.getFd()) : null;
    }

    public static synchronized void addDataListener(DataClient.OnDataChangedListener listener) {
        dataListeners.add(listener);
    }

    public static synchronized boolean removeDataListener(DataClient.OnDataChangedListener listener) {
        return dataListeners.remove(listener);
    }

    public static synchronized Task<Integer> send(String nodeId, String path, byte[] data) {
        if (!watches.containsKey(nodeId)) {
            return Tasks.forException(new ApiException(new Status(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED)));
        }
        messages.add(new Message(nodeId, path, data));
        return Tasks.forResult(++lastRequestId);
    }

    public static synchronized void addMessageListener(MessageClient.OnMessageReceivedListener listener) {
        messageListeners.add(listener);
    }

    public static synchronized boolean removeMessageListener(MessageClient.OnMessageReceivedListener listener) {
        return messageListeners.remove(listener);
    }

    public static synchronized List<Node> connectedNodes() {
        return new ArrayList<Node>(watches.values());
    }

    public static synchronized boolean isConnected(String nodeId) {
        return watches.containsKey(nodeId);
    }

    public static synchronized CapabilityInfo capability(final String name) {
        final Set<Node> nodes = new LinkedHashSet<>();
        for (Watch watch : watches.values()) {
            if (watch.capabilities.contains(name)) {
                nodes.add(watch);
            }
        }
        return new CapabilityInfo() {
            @Override public String getName() { return name; }
            @Override public Set<Node> getNodes() { return nodes; }
        };
    }

    public static synchronized void addCapabilityListener(CapabilityClient.OnCapabilityChangedListener listener, String capability) {
        capabilityListeners.add(new Object[]{listener, capability});
    }

    public static synchronized boolean removeCapabilityListener(CapabilityClient.OnCapabilityChangedListener listener, String capability) {
        for (Object[] entry : capabilityListeners) {
            if (entry[0] == listener && entry[1].equals(capability)) {
                return capabilityListeners.remove(entry);
            }
        }
        return false;
    }

    // ----

    /** Keeps the request as the node's item at its path; its assets are kept by a digest each. */
    private static Item store(String node, PutDataRequest request) {
        Uri uri = request.getUri().buildUpon().authority(node).build();
        Item item = new Item(uri, request.getData());
        for (Map.Entry<String, Asset> entry : request.getAssets().entrySet()) {
            // Play services gives each asset a digest of its contents; an asset put without one is
            // named here by a running count instead.
            String digest = entry.getValue().getDigest() != null ? entry.getValue().getDigest() : "asset" + (assets.size() + 1);
            assets.put(digest, entry.getValue());
            item.assets.put(entry.getKey(), new ItemAsset(digest, entry.getKey()));
        }
        items.put(uri, item);
        return item;
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static final class Watch implements Node {
        final String id;
        final String displayName;
        final Set<String> capabilities = new LinkedHashSet<>();

        Watch(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override public String getId() { return id; }
        @Override public String getDisplayName() { return displayName; }
        /**
         * Play services reports whether the node is directly connected; here every watch is always
         * nearby.
         */
        @Override public boolean isNearby() { return true; }
    }

    private static final class Item implements DataItem {
        final Uri uri;
        byte[] data;
        final Map<String, DataItemAsset> assets = new HashMap<>();

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override public Uri getUri() { return uri; }
        @Override public byte[] getData() { return data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return assets; }
        /**
         * Play services' freeze gives a lasting copy of the item; here the item itself comes back,
         * so setData on either one changes both.
         */
        @Override public DataItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    private static final class ItemAsset implements DataItemAsset {
        final String id;
        final String key;

        ItemAsset(String id, String key) {
            this.id = id;
            this.key = key;
        }

        @Override public String getId() { return id; }
        @Override public String getDataItemKey() { return key; }
        @Override public DataItemAsset freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }
}
