/*
 * Exposes the app's launcher shortcuts to script code through one entry point, execute, which
 * switches on the requested method name and works through the ShortcutManager system service taken
 * from the application context. Setting shortcuts is handed to QuickActionBuilder, the three
 * getters turn ShortcutInfo lists into lists of IDs, and remove, enable and disable read their IDs
 * from a LuaTable in the first parameter. When no application context exists, a case logs that and
 * the call returns null. Each call logs an ENTER line, and each case except
 * requestPinQuickActionItem logs an EXIT line before leaving.
 */
package app.media;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public final class ForceTouchLib extends JSLibrary {

    /**
     * Names handed out by getMethods, each matching one case in execute; a name matching no case
     * falls through the switch and execute returns null.
     */
    private static String[] methodNames = new String[] {
            "setQuickActionItems", "getQuickActionItems", "removeQuickActionItems",
            "getStaticQuickActionItems", "getPinnedQuickActionItems", "enableQuickActionItems",
            "disableQuickActionItems", "requestPinQuickActionItem"
    };

    /**
     * The result is a one-element array only for setQuickActionItems and the three getters; the
     * remove, enable, disable and pin cases always return null. Enable and disable throw LuaError
     * 101 when the first parameter is missing or null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Object[] execute(final String method, final Object params[]) {
        Object[] ret = null;
        // A fresh builder is made on every call, but only the setQuickActionItems case uses it.
        final QuickActionBuilder quickAction = new QuickActionBuilder();
        KonyApplication.getInstance().log(1, "JSAppShortCutLib", " ENTER kony.forcetouch." + method);
        switch (method.intern()) {
            case "setQuickActionItems": {
                // Wraps the builder's Boolean, which is the result of adding the shortcuts, or
                // false when nothing was added; bad arguments make the builder throw instead.
                ret = new Object[] {
                    quickAction.setQuickActionItems(params)
                };
                KonyApplication.getInstance().log(1, "JSAppShortCutLib",
                        " EXIT kony.forcetouch." + method);
            }
                break;

            case "getQuickActionItems": {
                // returns the IDs of the dynamic shortcuts
                final Context appContext = KonyApplication.getAppContext();
                List<String> listStrings = null;
                // Without a context listStrings stays null, so the caller gets null rather than an
                // empty list.
                if (appContext == null) {
                    KonyApplication.getInstance().log(0, "AppShortcuts", "applciation context is not available");
                } else {
                    final ShortcutManager shortcutManager = (ShortcutManager) appContext
                            .getSystemService(Context.SHORTCUT_SERVICE);
                    final List<ShortcutInfo> shortcutInfoList = shortcutManager
                            .getDynamicShortcuts();
                    // create a list and flush only IDs into it
                    listStrings = new ArrayList<String>();
                    // IDs keep the order returned by getDynamicShortcuts, e.g. two shortcuts "a"
                    // and "b" give ret = [["a", "b"]].
                    for (final ShortcutInfo item : shortcutInfoList) {
                        listStrings.add(item.getId());
                    }
                }
                // An app with no dynamic shortcuts still gets an empty list here; null is returned
                // only when the context was missing.
                if (listStrings != null) {
                    ret = new Object[] {
                        listStrings
                    };
                }

                KonyApplication.getInstance().log(1, "JSAppShortCutLib",
                        " EXIT kony.forcetouch." + method);
            }
                break;

            case "removeQuickActionItems": {
                final Context appContext = KonyApplication.getAppContext();
                if (appContext == null) {
                    KonyApplication.getInstance().log(0, "AppShortcuts", "applciation context is not available");
                } else {
                    final ShortcutManager shortcutManager = (ShortcutManager) appContext
                            .getSystemService(Context.SHORTCUT_SERVICE);
                    // remove individual items or else remove all shortcuts
                    if (params != null && params.length > 0) {
                        // params must be an array of IDs
                        if (params[0] instanceof LuaTable) {
                            final LuaTable items = (LuaTable) params[0];
                            final Vector<Object> itemsList = items.list;
                            // The array part of the table is passed as the ID list through an
                            // unchecked cast, so its elements must be strings for the shortcut
                            // service to read them as IDs.
                            shortcutManager.removeDynamicShortcuts((List<String>) (List<?>) itemsList);
                        }
                    } else {
                        shortcutManager.removeAllDynamicShortcuts();
                    }
                }
                KonyApplication.getInstance().log(1, "JSAppShortCutLib",
                        " EXIT kony.forcetouch." + method);
            }
                break;

            // Same shape as getQuickActionItems, but reads the shortcuts declared in the app's
            // manifest resources.
            case "getStaticQuickActionItems": {
                // get a list of all static quick action items and return it
                final Context appContext = KonyApplication.getAppContext();
                List<String> listStrings = null;

                if (appContext == null) {
                    KonyApplication.getInstance().log(0, "AppShortcuts", "applciation context is not available");
                } else {
                    final ShortcutManager shortcutManager = (ShortcutManager) appContext
                            .getSystemService(Context.SHORTCUT_SERVICE);
                    final List<ShortcutInfo> shortcutInfoList = shortcutManager
                            .getManifestShortcuts();
                    listStrings = new ArrayList<String>();

                    for (final ShortcutInfo item : shortcutInfoList) {
                        listStrings.add(item.getId());
                    }
                }
                if (listStrings != null) {
                    ret = new Object[] {
                        listStrings
                    };
                }

                KonyApplication.getInstance().log(1, "JSAppShortCutLib",
                        " EXIT kony.forcetouch." + method);
                break;
            }

            // Same shape again, reading the shortcuts the user has pinned.
            case "getPinnedQuickActionItems": {
                // get a list of all pinned action items and return it
                final Context appContext = KonyApplication.getAppContext();
                List<String> listStrings = null;
                if (appContext == null) {
                    KonyApplication.getInstance().log(0, "AppShortcuts", "applciation context is not available");
                } else {
                    final ShortcutManager shortcutManager = (ShortcutManager) appContext
                            .getSystemService(Context.SHORTCUT_SERVICE);
                    final List<ShortcutInfo> shortcutInfoList = shortcutManager
                            .getPinnedShortcuts();
                    listStrings = new ArrayList<String>();
                    for (final ShortcutInfo item : shortcutInfoList) {
                        listStrings.add(item.getId());
                    }
                }
                if (listStrings != null) {
                    ret = new Object[] {
                        listStrings
                    };
                }

                KonyApplication.getInstance().log(1, "JSAppShortCutLib",
                        " EXIT kony.forcetouch." + method);
                break;
            }

            case "enableQuickActionItems": {
                final Context appContext = KonyApplication.getAppContext();
                if (appContext != null) {
                    // A first parameter that is present but not a LuaTable passes this check and
                    // then enables nothing.
                    if (params != null && params.length > 0 && params[0] != null) {
                        if (params[0] instanceof LuaTable) {
                            final LuaTable items = (LuaTable) params[0];
                            final Vector<Object> itemsList = items.list;
                            final ShortcutManager shortcutManager = (ShortcutManager) appContext
                                    .getSystemService(Context.SHORTCUT_SERVICE);
                            // Like removal, enabling takes its IDs from the table's array part,
                            // not from its keys.
                            shortcutManager.enableShortcuts((List<String>) (List<?>) itemsList);

                        }
                    } else {
                        throw new LuaError(101, "Error", " invalid arguments");
                    }
                } else {
                    KonyApplication.getInstance().log(0, "AppShortcuts", "applciation context is not available");
                }
                KonyApplication.getInstance().log(1, "JSAppShortCutLib",
                        " EXIT kony.forcetouch." + method);
                break;
            }
            case "disableQuickActionItems": {
                final Context appContext = KonyApplication.getAppContext();

                if (appContext != null) {
                    if (params != null && params.length > 0 && params[0] != null) {
                        // Kept so that a second parameter, a shared disable message, can be
                        // detected below.
                        final int length = params.length;
                        if (params[0] instanceof LuaTable) {
                            final LuaTable items = (LuaTable) params[0];

                            final ShortcutManager shortcutManager = (ShortcutManager) appContext
                                    .getSystemService(Context.SHORTCUT_SERVICE);
                            // Unlike enable and remove, disable takes IDs from the table's keys,
                            // so the expected shape is ID → message; Arrays.copyOf into String[]
                            // throws ArrayStoreException if any key is not a String.
                            final Object keys[] = items.getKeys();
                            // IDs of shortcuts to be disabled
                            final ArrayList<String> shortcutIDs = new ArrayList<String>(
                                    Arrays.asList(
                                            Arrays.copyOf(keys, keys.length, String[].class)));
                            // a second parameter gives one disable message for all shortcuts
                            if (length > 1) {
                                // One call disables every listed ID with the single message from
                                // the second parameter; the table's own values are ignored in this
                                // branch.
                                final String disableMessage = (String) CommonUtil.convertToType(
                                        params[1], 2,
                                        "this shortcut is disabled fory you");
                                // disable the shortcuts
                                shortcutManager.disableShortcuts(shortcutIDs, disableMessage);

                            } else {
                                // disable one by one
                                for (final String disableItem : shortcutIDs) {
                                    // Each ID's own message is read from its table value, e.g.
                                    // {a="Gone", b=""} disables "a" with "Gone" and "b" with no
                                    // message.
                                    final String shortDisableMsg = (String) CommonUtil.convertToType(
                                            items.getTable(disableItem),
                                            2, "");
                                    if (TextUtils.isEmpty(shortDisableMsg)) {
                                        // disable without a disable message
                                        shortcutManager
                                                .disableShortcuts(
                                                        Collections
                                                                .singletonList(
                                                                        disableItem.toString()));
                                    } else {
                                        // disable with a disable message
                                        shortcutManager.disableShortcuts(
                                                Collections.singletonList(disableItem.toString()),
                                                shortDisableMsg);
                                    }

                                }
                            }
                        }
                    } else {
                        throw new LuaError(101, "Error", " invalid arguments");
                    }
                } else {
                    KonyApplication.getInstance().log(0, "AppShortcuts", "applciation context is not available");
                }
                KonyApplication.getInstance().log(1, "JSAppShortCutLib",
                        " EXIT kony.forcetouch." + method);
                break;
            }

            // Only logs; ret stays null, and no EXIT line is written for this method.
            case "requestPinQuickActionItem":
                KonyApplication.getInstance().log(0, "JSAppShortCutLib",
                        "PINNING IS NOT SUPPORTED FOR THIS RELEASE");
                break;
        }
        return ret;
    }

    @Override
    public final String getNameSpace() {
        return "";

    }

    /**
     * Returns the shared static array itself, not a copy.
     */
    @Override
    public final String[] getMethods() {

        return methodNames;

    }

}
