/*
 * Bridges script calls to the Play services Wearable clients for data items, messages, connected
 * nodes, capability lookups and listeners, and remote Play Store launches. Data and message
 * requests are wrapped in LuaCallback subclasses whose send methods convert script values into
 * data maps or byte arrays, start the asynchronous request, and report a mapped status when it
 * completes. Pending items sit in the dataItems and messageItems vectors until their completion
 * path removes them. Capability listeners are kept in a table keyed by capability name so they can
 * be unregistered later. Most results go back to scripts as messages posted to the main handler,
 * with node lists shaped as tables of displayName, nodeId and isNearby.
 */
package com.solvavo.api.wearable;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.CallbackRegistry;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * One shared instance is reached through getInstance; its collections are created lazily on first
 * use, so each may still be null.
 */
public final class WearableModule {
    public static String TAG = "KonyWearable";
    private Vector<DataItem> dataItems;
    private Vector<MessageItem> messageItems;
    private Hashtable<String, CapabilityListener> capabilityListeners;
    private static WearableModule instance;
    // Larger payloads are sent as an Asset (data items) or rejected (messages)
    private static int maxPayloadSize = 102400;

    public interface StatusListener {

        void onStatus(int statusCode);
    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static WearableModule getInstance() {
        if (instance == null) {
            instance = new WearableModule();
        }
        return instance;
    }

    /**
     * Mutable box shared by CapabilityTask and CapabilityCallback: the callback writes the lookup
     * result into value after the task's thread has started the request. Being an inner class, it
     * needs an enclosing WearableModule instance to construct.
     */
    public final class ResultHolder<T> {
        public T value;

        public ResultHolder(final T value) {
            this.value = value;
        }
    }

    /**
     * One pending data-item write: send builds the request from the data table and options, and
     * the completion listener reports through LuaCallback and drops the item from dataItems.
     */
    private final class DataItem extends LuaCallback {
        private String path;
        private LuaTable data;
        private LuaTable options;

        DataItem(final String path, final LuaTable data, final Function callback, final LuaTable options) {
            super(callback);
            this.path = path;
            this.data = data;
            this.options = options;
        }

        public final void send() {
            KonyApplication.getLogger().log(0, WearableModule.TAG, "KonyDataItem: sendDataItem() is called ");

            // The path becomes the data item's path; the entries added below go into this
            // request's DataMap.
            final PutDataMapRequest dataMapRequest = PutDataMapRequest.create(this.path);
            final DataMap dataMap = dataMapRequest.getDataMap();
            if (this.data != null) {
                // Only entries in the table's map are copied, and each key is cast to String.
                final Hashtable map = this.data.map;
                final Iterator it = map.keySet().iterator();
                while (it.hasNext()) {
                    final String key = (String) it.next();
                    final Object o = map.get(key);
                    if (o instanceof Double) {
                        dataMap.putDouble(key, (Double) o);
                    } else {
                        // toBoolean is tried before the String check, so any value it converts is
                        // stored as a boolean; values matching no branch, such as nested tables,
                        // are left out of the map.
                        final Object boolean1 = CommonUtil.toBoolean(o);
                        if (boolean1 != null) {
                            dataMap.putBoolean(key, (Boolean) boolean1);
                        } else if (o instanceof String) {
                            dataMap.putString(key, (String) o);
                        } else if (o instanceof RawBytes) {
                            // toAsset returns an Asset, a byte array of at most maxPayloadSize
                            // bytes, or null; a null, for example from a missing file, leaves the
                            // key out.
                            final Object asset = this.toAsset((RawBytes) o);
                            if (asset instanceof Asset) {
                                dataMap.putAsset(key, (Asset) asset);
                            } else if (asset instanceof byte[]) {
                                dataMap.putByteArray(key, (byte[]) asset);
                            }
                        }
                    }
                }
            }

            final PutDataRequest asPutDataRequest = dataMapRequest.asPutDataRequest();

            //checking & setting isUrgent option
            if (this.options != null) {
                // isUrgent is read from options and converted with toBoolean; only a converted
                // true marks the request urgent, and anything else leaves it unchanged.
                Object isUrgent = this.options.getTable("isUrgent");
                isUrgent = CommonUtil.toBoolean(isUrgent);
                if (isUrgent != null && (boolean) isUrgent) {
                    asPutDataRequest.setUrgent();
                }
            }

            try {
                // Runs when the write finishes: it reports 0 on success or a mapped status for an
                // ApiException failure, and in every case removes the item from dataItems if that
                // vector exists.
                Wearable.getDataClient(KonyApplication.getAppContext()).putDataItem(asPutDataRequest).addOnCompleteListener(task -> {if (task.isSuccessful()) {
                    this.reportStatus(0);
                } else {
                    final Exception exception = task.getException();
                    if (exception instanceof ApiException) {
                        final int statusCode = ((ApiException) exception).getStatusCode();
                        KonyApplication.getLogger().log(2, WearableModule.TAG, "KonyDataItem : failed to putDataItem, status code: " + statusCode);
                        this.reportStatus(LuaCallback.mapStatusCode(statusCode));
                    }
                }
                    if (dataItems != null) {
                        dataItems.remove(this);
                    }});
            } catch (Exception ex) {
                // This catch covers exceptions thrown while starting the request; failures after
                // that arrive in the completion listener instead.
                if (ex instanceof ApiException) {
                    final int statusCode = ((ApiException) ex).getStatusCode();
                    KonyApplication.getLogger().log(2, WearableModule.TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                    this.reportStatus(LuaCallback.mapStatusCode(statusCode));
                }
                return;
            }

        }

        /**
         * Picks the form a RawBytes value is sent in by its content type. For types 1000 and 1002
         * the path is opened as a file and wrapped in a file-descriptor Asset, for 1003 it is
         * parsed as a URI Asset, and any other type is read into bytes.
         */
        private Object toAsset(final RawBytes rawBytes) {
            Object o = null;
            switch (rawBytes.getContentType()) {
                case 1000:
                case 1002: {
                    final File file = new File((String) rawBytes.getPath());

                    ParcelFileDescriptor open;
                    try {
                        open = ParcelFileDescriptor.open(file, 0x10000000);
                    } catch (FileNotFoundException ex) {
                        KonyApplication.getLogger().log(0, WearableModule.TAG, ex.getMessage());
                        // A missing file yields null, which send treats as nothing to store.
                        return null;
                    }

                    o = Asset.createFromFd(open);
                    break;
                }
                case 1003: {
                    final String path = (String) rawBytes.getPath();
                    o = Asset.createFromUri(Uri.parse(path));
                    break;
                }
                default:
                    o = toBytes(rawBytes);
                    // Bytes over maxPayloadSize are wrapped in an Asset and smaller ones are
                    // returned as they are: 150000 bytes become an Asset, 4000 stay a byte array.
                    // A null from toBytes stays null.
                    if (o != null && ((byte[]) o).length > WearableModule.maxPayloadSize) {
                        o = Asset.createFromBytes((byte[]) o);
                        break;
                    }
                    break;
            }

            return o;
        }
    }


    /**
     * One pending message send: send turns the payload into bytes, picks a single target node from
     * options or broadcasts to every connected node, and reports each send's outcome through
     * MessageCallback.
     */
    final class MessageItem extends LuaCallback {
        private String path;
        private Object payload;
        private LuaTable options;
        private String nodeId;

        MessageItem(final String path, final Object payload, final Function success, final LuaTable options) {
            super(success);
            this.path = path;
            this.payload = payload;
            this.options = options;
        }

        public final void send() {
            KonyApplication.getLogger().log(0, WearableModule.TAG, "KonyMessageItem:sendMessageItem() called");
            // array stays null when the payload is null or is neither a String nor a RawBytes, and
            // null is then passed as the message data.
            byte[] array = null;
            final Object payload = this.payload;
            if (payload != null) {
                if (payload instanceof String) {
                    // getBytes uses the platform default charset.
                    array = ((String) payload).getBytes();
                } else if (payload instanceof RawBytes) {
                    array = toBytes((RawBytes) this.payload);
                    // Unlike data items, an oversized message is not wrapped: a 150000-byte
                    // payload reports status 11 and the item is dropped without sending.
                    if (array != null && array.length > maxPayloadSize) {
                        this.reportStatus(11);
                        this.removeSelf();
                        return;
                    }
                }
            }

            if (this.options != null) {
                // When the converted nodeId option is non-null, it is kept in the field and makes
                // send target that node alone instead of broadcasting.
                final Object nodeId = CommonUtil.convertToType(this.options.getTable("nodeId"), 2);
                if (nodeId != null) {
                    this.nodeId = (String) nodeId;
                }
            }

            try {
                if (this.nodeId == null) {
                    // Copied to a final local so the lambda below can capture it.
                    final byte[] payloadBytes = array;
                    // Broadcasting calls sendTo once per node, so the callback can fire once for
                    // each node. With no connected nodes it reports that no node is connected.
                    Wearable.getNodeClient(KonyApplication.getAppContext()).getConnectedNodes().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        final List<Node> connectedNodes = task.getResult();
                        final Iterator<Node> iterator = connectedNodes.iterator();
                        while (iterator.hasNext()) {
                            this.sendTo((iterator.next()).getId(), this.path, payloadBytes);
                        }
                        if (connectedNodes.isEmpty()) {
                            this.reportStatus(LuaCallback.mapStatusCode(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED));
                            this.removeSelf();
                        }
                    } else {
                        final Exception exception = task.getException();
                        if (exception instanceof ApiException) {
                            final int statusCode = ((ApiException)exception).getStatusCode();
                            KonyApplication.getLogger().log(2, WearableModule.TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                            this.reportStatus(LuaCallback.mapStatusCode(statusCode));
                        }
                        this.removeSelf();
                    }
                });
            } else {
                // Here nodeId is the field set from options, since the local of that name is out
                // of scope.
                sendTo(nodeId, this.path, array);
            }
            } catch (Exception ex) {
                if (ex instanceof ApiException) {
                    final int statusCode = ((ApiException) ex).getStatusCode();
                    KonyApplication.getLogger().log(2, WearableModule.TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                    this.reportStatus(LuaCallback.mapStatusCode(statusCode));
                }
                return;
            }
        }


        /**
         * Starts one sendMessage and removes the item from messageItems straight after the request
         * is queued, not when it completes; MessageCallback keeps its own reference to the item
         * for reporting.
         */
        private void sendTo(final String receiverNodeId, final String path, final byte[] array) {

            try {
                Wearable.getMessageClient(KonyApplication.getAppContext()).sendMessage(receiverNodeId, path, array).addOnCompleteListener(new MessageCallback(this));
                removeSelf();
             }catch (Exception ex) {
                if (ex instanceof ApiException) {
                    final int statusCode = ((ApiException) ex).getStatusCode();
                    KonyApplication.getLogger().log(2, WearableModule.TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                    this.reportStatus(LuaCallback.mapStatusCode(statusCode));
                }
                return;
            }


        }

        private void removeSelf() {
            // send() can finish before the item list has been created
            if (messageItems != null) {
                messageItems.remove(this);
            }
        }
    }

    /**
     * Starts the write before the item is stored, then keeps the item in dataItems, creating the
     * vector on first use.
     */
    public void sendDataItem2(final String path, final LuaTable luaTable, final Function success, final LuaTable options) {
        final DataItem dataItem = new DataItem(path, luaTable, success, options);
        dataItem.send();
        if (this.dataItems == null) {
            this.dataItems = new Vector();
        }
        this.dataItems.add(dataItem);
    }

    /**
     * Same pattern as sendDataItem2: send runs first, then the item is added to messageItems.
     */
    public void sendMessageItem2(final String path, final Object payload, final Function callback, final LuaTable options) {
        final MessageItem messageItem = new MessageItem(path, payload, callback, options);
        messageItem.send();
        if (messageItems == null) {
            messageItems = new Vector<MessageItem>();
        }
        messageItems.add(messageItem);
    }

    /**
     * Reads a RawBytes value fully into memory. Content type 1005 already holds a byte array, 1004
     * holds a Bitmap that is encoded as PNG at quality 100, and any other type is read from its
     * input stream. Returns null for null input, a null stream or an IOException.
     */
    private static byte[] toBytes(final RawBytes rawBytes) {
        KonyApplication.getLogger().log(0, WearableModule.TAG, "KonyDataItem:parseBytes() is called ");
        if (rawBytes == null) {
            return null;
        }
        byte[] array = null;
        final int contentType = rawBytes.getContentType();
        if (contentType == 1005) {
            array = (byte[]) rawBytes.getContent();
        } else if (contentType == 1004) {
            final Bitmap bitmap = (Bitmap) rawBytes.getContent();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            array = byteArrayOutputStream.toByteArray();
            CommonUtil.closeQuietly(byteArrayOutputStream);
        } else {
            BufferedInputStream in = null;
            InputStream openInputStream2 = null;
            ByteArrayOutputStream out = null;
            try {
                openInputStream2 = rawBytes.openInputStream2();
                if (openInputStream2 == null) {
                    CommonUtil.closeQuietly(in);
                    CommonUtil.closeQuietly(openInputStream2);
                    CommonUtil.closeQuietly(out);
                } else {
                    in = new BufferedInputStream(openInputStream2);
                    out = new ByteArrayOutputStream();
                    // The stream is copied in 5120-byte chunks; a 12000-byte stream takes, for
                    // example, reads of 5120, 5120 and 1760 bytes when each read fills its buffer.
                    final byte[] b = new byte[5120];
                    int read;
                    while ((read = openInputStream2.read(b, 0, b.length)) != -1) {
                        out.write(b, 0, read);
                    }
                    out.flush();
                    array = out.toByteArray();
                }
            } catch (IOException obj) {
                // On an IOException, array is still null, so the caller gets null.
                KonyApplication.getLogger().log(0, WearableModule.TAG, "" + obj.getMessage());

            } finally {
                CommonUtil.closeQuietly(in);
                CommonUtil.closeQuietly(openInputStream2);
                CommonUtil.closeQuietly(out);

            }
        }
        return array;
    }

    /**
     * Blocks on Tasks.await until the connected-node list arrives and returns it as the single
     * element of an array: a table of node tables, or an empty Vector when no node is connected or
     * the call fails. Tasks.await throws when called on the main thread, and that exception also
     * ends in the empty Vector.
     */
    public static Object[] getConnectedNodes2() {

        KonyApplication.getLogger().log(0, WearableModule.TAG, "getConnectedNodes is called ");
        Task<List<Node>> connectedNodes = Wearable.getNodeClient(KonyApplication.getAppContext()).getConnectedNodes();
        LuaTable luaTable1 = null;
        try {

            List<Node> connectedNodeList = Tasks.await(connectedNodes);
            if (connectedNodeList.size() > 0) {
                final LuaTable t2 = new LuaTable(connectedNodeList.size(), 0);
                Iterator<Node> iterator1 = connectedNodeList.iterator();
                while (iterator1.hasNext()) {
                    final Node next1 = iterator1.next();
                    final LuaTable t3 = new LuaTable(0, 3);
                    t3.setTable("displayName", next1.getDisplayName());
                    t3.setTable("nodeId", next1.getId());
                    t3.setTable("isNearby", next1.isNearby());
                    t2.add((Object) t3);
                }
                luaTable1 = t2;
            }

            if (luaTable1 != null) {
                return (Object[]) new Object[] {luaTable1};
            }
            return (Object[]) new Object[] {new Vector()};
        } catch (Exception ex) {
            KonyApplication.getLogger().log(0, WearableModule.TAG, "ConnectedNodes exception:" + ex.getMessage());
            return (Object[]) new Object[] {new Vector()};
        }

    }



    /**
     * Registers the listener with the capability client, then stores it under its capability name
     * so removeCapabilityListener can find it; a later listener for the same name replaces the
     * stored entry.
     */
    public void addCapabilityListener(final String capabilityName, final Function success, final Function error) {
        final CapabilityListener capabilityListener = new CapabilityListener(capabilityName, success, error);
        capabilityListener.addListener2();
        if (this.capabilityListeners == null) {
            this.capabilityListeners = new Hashtable<String, CapabilityListener>();
        }
        this.capabilityListeners.put(capabilityName, capabilityListener);
    }

    /**
     * Does nothing when no listener was ever added or none is stored under key; otherwise the
     * entry is removed from the table before the client unregistration starts.
     */
    public void removeCapabilityListener(final String key) {
        if (this.capabilityListeners != null) {
            final CapabilityListener capabilityListener = this.capabilityListeners.remove(key);
            if (capabilityListener != null) {
                capabilityListener.removeListener2();
            }
        }
    }

    /**
     * Listener for one capability name. The first constructor function is called with capability
     * changes, while the second is handed to LuaCallback, whose reportStatus is used for
     * registration failures.
     */
    public final class CapabilityListener extends LuaCallback implements CapabilityClient.OnCapabilityChangedListener {
        private Function callback;
        /**
         * Keeps the resolution dialog to at most one showing per listener.
         */
        private boolean resolutionShown;
        private String capabilityName;

        CapabilityListener(final String capabilityName, final Function callback, final Function function) {
            super(function);
            this.resolutionShown = false;
            this.capabilityName = capabilityName;
            this.callback = callback;
        }

        /**
         * Posts the capability name under key0 and the node list under key1. The list is a table
         * of node tables, or an empty Vector when no node has the capability, and nothing is
         * posted without a change callback.
         */
        public final void onCapabilityChanged(final CapabilityInfo capabilityInfo) {

            final Set<Node> nodes = capabilityInfo.getNodes();
            Serializable nodeList;
            if (nodes.size() > 0) {
                final LuaTable t = new LuaTable(nodes.size(), 0);
                for (Node node : nodes) {
                    final LuaTable table = new LuaTable(0, 3);
                    table.setTable("displayName", node.getDisplayName());
                    table.setTable("nodeId", node.getId());
                    table.setTable("isNearby", node.isNearby());
                    t.add(table);
                }
                nodeList = t;
            } else {
                nodeList = new Vector<>();
            }

            final String s = (String) capabilityInfo.getName();
            if (this.callback != null) {
                final Message message = Message.obtain();
                message.what = 1;
                message.obj = this.callback;
                final Bundle data = new Bundle(4);
                data.putSerializable("key0", s);
                data.putSerializable("key1", nodeList);
                data.putSerializable("hideProgress", true);
                data.putSerializable("keepVKBOpen", true);
                message.setData(data);
                KonyMain.getMainHandler().sendMessage(message);
            }

        }

        public final void addListener2() {
            try {
                // On success the listener is passed to CallbackRegistry.track; an asynchronous
                // failure, or an exception while starting the call, goes to showErrorDialog.
                Wearable.getCapabilityClient(KonyApplication.getAppContext()).addListener(this, this.capabilityName).addOnSuccessListener(aVoid -> {CallbackRegistry.track(this);
                KonyApplication.getLogger().log(0, WearableModule.TAG, "Listener added successfully");}).addOnFailureListener(e -> {this.showErrorDialog();
                KonyApplication.getLogger().log(0, WearableModule.TAG, "Listener failed to add"); });
            } catch (Exception ex) {
                this.showErrorDialog();
                KonyApplication.getLogger().log(0, WearableModule.TAG, "Listener failed to add");
            }

        }

        /**
         * Unregistration is asynchronous, and its outcome is only logged.
         */
        public final void removeListener2() {
            Wearable.getCapabilityClient(KonyApplication.getAppContext()).removeListener(this, this.capabilityName)
                    .addOnSuccessListener(aVoid -> KonyApplication.getLogger().log(0, WearableModule.TAG, "Listener removed successfully"))
                    .addOnFailureListener(e -> KonyApplication.getLogger().log(0, WearableModule.TAG, "Listener failed to remove"));
        }

        private void showErrorDialog() {
            final int errorCode = new ConnectionResult(0, null, null).getErrorCode();
            final int mappedCode = LuaCallback.mapStatusCode(errorCode);
            final KonyMain activityContext = KonyMain.getActivityContext();
            // The dialog path needs a live activity, an appState of 1, an error that
            // GoogleApiAvailability reports as user-resolvable, and no earlier dialog from this
            // listener; otherwise the mapped status is reported and the listener removed at once.
            if (activityContext != null && KonyMain.appState == 1 && GoogleApiAvailability.getInstance().isUserResolvableError(errorCode) && !this.resolutionShown) {

                CallbackRegistry.track(this);
                // The lambda is the dialog's cancel listener: cancelling reports the mapped status
                // and unregisters the listener, the same as the non-dialog branch.
                final Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activityContext, errorCode, 999, dialog -> {CallbackRegistry.track(this);this.reportStatus(mappedCode);this.removeListener2(); });
                errorDialog.show();
                this.resolutionShown = true;
            } else {
                KonyApplication.getLogger().log(2, WearableModule.TAG, "Connection to Google API client has failed");
                this.reportStatus(mappedCode);
                this.removeListener2();
            }
        }
    }

    /**
     * Returns at once; a new thread starts the lookup, and the result reaches the callback only
     * through CapabilityCallback, never as a return value.
     */
    public final void getCapabilityAsync(final String capabilityName, final Function callback) {
        KonyApplication.getLogger().log(0, WearableModule.TAG, "getCapabilityAsync is called ");
        final ResultHolder<Object> resultHolder = (ResultHolder<Object>) new ResultHolder((Object) null);
        new Thread(new CapabilityTask(this, capabilityName, resultHolder, callback)).start();
    }

    public void openAppInPlayStore(final String appId, final String nodeId, final Function function) {
        KonyApplication.getLogger().log(0, WearableModule.TAG, "openAppInPlayStoreOnRemoteDevice is called");
        // appId is appended to the market details URI, and the resulting VIEW intent with the
        // BROWSABLE category is started on the node named by nodeId; the outcome arrives in
        // ReplyReceiver.
        final Uri uri = Uri.parse("market://details?id=" + appId);
        final Intent intent = new Intent("android.intent.action.VIEW").addCategory("android.intent.category.BROWSABLE").setData(uri);
        // Looper.myLooper() is null on a thread with no looper; the main looper is used then.
        RemoteIntent.startRemoteActivity(KonyApplication.getAppContext(), intent, new ReplyReceiver(this, new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()), function), nodeId);
    }




}
