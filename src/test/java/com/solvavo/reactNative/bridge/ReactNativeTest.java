/*
 * Exercises voltmx.reactNative and the ReactNativeContainer widget. launch builds a form holding a
 * container for an app id, waits until the log shows the view attached to the React instance, then
 * brings a launcher activity to visible; module then fetches the reactNative native module from
 * the instance manager's current context. The tests check the bundle and module names derived from
 * the app id, send a call from the module to a script callback and get its reply back as bridge
 * maps, convert LuaTables straight to bridge arrays and maps, and check that bad arguments raise
 * 101 and that a result for an id is delivered once.
 */
package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyReactNativeContainer;
import com.solvavo.api.ui.LuaReactNativeContainer;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.ReactNativeLib;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * voltmx.reactNative and the React Native container (voltmx.ui.ReactNativeContainer) over the React
 * Native stand-in: the container starts the example's app "greeter" through the instance manager,
 * and the test plays the React Native side, calling the reactNative module as its scripts would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ReactNativeTest {

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        // The callback is static, so clearing it keeps a script callback set by an earlier test
        // from receiving this test's calls.
        ReactNativeLib.callback = null;
    }

    /**
     * The container of the app on the first form, shown as the app's scripts show it while the
     * launcher activity starts: the instance manager attaches the view before the window shows.
     * Its view.
     */
    private static KonyReactNativeContainer launch(String appId) throws Exception {
        // The activity is only created here and is started after the view is attached, the order
        // the method comment describes.
        ActivityController<bocmyagentmobile> start = Robolectric.buildActivity(bocmyagentmobile.class).create();
        // The package list names a class that does not exist; launch still reaches attachment, so
        // that package does not stop the container from starting.
        assertTrue(AppDriver.run("var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var rn = new voltmx.ui.ReactNativeContainer({id: 'rn', reactNativeAppID: '" + appId + "',"
                + " left: '0dp', top: '0dp', width: '100%', height: '300dp'}, {},"
                + " {nativeModulePackages: ['com.facebook.react.shell.MainReactPackage', 'com.example.NoSuchPackage']});\n"
                + "frm.add(rn); frm.show();"));
        // The wait is on a log line that ShadowLog collects, since attachment shows no other state
        // this test reads.
        AppDriver.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("onAttachedToReactInstance is called")));
        start.start().resume().visible();
        // The Lua widget's widgetView is the native container view.
        return (KonyReactNativeContainer) ((LuaReactNativeContainer) AppDriver.eval("rn")).widgetView;
    }

    private static KonyReactNativeModule module(KonyReactNativeContainer view) throws Exception {
        ReactInstanceManager manager = view.getReactInstanceManager();
        // The React context is made after the instance starts and is null until then, so the
        // module can only be fetched once it exists.
        AppDriver.idleUntil(() -> manager.getCurrentReactContext() != null);
        return manager.getCurrentReactContext().getNativeModule(KonyReactNativeModule.class);
    }

    @Test
    public void theContainerStartsItsAppThroughTheInstanceManager() throws Exception {
        KonyReactNativeContainer view = launch("greeter");
        ReactInstanceManager manager = view.getReactInstanceManager();
        // Both names come from the app id: the bundle is appId + "/index.android.bundle" and the
        // module name is the id itself.
        assertEquals("greeter/index.android.bundle", manager.getJSBundleAssetName());
        assertEquals("greeter", view.getJSModuleName());
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        assertEquals("reactNative", module(view).getName());
        // Passes if the loading dialog was never shown or has been dismissed.
        assertTrue("no loading screen stays once the view is attached",
                ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCallFromTheModuleReachesTheScriptAndItsResultGoesBack() throws Exception {
        KonyReactNativeModule module = module(launch("greeter"));
        assertTrue(AppDriver.run("var calls = [];\n"
                + "voltmx.reactNative.setCallback(function (id, args) {\n"
                + "  calls.push(id + ' ' + args.name + ' ' + args.count + ' ' + args.tags.join('/'));\n"
                + "  voltmx.reactNative.sendResult(id, {greeting: 'Hello, ' + args.name, count: args.count + 1, ok: true,"
                + " tags: ['a', 2, null], nested: {deep: 'yes'}});\n"
                + "});"));
        List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());
        // The Java callback gets what the script sends back with sendResult under the same id; the
        // list is synchronized in case the callback runs off the test thread.
        module.setCallback("greeting", args -> results.add(args));
        WritableNativeMap args = new WritableNativeMap();
        args.putString("name", "React");
        // Numbers cross as doubles, so the script's count + 1 comes back as 3.0.
        args.putDouble("count", 2);
        WritableNativeArray tags = new WritableNativeArray();
        tags.pushString("x");
        tags.pushString("y");
        args.putArray("tags", tags);
        // The map reaches the script callback as args, with "greeting" as its id.
        module.invokeKonyCallback("greeting", args);

        AppDriver.idleUntil(() -> results.size() == 1);
        assertEquals("greeting React 2 x/y", AppDriver.eval("calls.join()"));
        Map<String, Object> result = ((ReadableMap) results.get(0)[0]).toHashMap();
        assertEquals("Hello, React", result.get("greeting"));
        assertEquals(3.0, result.get("count"));
        assertEquals(true, result.get("ok"));
        // The script array ['a', 2, null] comes back with 2 as 2.0 and null kept as an entry.
        assertEquals(Arrays.asList("a", 2.0, null), result.get("tags"));
        assertEquals(Collections.singletonMap("deep", "yes"), result.get("nested"));
    }

    @Test
    public void tablesConvertToTheBridgesMapsAndArrays() {
        // The table has an array part, "first", inner and list, and one hash key; it converts to
        // an array and the hash entry is left out.
        LuaTable mixed = new LuaTable();
        mixed.add("first");
        mixed.setTable("key", "dropped");
        LuaTable inner = new LuaTable();
        // An int 7 and a float 0.5f both come out as doubles, 7.0 and 0.5.
        inner.setTable("n", 7);
        inner.setTable("f", 0.5f);
        mixed.add(inner);
        LuaTable list = new LuaTable();
        list.add(Boolean.FALSE);
        mixed.add(list);
        assertEquals("an array part keeps only the array",
                Arrays.asList("first", map("n", 7.0, "f", 0.5), Arrays.asList(false)),
                ((ReadableArray) LuaTableConverter.toReactValue(mixed)).toArrayList());

        LuaTable keyed = new LuaTable();
        keyed.setTable("list", list);
        keyed.setTable("empty", new LuaTable());
        // A number key off the array's end is named by its digits.
        keyed.setTable(5.0, "x");
        assertEquals(map("list", Arrays.asList(false), "empty", map(), "5", "x"),
                ((ReadableMap) LuaTableConverter.toReactValue(keyed)).toHashMap());
        assertEquals(map(), ((ReadableMap) LuaTableConverter.toReactValue(new LuaTable())).toHashMap());
        // A null table converts to null.
        assertEquals(null, LuaTableConverter.toReactValue(null));
    }

    /**
     * Arguments alternate key and value; keys must be Strings, and an odd count runs past the end
     * of the array.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void wrongCallsThrow101AndAResultGoesBackOnce() throws Exception {
        // Each call is missing or has a wrong argument: no function, a string for the function, no
        // result, a null id, and a string for the result table.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "try { voltmx.reactNative.setCallback(); } catch (e) { codes.push(e.code); }\n"
                + "try { voltmx.reactNative.setCallback('f'); } catch (e) { codes.push(e.code); }\n"
                + "try { voltmx.reactNative.sendResult('id'); } catch (e) { codes.push(e.code); }\n"
                + "try { voltmx.reactNative.sendResult(null, {}); } catch (e) { codes.push(e.code); }\n"
                + "try { voltmx.reactNative.sendResult('id', 'done'); } catch (e) { codes.push(e.code); }"));
        assertEquals("101,101,101,101,101", AppDriver.eval("codes.join()"));

        // A module made with no context still receives results the script sends under an id it
        // registered.
        KonyReactNativeModule module = new KonyReactNativeModule(null);
        List<Object[]> results = Collections.synchronizedList(new ArrayList<Object[]>());
        module.setCallback("once", args -> results.add(args));
        // Two results go under one id; only the first, with n as 1.0, arrives.
        assertTrue(AppDriver.run("voltmx.reactNative.sendResult('once', {n: 1}); voltmx.reactNative.sendResult('once', {n: 2});"));
        AppDriver.idleUntil(() -> results.size() == 1);
        assertEquals(1, results.size());
        assertEquals(map("n", 1.0), ((ReadableMap) results.get(0)[0]).toHashMap());
    }
}
