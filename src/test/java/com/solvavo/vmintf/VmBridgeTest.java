/*
 * Runs scripts on the JS VM of a started launcher activity and checks how values, errors and
 * callbacks cross between Java and script. onVmThread posts work to the VM handler and idles until
 * it is done, and run uses it to run a named script with a CompileErrorListener. The tests pass
 * Java values into a script function and read back the table it returns, catch an argument error
 * from a library constructor, check that compile and runtime errors reach a LibraryListener and an
 * error dialog, and check that table callbacks and VMFunctionExecutor calls run on the VM thread.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.filters.FilterFactoryLib;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.RawBytesLib;
import com.solvavo.libintf.LibraryListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The VM's rules, through libraries of the build as scripts reach them. */
@RunWith(RobolectricTestRunner.class)
public class VmBridgeTest {
    private KonyJavaScriptVM vm;

    /**
     * The FutureTask carries the result back, and get rethrows a failure inside the task wrapped
     * in an ExecutionException; postRunnable must report the task as posted.
     */
    private static <T> T onVmThread(Callable<T> task) throws Exception {
        final FutureTask<T> future = new FutureTask<>(task);
        assertTrue(KonyMain.getVmHandler().postRunnable(future));
        AppDriver.idleUntil(future::isDone);
        return future.get();
    }

    private boolean run(String name, String script) throws Exception {
        // runScript returns false when the script fails to compile or throws while running, as the
        // error test shows.
        return onVmThread(() -> vm.runScript(name, script, new CompileErrorListener(vm)));
    }

    @Before
    public void startApp() throws Exception {
        Robolectric.buildActivity(bocmyagentmobile.class).setup();
        // The VM is taken only after the load state reaches 1.
        AppDriver.idleUntil(() -> KonyMain.bytecodeLoadState == 1);
        vm = KonyMain.getJsVm();
    }

    @Test
    public void valuesCrossBothWays() throws Exception {
        // The RawBytes is built from a string holding a non-ASCII character, which readAsText must
        // give back unchanged.
        assertTrue(run("values.js", "var raw = new voltmx.types.RawBytes('h\\u00e9llo');\n"
                + "function probe(n, s, b, arr, obj, f, u) {\n"
                + "  return [typeof n, n + 1, s + '!', b === true, arr.length, obj.k, typeof f, u === undefined];\n"
                + "}\n"
                + "function shapes() { return {text: raw.readAsText(), list: [1, 'two'], fn: function () {}, none: null, peer: raw}; }"));
        LuaTable array = new LuaTable();
        array.add(1.0);
        array.add(2.0);
        array.add(3.0);
        LuaTable object = new LuaTable();
        object.setTable("k", "v");
        Function shapes = vm.findFunction("shapes");
        // LuaNil.nil arrives as undefined and the tables as array and object; the returned array
        // comes back as a LuaTable whose numbers are doubles, so n + 1 is 3.0 and the length is
        // 3.0.
        LuaTable probed = (LuaTable) vm.findFunction("probe").execute(new Object[]{2.0, "ab", true, array, object, shapes, LuaNil.nil})[0];
        assertEquals(Arrays.asList("number", 3.0, "ab!", true, 3.0, "v", "function", true), probed.list);

        LuaTable shaped = (LuaTable) shapes.execute(null)[0];
        assertEquals("h\u00e9llo", shaped.getTable("text"));
        assertEquals(Arrays.asList(1.0, "two"), ((LuaTable) shaped.getTable("list")).list);
        assertTrue(shaped.getTable("fn") instanceof Function);
        // A script null comes back as LuaNil.nil, and the RawBytes object as the Java RawBytes.
        assertSame(LuaNil.nil, shaped.getTable("none"));
        assertTrue(shaped.getTable("peer") instanceof RawBytes);
    }

    @Test
    public void luaErrorBecomesAScriptException() throws Exception {
        assertTrue(run("worker.js", "function tryWorker() {\n"
                + "  try { new voltmx.worker.WorkerThread(5); return 'no error'; }\n"
                + "  catch (e) { return [e.code, e.name, e.message]; }\n"
                + "}"));
        // A WorkerThread built from a number fails with code 101, read back as the double 101.0,
        // named "Error" with the constructor's name in its message.
        LuaTable caught = (LuaTable) vm.findFunction("tryWorker").execute(null)[0];
        assertEquals(101.0, caught.getTable(0));
        assertEquals("Error", caught.getTable(1));
        assertTrue(((String) caught.getTable(2)).contains("voltmx.worker.WorkerThread"));
    }

    @Test
    public void scriptErrorsReachTheListeners() throws Exception {
        final List<Object> errors = new ArrayList<>();
        vm.registerLibraryListener(new LibraryListener() {
            @Override
            public void onError(int errCode, String errMsg, Throwable exp) {
                errors.add(errCode);
                errors.add(errMsg);
            }
        });
        // A syntax error reports code 605 to the listener and shows a dialog with that code.
        assertFalse(run("broken.js", "var = ;"));
        AppDriver.idleUntil(() -> errors.size() == 2);
        assertEquals(605, errors.get(0));
        assertTrue(dialogText().contains("Error code 605"));

        assertFalse(run("throws.js", "var x = null;\nx.f();"));
        AppDriver.idleUntil(() -> errors.size() == 4);
        assertEquals(1000, errors.get(2));
        assertTrue(((String) errors.get(3)).startsWith("throws.js:2"));
        assertTrue(dialogText().contains("Error code 1000"));
    }

    @Test
    public void callbacksRunOnTheVmThread() throws Exception {
        final List<Object> seen = new ArrayList<>();
        LuaTable table = new LuaTable();
        // The callback runs on the VM handler's thread with the table as its first argument.
        CommonUtil.postTableCallback(table, new Function() {
            @Override
            public Object[] execute(Object[] args) {
                seen.add(Thread.currentThread());
                seen.add(args[0]);
                return null;
            }
        });
        AppDriver.idleUntil(() -> seen.size() == 2);
        assertSame(KonyMain.getVmHandler().getHandlerThread(), seen.get(0));
        assertSame(table, seen.get(1));

        assertTrue(run("take.js", "var got;\nfunction take(a, b) { got = a + b; }\nfunction result() { return got; }"));
        LuaTable args = new LuaTable();
        args.add(2.0);
        args.add(3.0);
        // The table's entries become positional arguments, so take(2, 3) sets got to 5; the call
        // is posted, so the result is polled until it arrives.
        VMFunctionExecutor.callFunction(vm.findFunction("take"), args);
        AppDriver.idleUntil(() -> Double.valueOf(5).equals(vm.findFunction("result").execute(null)[0]));
        assertEquals(5.0, vm.findFunction("result").execute(null)[0]);
    }

    /** The texts of the dialog shown last. */
    private static String dialogText() {
        // Reads the texts under the decor view of the dialog shown last.
        return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
