/*
 * Runs a test-automation session on the app's JavaScript VM and reports widget events.
 * AutomationThread prepares a Looper, initialises the automation VM, optionally with a debug agent
 * on port 9222, and loads the common and then the automation script bundles with this object as
 * the compile callback. In Jasmine run mode it then evaluates the Jasmine modules, and it keeps
 * looping until its looper quits. onFileCompiled turns a status of 1 into a LuaError.
 * reportWidgetEvent builds a dotted widget path and posts a JSON event record to the VM handler.
 * The run mode is static and so is shared by every instance and thread.
 */
package app.media;

import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertWidget;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.WidgetBridge;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerWrapper;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UuidCache implements KonyJavaScriptVM.CompileCallback {
    private boolean debugEnabled;
    private static int initialStage = Stage.STAGE_READY;
    public static String scriptPath = "";
    WebSocketClient socket;
    public String scriptName;

    /**
     * Defaults to MODE_NORMAL; every AutomationThread reads it after the bundles have loaded.
     */
    private static int runMode = RunMode.MODE_NORMAL;

    public final void setDebugEnabled(boolean bl) {
        this.debugEnabled = bl;
    }

    public static void setRunMode(int n) {
        runMode = n;
    }

    public static int getRunMode() {
        return runMode;
    }

    @Override
    public final void onFileCompiled(String string2, int n, KonyJSException konyJSException) {
        KonyApplication.getLogger().log(0, "AutomationThread", "onFileCompiled : statusMsg=[" + string2 + "] statusCode=[" + n + "] expObj=[" + konyJSException + "]");
        // Status 1 means a compile failure and throws LuaError code 100; status 2 is only logged,
        // and any other status is ignored.
        if (n == 1) {
            KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread: failed while compiling file");
            int n2 = 100;
            string2 = "failed to load the file";
            throw new LuaError(n2, "Jasmine Exception", string2);
        }
        if (n == 2) {
            KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread: InvalidParameter. AutomationThread script not found");
        }
    }

    /**
     * The map supplies widgetType, ActionType and metadata; the event table supplies the row and
     * section for segments; the string is handed on to the sender. The path is null when there is
     * no widget and "alert" for alert widgets.
     */
    public final void reportWidgetEvent(HashMap hashMap, LuaWidget luaWidget, LuaTable luaTable, String string) {
        String widgetPath;
        ArrayList<String> arrayList = new ArrayList<String>();
        if (luaWidget == null) {
            widgetPath = null;
        } else if (luaWidget instanceof AlertWidget) {
            widgetPath = "alert";
        } else {
            // The widget the walk starts at always contributes its id once. Ancestors contribute
            // only if they are responsive or modal flex containers, list segments, or tab panes.
            boolean bl = true;
            LuaWidget luaWidget2 = luaWidget;
            // Walk up to the form, collecting the ids that make up the widget path
            while (!(luaWidget2 instanceof ContainerWidget2)) {
                if (luaWidget2 instanceof ContainerWidget) {
                    if (luaWidget2 instanceof FlexLayout2) {
                        FlexLayout2 refreshWidget = (FlexLayout2) luaWidget2;
                        if (refreshWidget.isResponsive() || refreshWidget.isModal()) {
                            arrayList.add(luaWidget2.getID());
                            bl = false;
                        }
                    }
                } else if (luaWidget2.getType().intern() == "SegmentUI2"
                        && (luaWidget2 instanceof AnimationEvent || luaWidget2 instanceof PageViewSegment)) {
                    String id = luaWidget2.getID();
                    if (luaTable != null) {
                        Hashtable map = luaTable.map;
                        int n = -1;
                        if (map.get("rowIndex") != null) {
                            n = (int) ((Double) map.get("rowIndex")).doubleValue();
                        }
                        if (map != null) {
                            int sectionIndex = (int) ((Double) map.get("sectionIndex")).doubleValue();
                            id = id.concat("[" + sectionIndex + "," + n + "]");
                        }
                    }
                    arrayList.add(id);
                    bl = false;
                } else if (luaWidget2 instanceof WidgetBridge) {
                    arrayList.add(luaWidget2.getID());
                    bl = false;
                }
                if (bl) {
                    arrayList.add(luaWidget2.getID());
                    bl = false;
                }
                luaWidget2 = luaWidget2.getParent();
            }
            arrayList.add(luaWidget2.getID());
            String path = "";
            // The list runs from the widget up to the form, so it is joined in reverse: btn,
            // seg[0,2], frm gives "frm.seg[0,2].btn".
            for (int n = arrayList.size() - 1; n > 0; --n) {
                path = path.concat(arrayList.get(n) + ".");
            }
            widgetPath = path.concat(arrayList.get(0));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("widgetPath", widgetPath);
            jsonObject.put("widgetType", hashMap.get("widgetType"));
            jsonObject.put("actionType", hashMap.get("ActionType"));
            jsonObject.put("metadata", hashMap.get("metadata"));
            jsonObject.put("appName", ContainerWidget2.getCurrent().getAppName());
            // The record is sent later, on the VM handler's thread, not on the caller's.
            KonyMain.getVmHandler().postRunnable(new RecordMessageSender(this, jsonObject, string, luaWidget, widgetPath));
            return;
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
            return;
        }
    }

    public final class AutomationThread extends Thread {
        private String moduleName;
        /**
         * Set inside run, so it stays null until the thread has started and prepared its looper.
         */
        public HandlerWrapper vmCallback;
        private ArrayList<String> moduleNames = new ArrayList<String>();
        private UuidCache owner = UuidCache.this;

        @Override
        public final void run() {
            KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread Successfully Created. Thread ID=" + Thread.currentThread().getId());
            KonyJavaScriptVM vm = KonyMain.getJsVm();
            // The looper must be prepared before the dispatch handler is created on this thread.
            Looper.prepare();
            this.vmCallback = new HandlerWrapper(new DispatchHandler(this, Looper.myLooper()));
            JSDebugAgent jSDebugAgent = null;
            if (this.owner.debugEnabled) {
                jSDebugAgent = new JSDebugAgent(9222);
                // The debugger-waiting alert is shown before the VM is initialised, and the agent
                // itself is started only after initialisation.
                DebuggerWaitControl.showDebuggerWaitingAlert(new DebuggerBridge(this, new JSDebugAgent[]{jSDebugAgent}));
            }
            vm.initAutomationVM(new Object[]{KonyMain.getAppContext(), jSDebugAgent});
            if (this.owner.debugEnabled) {
                if (jSDebugAgent != null) {
                    jSDebugAgent.start();
                }
            }
            // The common libraries load before the automation libraries, which are loaded next.
            KonyJavaScriptVM.loadBundle("common-jslibs.kfm", new String[]{"voltmxlibrary.js", "require.js"}, this.owner);
            KonyJavaScriptVM.loadBundle("automation-jslibs.kfm", new String[]{"jasmine.js", "customreporter.js", "boot.js", "jasmineCucumber.js", "jasmine-feature-runner.js", "testDefinitions.js"}, this.owner);
            int n = 0;
            while (n < this.moduleNames.size()) {
                KonyJavaScriptVM moduleVm = KonyMain.getJsVm();
                String string2 = this.moduleNames.get(n);
                boolean bl = KonyMain.debugMode;
                ++n;
            }
            // A missing evaluateJasmineModules throws and ends the thread before its loop starts;
            // exceptions raised while running it are only printed.
            if (UuidCache.runMode == RunMode.MODE_JASMINE) {
                Function function = KonyMain.getJsVm().findFunction("evaluateJasmineModules");
                if (function == null) {
                    throw new RuntimeException("evaluateJasmineModules Function not found");
                }
                try {
                    function.execute(new Object[0]);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // Blocks until the looper quits; the termination log is written only after that.
            Looper.loop();
            KonyApplication.getLogger().log(0, "AutomationThread", "AutomationThread Successfully Terminated. Thread ID=" + Thread.currentThread().getId());
        }
    }

    /**
     * Run mode values stored by setRunMode; only MODE_JASMINE changes what AutomationThread does.
     */
    public static final class RunMode {
        public static final int MODE_ALL = 6;
        public static final int MODE_CUCUMBER = 4;
        public static final int MODE_DEBUG = 2;
        public static final int MODE_JASMINE = 3;
        public static final int MODE_NORMAL = 1;
        public static final int MODE_REPORT = 5;

        protected RunMode() {
        }
    }

    public static final class Stage {
        public static final int STAGE_EVALUATE = 2;
        public static final int STAGE_LOAD = 1;
        public static final int STAGE_READY = 3;

        protected Stage() {
        }
    }
}
