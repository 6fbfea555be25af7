/*
 * Builds a fresh set of dynamic launcher shortcuts from a script table of item tables and uses it
 * to replace the app's current dynamic shortcuts. Each item is checked for an id and a title, then
 * given an Intent that opens the main activity, with an action derived from the id and extras
 * copied from its info table, plus an optional icon, disabled message and rank. The old dynamic
 * shortcuts are removed only after the loop, and only if at least one item produced a shortcut, so
 * an item that throws leaves the existing set unchanged.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class QuickActionBuilder {

    /**
     * Returns false when no context is available or no item produced a shortcut; throws LuaError
     * 100 when params is null or empty or the first parameter is not a LuaTable, and LuaError 101
     * for an invalid item.
     */
    public final Boolean setQuickActionItems(final Object params[]) {

        if (params != null && params.length > 0) {
            final Context context = KonyApplication.getAppContext();
            if (context == null) {
                KonyApplication.getInstance().log(0, "AppShortcuts", "App context is not available");
                return false;
            } else if (params[0] != null && params[0] instanceof LuaTable) {
                final LuaTable luatab = (LuaTable) params[0];
                final ShortcutManager shortcutManager = (ShortcutManager) context
                        .getSystemService(Context.SHORTCUT_SERVICE);
                final ArrayList<ShortcutInfo> shortList = new ArrayList<ShortcutInfo>();
                final Context appContext = KonyApplication.getAppContext();
                final Vector<Object> shortitems = luatab.list;
                final List<String> mandatoryChecklist = new ArrayList<String>(
                        Arrays.asList("title", "subtitle", "id"));
                // build one shortcut for every item table in the list
                for (int counter = 0; counter < luatab.size(); counter++) {
                    // Reset for every item, so one item's rank never carries over to the next.
                    Double rankVal = 0.0;

                    final Object shortItem = shortitems.get(counter);
                    if (shortItem != null && shortItem instanceof LuaTable) {
                        final LuaTable item = (LuaTable) shortItem;
                        final Object[] keys = (Object[]) item.getKeys();
                        // Only the number of keys is checked here: an item with three unrelated
                        // keys passes and then fails the id or title checks further down.
                        if (keys == null || keys.length < mandatoryChecklist.size()) {
                            throw new LuaError(101, "Error", "Missing mandatory properties ");
                        }
                        final Intent intent = new Intent();

                        // Every shortcut opens the same main activity; items differ by the action
                        // and extras set below.
                        intent.setClassName(appContext, KonyMain.getMainActivityClassName());

                        Icon icon = null;
                        final Object iconObj = item.getTable("icon");
                        // A KonyImage supplies a bitmap; any other convertible value is treated as
                        // a drawable resource name, resolved only while an activity context
                        // exists, and a resource id of zero or less is logged and leaves the
                        // shortcut without an icon.
                        if (iconObj != null && iconObj != LuaNil.nil) {
                            if (iconObj instanceof KonyImage) {
                                final KonyImage kimage = (KonyImage) iconObj;
                                icon = Icon.createWithBitmap(kimage.getBitmap());
                            } else {
                                if (CommonUtil.convertToType(iconObj, 2) != null) {
                                    // no icon is set while no activity context is available
                                    if (KonyMain.getActContext() != null) {
                                        final int resId = KonyMain.getDrawableId((String) iconObj);
                                        if (resId <= 0) {
                                            KonyApplication.getInstance().log(
                                                    0, "AppShortcuts",
                                                    " QUICKACTIONINTEM ICON PARM IS INVALID RESOURCE IDENTIFIER");

                                        } else {
                                            icon = Icon.createWithResource(appContext, resId);
                                        }
                                    }

                                } else {
                                    throw new LuaError(101, "Error",
                                            "Invalid type of property : icon");
                                }

                            }
                        }

                        final String title = (String) CommonUtil.convertToType(
                                item.getTable("title"), 2, "");
                        final String subtitle = (String) CommonUtil.convertToType(
                                item.getTable("subtitle"), 2, "");
                        final String presentid = (String) CommonUtil.convertToType(
                                item.getTable("id"), 2, "");
                        // The id is checked before the title, so an item missing both reports the
                        // id.
                        if (TextUtils.isEmpty(presentid)) {
                            throw new LuaError(101, "Error", "Invalid type of property : id");
                        }
                        if (TextUtils.isEmpty(title)) {
                            throw new LuaError(101, "Error", "Invalid type of property : title");
                        }
                        String shortsubtitle = subtitle;
                        // A missing subtitle makes the long label repeat the title, e.g. title
                        // "Search" with no subtitle gives "Search" for both labels.
                        if (TextUtils.isEmpty(shortsubtitle)) {
                            KonyApplication.getInstance().log(0, "AppShortcuts",
                                    "Invalid type of property : subtitle");
                            shortsubtitle = title;
                        }

                        final String shortId = presentid;

                        String shortdisabledmsg = (String) CommonUtil.convertToType(
                                item.getTable("disableMessage"), 2, "");
                        // A missing rank converts to the default -1.0, which fails the rank >= 0
                        // test at 394, so no rank is set; a rank of 2.7 is cut to 2 by intValue.
                        rankVal = (Double) CommonUtil.convertToType(item.getTable("rank"),
                                1, -1.0);
                        // Makes the action unique per shortcut: the id "scan" gives
                        // "<package>.appshortcut.scan", and the id is also passed as the "id"
                        // extra.
                        intent.setAction(appContext.getPackageName() + ".appshortcut."
                                + shortId);
                        intent.putExtra("id", shortId);

                        final Object additionalData = item.getTable("info");

                        // Each info entry becomes a string extra through String.valueOf; an info
                        // key named "id" replaces the id extra set above, since putExtra
                        // overwrites an existing key.
                        if (additionalData != null && additionalData != LuaNil.nil) {
                            if (additionalData instanceof LuaTable) {
                                final LuaTable shortInfoTable = (LuaTable) item.getTable("info");
                                @SuppressWarnings("unchecked")
                                final Hashtable<?, ?> map = shortInfoTable.map;
                                for (final Object key : map.keySet()) {
                                    intent.putExtra(String.valueOf(key), String.valueOf(map.get(key)));
                                }
                            }
                        }
                        // build the shortcut item
                        final ShortcutInfo.Builder builder = new ShortcutInfo.Builder(
                                appContext, shortId);
                        builder.setShortLabel(title);
                        builder.setLongLabel(shortsubtitle);

                        if (icon != null) {
                            builder.setIcon(icon);
                        }
                        builder.setIntent(intent);
                        if (!TextUtils.isEmpty(shortdisabledmsg)) {
                            builder.setDisabledMessage(shortdisabledmsg);
                        }
                        if (rankVal != null && rankVal >= 0) {
                            builder.setRank(Double.valueOf(rankVal).intValue());
                        }
                        shortList.add(builder.build());

                    }
                }

                // Old dynamic shortcuts are removed only now, so a list with no usable items never
                // clears the current ones.
                if (shortList.size() > 0) {
                    // remove all dynamic shortcuts first
                    shortcutManager.removeAllDynamicShortcuts();
                    // then add the new ones
                    return shortcutManager.addDynamicShortcuts(shortList);
                }

                // Reached when every entry was skipped; the existing shortcuts stay as they were.
                return Boolean.valueOf(false);
            } else
                throw new LuaError(100, "Error", "Invalid argument");
        } else
            throw new LuaError(100, "Error", "invalid arguments required Luatable ");
    }
}
