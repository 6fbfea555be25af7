/*
 * Receives Wear OS messages and data item changes, turns their contents into script-side values,
 * and hands them to script callbacks. Each event is sent as a handler Message to KonyMain, with
 * the callback as obj. When no callback is registered and KonyMain.appState is not 1, the event is
 * held in static pending fields instead. A later event of the same kind overwrites it, so at most
 * one message and one data item wait. The static setters deliver the held event once a callback
 * arrives, then clear it, which links the service callbacks to the script side through shared
 * static state.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class KonyWearableListenerService extends WearableListenerService {

	private static String TAG = "KonyWearableListener..";

	/**
	 * Script callback for data item changes. While it is null, deliverDataItemPayload stores the
	 * event in the pending fields below instead of posting it.
	 */
	private static Function dataItemListener;
	private static String pendingDataItemPath;
	private static LuaTable pendingDataItemTable;
	private static String pendingDataItemNode;
	/**
	 * True while a data item event is held for later delivery. Each store overwrites all three
	 * pending fields, so only the latest event survives.
	 */
	private static boolean pendingDataItemFlag = false;

	private static Function messageListener;
	private static String pendingMessagePath;
	private static Object pendingMessagePayload;
	private static String pendingMessageNode;
	private static boolean pendingMessageFlag = false;


	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A held event is replayed once to a non-null listener. It is discarded either way, so passing
	 * null drops it for good.
	 */
	public static void setDataItemListener(Function listener) {
		KonyApplication.getLogger().log(0, TAG, "setDataItemListener is called");
		dataItemListener = listener;
		if (pendingDataItemFlag) {
			if (listener != null) {
				deliverDataItemPayload(pendingDataItemPath, pendingDataItemTable, pendingDataItemNode);
			}
			pendingDataItemFlag = false;
			pendingDataItemPath = null;
			pendingDataItemTable = null;
			pendingDataItemNode = null;
		}
	}

	/**
	 * Same replay-then-clear order as setDataItemListener, applied to the held message.
	 */
	public static void setMessageItemListener(Function listener) {
		KonyApplication.getLogger().log(0, TAG, "setMessageItemListener is called");
		messageListener = listener;
		if (pendingMessageFlag) {
			if (listener != null) {
				deliverMessagePayload(pendingMessagePath, pendingMessagePayload, pendingMessageNode);
			}
			pendingMessageFlag = false;
			pendingMessagePath = null;
			pendingMessagePayload = null;
			pendingMessageNode = null;
		}

	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		KonyApplication.getLogger().log(0, TAG, "onMessageReceived is called, path = " + messageEvent.getPath());
		Object strval = null;
		byte[] data = messageEvent.getData();
		// A null or empty payload leaves strval null, so the callback gets null rather than an
		// empty string. Other payloads are decoded with the platform default charset.
		if (data != null && data.length > 0) {
			try {
				strval = new String(data);
			} catch (UnsupportedOperationException eu) {
				// If decoding throws, the script receives the raw bytes wrapped as a RawBytes
				// object.
				strval = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{data});
			}
		}

		deliverMessagePayload(messageEvent.getPath(), strval, messageEvent.getSourceNodeId());

	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		KonyApplication.getLogger().log(0, TAG, "onDataChanged is called ");
		Iterator iterator = dataEvents.iterator();

		while (iterator.hasNext()) {
			DataEvent event = (DataEvent) iterator.next();
			// Only TYPE_CHANGED events are converted and delivered, one delivery per changed item.
			if (event.getType() == DataEvent.TYPE_CHANGED) {
				DataItem dataItem = event.getDataItem();
				DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
				DataMap dataMap = dataMapItem.getDataMap();
				// The item is flattened to a Bundle. Only String, Double, Boolean, byte[] and
				// Asset values are copied into the table; values of any other type are not added.
				Bundle luaBundle = dataMap.toBundle();
				LuaTable dataArgs = null;
				// An empty map leaves dataArgs null, so the callback receives null rather than an
				// empty table.
				if (luaBundle.keySet().size() > 0) {
					Iterator<String> it = luaBundle.keySet().iterator();
					dataArgs = new LuaTable(0, luaBundle.keySet().size());
					while (it.hasNext()) {
						String key = it.next();
						Object value = luaBundle.get(key);
						if (value instanceof String) {
							dataArgs.setTable(key, (String) value);
						} else if (value instanceof Double) {
							dataArgs.setTable(key, (Double) value);
						} else if (value instanceof Boolean) {
							dataArgs.setTable(key, (Boolean) value);
						} else if (value instanceof byte[]) {
							dataArgs.setTable(key, KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{(byte[]) value}));
						} else if (value instanceof Asset) {
							// Asset contents are read with a blocking call. If the read yields
							// nothing, the key is set to null.
							DataClient dataClient = Wearable.getDataClient(KonyApplication.getAppContext());
							byte[] assetbytes = readAssetBytes((Asset) value, dataClient);
							if (assetbytes != null) {
								dataArgs.setTable(key, KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{assetbytes}));
							} else {
								dataArgs.setTable(key, null);
							}

						}
					}
				}
				deliverDataItemPayload(dataItem.getUri().getPath(), dataArgs, dataItem.getUri().getHost());
			} else if (event.getType() == DataEvent.TYPE_DELETED) {
				// Deleted data items are not handled
			}
		}

	}

	/**
	 * Puts path, payload and node id in a Bundle as key0, key1 and key2, and sets hideProgress and
	 * keepVKBOpen to true. It then posts the Bundle to KonyMain's handler with what = 1 and the
	 * listener as obj, and the handler runs the callback.
	 */
	private static void deliverMessagePayload(String path, Object strval, String nodeId) {
		KonyApplication.getLogger().log(0, TAG, " deliverMessagePayload is called");

		if (KonyWearableListenerService.messageListener != null) {
			final Bundle eventBundle = new Bundle(3);
			eventBundle.putSerializable("key" + 0, path);
			if (strval != null) {
				// putSerializable needs a Serializable, so the payload, a String or RawBytes
				// object, is cast.
				eventBundle.putSerializable("key" + 1, (Serializable) strval);
			} else {
				eventBundle.putSerializable("key" + 1, null);
			}
			eventBundle.putSerializable("key" + 2, nodeId);

			Message message = Message.obtain();
			message.what = 1;
			message.obj = KonyWearableListenerService.messageListener;
			eventBundle.putSerializable("hideProgress", Boolean.valueOf(true));
			eventBundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
			message.setData(eventBundle);

			KonyMain.getHandler().sendMessage(message);
		} else {
			// Without a listener, the event is held only when appState is not 1. When appState is
			// 1, the event is dropped.
			if ((KonyMain.appState != 1)) {
				KonyApplication.getLogger().log(0, TAG, " isPendingMessageDelivery = true");
				pendingMessagePath = path;
				pendingMessagePayload = strval;
				pendingMessageNode = nodeId;
				pendingMessageFlag = true;

			}

		}
	}

	/**
	 * Uses the same Bundle layout and handler message as deliverMessagePayload, with the converted
	 * table as key1.
	 */
	private static void deliverDataItemPayload(String path, LuaTable dataArgs, String nodeId) {
		KonyApplication.getLogger().log(0, TAG, " deliverDataItemPayload is called");

		if (KonyWearableListenerService.dataItemListener != null) {
			final Bundle eventBundle = new Bundle(3);
			eventBundle.putSerializable("key" + 0, path);
			eventBundle.putSerializable("key" + 1, dataArgs);
			eventBundle.putSerializable("key" + 2, nodeId);

			Message message = Message.obtain();
			message.what = 1;
			message.obj = KonyWearableListenerService.dataItemListener;
			eventBundle.putSerializable("hideProgress", Boolean.valueOf(true));
			eventBundle.putSerializable("keepVKBOpen", Boolean.valueOf(true));
			message.setData(eventBundle);

			KonyMain.getHandler().sendMessage(message);
		} else {
			if ((KonyMain.appState != 1)) {
				KonyApplication.getLogger().log(0, TAG, " isPendingDataItemDelivery = true");
				pendingDataItemPath = path;
				pendingDataItemTable = dataArgs;
				pendingDataItemNode = nodeId;
				pendingDataItemFlag = true;
			}

		}
	}

	/**
	 * Waits on the file-descriptor task, then copies the whole stream into memory. It returns null
	 * for a null asset, a null stream, or an IO, execution or interrupt failure, because data is
	 * set only after a complete read.
	 */
	public static byte[] readAssetBytes(Asset asset, DataClient dataClient) {
		if (asset == null) {
			return null;
		}
		AtomicReference<byte[]> data = new AtomicReference<>();
		Task<DataClient.GetFdForAssetResponse> getFdForAssetResponseTask =
				dataClient.getFdForAsset(asset);
		try {
			DataClient.GetFdForAssetResponse getFdForAssetResponse = Tasks.await(getFdForAssetResponseTask);

			InputStream inputStream = getFdForAssetResponse.getInputStream();
			if (inputStream == null) {
				return null;
			}
			try (InputStream bis = new BufferedInputStream(inputStream)) {
				final int BUFFER_SIZE = 5 * 1024;
				try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
					byte[] buffer = new byte[BUFFER_SIZE];
					int count;
					// read returns -1 at end of stream. Each pass writes only count bytes, because
					// a read may fill only part of the buffer.
					while ((count = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
						baos.write(buffer, 0, count);
					}
					baos.flush();

					data.set(baos.toByteArray());
				}
			} catch (IOException e) {
				KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());

			} finally {
				// Closes the underlying stream even when wrapping or reading throws before
				// try-with-resources can close it.
				CommonUtil.closeQuietly(inputStream);
			}
		} catch (ExecutionException | InterruptedException e) {
			KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
		}
		return data.get();
	}
}
