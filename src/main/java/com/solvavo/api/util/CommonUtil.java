package com.solvavo.api.util;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Conversions and small helpers shared by the libraries.
 */
public final class CommonUtil {
	private static final String TAG = "CommonUtil";

	private CommonUtil() {
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Nothing to do: the stream is being dropped.
			}
		}
	}

	/**
	 * Converts a value to type 0 (Boolean), 1 (Double) or 2 (String); returns null for nil or a
	 * value that does not convert.
	 */
	public static Object convertToType(Object value, int type) {
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		switch (type) {
			case 0:
				return toBoolean(value);
			case 1:
				if (value instanceof Number) {
					return ((Number) value).doubleValue();
				}
				try {
					return Double.valueOf(value.toString().trim());
				} catch (NumberFormatException e) {
					return null;
				}
			case 2:
				if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
					return String.valueOf(((Double) value).longValue());
				}
				return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : null;
			default:
				return null;
		}
	}

	/** A Boolean, or the strings "true" and "false" as one; anything else gives null. */
	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.equalsIgnoreCase("true")) {
				return Boolean.TRUE;
			}
			if (text.equalsIgnoreCase("false")) {
				return Boolean.FALSE;
			}
		}
		return null;
	}

	/** Keeps the dialog from taking touches while another window covers it. */
	public static void setFilterTouchesWhenObscured(Dialog dialog) {
		if (dialog != null && dialog.getWindow() != null) {
			View decor = dialog.getWindow().getDecorView();
			decor.setFilterTouchesWhenObscured(true);
		}
	}

	/** Runs the callback on the VM thread with the table as its one argument. */
	public static void postTableCallback(LuaTable table, Function callback) {
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle();
		data.putSerializable("key0", table);
		msg.setData(data);
		KonyMain.getVmHandler().sendMessage(msg);
	}

	/** The properties file of that name in the app's assets; empty when it cannot be read. */
	public static Properties loadAssetProperties(String name) {
		Properties properties = new Properties();
		InputStream is = null;
		try {
			is = KonyApplication.getAppContext().getAssets().open(name);
			properties.load(is);
		} catch (IOException e) {
			KonyApplication.getLogger().log(2, TAG, "Cannot read " + name + ": " + e.getMessage());
		} finally {
			closeQuietly(is);
		}
		return properties;
	}

	/** The screen's diagonal in inches. */
	public static double getScreenDiagonalInches() {
		DisplayMetrics metrics = KonyApplication.getAppContext().getResources().getDisplayMetrics();
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	public static LuaTable convertMapToLuaTable(Hashtable<String, Object> map) {
		LuaTable table = new LuaTable(0, map == null ? 0 : map.size());
		if (map != null) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof Hashtable) {
					value = convertMapToLuaTable((Hashtable<String, Object>) value);
				}
				table.setTable(entry.getKey(), value);
			}
		}
		return table;
	}
}
