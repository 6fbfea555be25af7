/*
 * Static helpers shared across the libraries. They convert values between script types (Boolean,
 * Double, String) and Java, parse dp, px and % lengths, close streams and delete files, and look
 * up fields by reflection. Others choose a screen orientation and relay widget ownership and
 * callbacks to the script VM and its handlers. The only state is a cache of Doubles for ints. Most
 * helpers return null or a fallback on bad input instead of throwing.
 */
package com.solvavo.api.util;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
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

	/** Deletes the file, or the folder with everything in it. */
	public static void deleteRecursively(java.io.File file) {
		// listFiles is null for a plain file or an unreadable folder, so the recursion stops
		// there; a delete that fails is ignored.
		java.io.File[] children = file.listFiles();
		if (children != null) {
			for (java.io.File child : children) {
				deleteRecursively(child);
			}
		}
		// Children are deleted first because a folder must be empty before it can be deleted.
		file.delete();
	}

	/**
	 * Converts a value to type 0 (Boolean), 1 (Double) or 2 (String); returns null for nil or a
	 * value that does not convert.
	 */
	public static Object convertToType(Object value, int type) {
		// Both Java null and LuaNil.nil count as no value, for every type.
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		switch (type) {
			case 0:
				return toBoolean(value);
			case 1:
				// Type 1: a Number keeps its value; anything else is parsed from its trimmed text,
				// so " 3.5 " gives 3.5 and "abc" gives null.
				if (value instanceof Number) {
					return ((Number) value).doubleValue();
				}
				try {
					return Double.valueOf(value.toString().trim());
				} catch (NumberFormatException e) {
					return null;
				}
			case 2:
				// Type 2: a whole, finite Double prints without decimals, so 3.0 gives "3" and 2.5
				// gives "2.5". NaN fails the rint test and gives "NaN". Only String, Number and
				// Boolean convert; tables give null.
				if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
					return String.valueOf(((Double) value).longValue());
				}
				return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : null;
			default:
				return null;
		}
	}

	/** convertToType(value, type), or defaultValue where that gives null. */
	public static Object convertToType(Object value, int type, Object defaultValue) {
		Object converted = convertToType(value, type);
		return converted != null ? converted : defaultValue;
	}

	/** Each method name of the library by its index in getMethods(), as execute(int, ...) receives it. */
	public static HashMap<String, Integer> getMethodIndexMap(Library library) {
		// A duplicate name keeps its last index; a null method list gives an empty map.
		HashMap<String, Integer> indices = new HashMap<String, Integer>();
		String[] methods = library.getMethods();
		for (int i = 0; methods != null && i < methods.length; i++) {
			indices.put(methods[i], i);
		}
		return indices;
	}

	/** The entries of first followed by those of second; a null array counts as empty. */
	public static String[] concatArrays(String[] first, String[] second) {
		String[] a = first != null ? first : new String[0];
		String[] b = second != null ? second : new String[0];
		String[] joined = new String[a.length + b.length];
		System.arraycopy(a, 0, joined, 0, a.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		return joined;
	}

	/** The value of a public static field, by class and field name; null when there is none. */
	public static Object getStaticFieldValue(String className, String fieldName) {
		if (className == null || fieldName == null) {
			return null;
		}
		try {
			// Missing classes or fields, access errors and instance fields all give null;
			// get(null) on an instance field throws a NullPointerException, which is caught as a
			// RuntimeException.
			return Class.forName(className).getField(fieldName).get(null);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * The screen orientation (ActivityInfo.SCREEN_ORIENTATION_*) to use when a form asks for
	 * orientation under the name orientationName ("portrait", "landscape", "both") and an override
	 * is set: the override when it keeps to the form's orientation, else the form's own.
	 */
	public static int resolveOrientation(int orientation, int override, String orientationName) {
		// With "portrait" and a landscape override, the form's orientation is kept. With
		// "portrait" and USER_PORTRAIT, the override is used. With "both" or any other name, the
		// override always wins.
		boolean portrait = override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
				|| override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
		boolean landscape = override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| override == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
		if ("portrait".equals(orientationName)) {
			return portrait ? override : orientation;
		}
		if ("landscape".equals(orientationName)) {
			return landscape ? override : orientation;
		}
		return override;
	}

	private static final DoubleLruCache cachedDoubles = new DoubleLruCache(50);

	/** An int as the Double scripts get, from the cache of recently used ones. */
	public static Double getCachedNumber(int value) {
		return (Double) cachedDoubles.get(Integer.valueOf(value));
	}

	/** Pixels as density-independent pixels, the unit scripts read sizes in. */
	public static Double pxToDp(Integer px) {
		// The division is done in float: 3 px at density 2.0 gives 1.5 dp. A null px throws.
		return Double.valueOf(px.intValue() / KonyApplication.getAppContext().getResources().getDisplayMetrics().density);
	}

	/** A Boolean, or the strings "true" and "false" as one; anything else gives null. */
	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			// The text is trimmed and case is ignored, so " TRUE " gives TRUE and "yes" gives
			// null.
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

	/** The text's UTF-8 bytes; null for null. */
	public static byte[] stringToBytes(String text) {
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/** True if the text parses as a number (Double.parseDouble accepts it). */
	public static boolean isNumeric(String text) {
		if (text == null) {
			return false;
		}
		try {
			// Whatever parseDouble accepts counts, including "1e3", "NaN", "5f" and text with
			// surrounding spaces.
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The units a canvas point's coordinates may carry. */
	public static final String[] POINT_UNITS = {"dp", "px", "%"};

	/** True when the text is a number followed by one of the units, such as "12dp" or "50%". */
	public static boolean hasUnit(String text, String[] units) {
		// text must not be null. "12dp" strips to "12" and passes, while "dp" alone strips to ""
		// and fails. Each unit is tried in turn.
		for (String unit : units) {
			if (text.endsWith(unit) && isNumeric(text.substring(0, text.length() - unit.length()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A length in pixels: "Ndp" at the screen's density, "Npx" as given, "N%" a share of base; base
	 * itself for text that is none of these.
	 */
	public static int parseDimension(String text, int base) {
		// "12.5dp" at density 2.0 gives 25. "12px" gives 12. "50%" of base 300 gives 150. "auto"
		// gives 300. hasUnit has already checked that the number part parses.
		if (hasUnit(text, new String[]{"dp"})) {
			return Math.round(Float.parseFloat(text.substring(0, text.length() - 2))
					* KonyMain.getAppContext().getResources().getDisplayMetrics().density);
		} else if (hasUnit(text, new String[]{"px"})) {
			return Math.round(Float.parseFloat(text.substring(0, text.length() - 2)));
		} else if (hasUnit(text, new String[]{"%"})) {
			// Float arithmetic, then rounding: 33% of 200 is 66.0 and gives 66.
			return Math.round(Float.parseFloat(text.substring(0, text.length() - 1)) * base / 100);
		}
		return base;
	}

	/** Tells the script VM that the widgets no longer belong to owner (segment rows dropped or rebound). */
	public static void releaseWidgets(LuaWidget owner, ArrayList<LuaWidget> widgets) {
		KonyMain.getJsVm().removeChildWidgets(owner, widgets);
	}

	/** Tells the script VM that child now belongs to owner (a segment row template instance). */
	public static void attachChildWidget(LuaWidget owner, LuaWidget child) {
		// A one-entry list, because the VM call takes a list of widgets.
		ArrayList<LuaWidget> list = new ArrayList<>(1);
		list.add(child);
		KonyMain.getJsVm().addChildWidgets(owner, list);
	}

	/** Tells the script VM that child no longer belongs to owner. */
	public static void detachChildWidget(LuaWidget owner, LuaWidget child) {
		ArrayList<LuaWidget> list = new ArrayList<>(1);
		list.add(child);
		releaseWidgets(owner, list);
	}

	/** Keeps the dialog from taking touches while another window covers it. */
	public static void setFilterTouchesWhenObscured(Dialog dialog) {
		if (dialog != null && dialog.getWindow() != null) {
			View decor = dialog.getWindow().getDecorView();
			decor.setFilterTouchesWhenObscured(true);
		}
	}

	/** Readies a popup window that has just shown: its touches are filtered while another window covers it. */
	public static void onPopupShown(PopupWindow popup) {
		if (popup != null && popup.getContentView() != null) {
			popup.getContentView().setFilterTouchesWhenObscured(true);
		}
	}

	/** Runs the callback on the VM thread with the table as its one argument. */
	public static void postTableCallback(LuaTable table, Function callback) {
		// Same layout as the other callback posts: what 1, the function in obj and the single
		// argument under key0; here it goes to the VM handler.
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
			// A missing or unreadable asset is logged at level 2 and an empty Properties is
			// returned; the stream is closed either way.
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
		// xdpi and ydpi are the physical dots per inch along each axis, so 1080 px at 420 dpi is
		// about 2.57 inches.
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	public static LuaTable convertMapToLuaTable(Hashtable<String, Object> map) {
		// Nested Hashtables become nested tables recursively; other values, other Map types
		// included, are stored as they are.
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

	/** A media player's milliseconds as the whole seconds that scripts read positions in. */
	public static int millisToSeconds(int millis) {
		// Integer division drops the remainder, so 2999 ms gives 2 s.
		return millis / 1000;
	}

	/** Whole seconds from a script as the milliseconds a media player takes. */
	public static int secondsToMillis(int seconds) {
		// Results wrap around for seconds above 2147483, past the range of int.
		return seconds * 1000;
	}
}
