/*
 * Hosts the app's scripts in one Rhino scope that lives on the VM thread, reached through
 * vmHandler. initialize builds the scope, places widget constructors and every registered library
 * as callable objects, and marks the VM ready. When a script looks up a name on a LibraryObject or
 * PeerObject, the VM hands back a MethodObject. Calling it goes through invoke, which converts the
 * arguments with toJava, calls Library.execute and converts element 0 back with toJS. Native calls
 * into scripts go through callFunction, which hops to the VM thread when needed. Errors leaving
 * the outermost script frame reach reportScriptError, and disposeContext drops the scope and
 * caches before the next initialize.
 */
package com.solvavo.vmintf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import app.media.MLCameraView2;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LazyLibrary;
import com.solvavo.api.ui.ActionBridge;
import com.solvavo.api.ui.BottomSheetWidget;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.ui.Button;
import com.solvavo.api.ui.CameraWidget;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.CordovaBrowserWidget;
import com.solvavo.api.ui.Image2Widget;
import com.solvavo.api.ui.ItemWidget;
import com.solvavo.api.ui.Label;
import com.solvavo.api.ui.LuaReactNativeContainer;
import com.solvavo.api.ui.Line;
import com.solvavo.api.ui.LuaContainer;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.NativeContainer;
import com.solvavo.api.ui.PickerView2;
import com.solvavo.api.ui.Popup;
import com.solvavo.api.ui.SelectorWidget;
import com.solvavo.api.ui.SliderWidget2;
import com.solvavo.api.ui.SwitchWidget2;
import com.solvavo.api.ui.TextAreaWidget;
import com.solvavo.api.ui.TextBoxWidget;
import com.solvavo.api.ui.WidgetBridge;
import com.solvavo.api.ui.WidgetState;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.js.debug.DebuggerWaitControl;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.jsbindings.JSBindings;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryListener;
import com.solvavo.vm.ErrorUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerWrapper;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import app.media.ARWidget;
import app.media.CanvasWidget;
import app.media.FlexLayout2;

/**
 * The JavaScript VM, on Mozilla Rhino. It runs on the VM thread: libraries appear to scripts under
 * their namespaces (voltmx.*, with kony as a second name for voltmx), values cross as the bridge
 * contract says (number as Double, string, boolean, array or object as LuaTable, function as
 * Function, null or undefined as LuaNil.nil, Java peers as themselves), a LuaError thrown by a
 * library becomes a JS exception with its code, name and message, and a script error reaches the
 * library listeners.
 */
public class KonyJavaScriptVM implements VmBridge, DebuggerListener {
    public static final String TAG = "KonyJavaScriptVM";
    /** The VM thread's message that loads the app's scripts, once the debug question is answered. */
    public static final int LOAD_SCRIPTS = 101;
    public static int librariesLength = 0;
    /** The VM that scripts run in: the last one initialised. */
    private static volatile KonyJavaScriptVM current;

    /**
     * Public, so other code can send an error down the same path as script errors.
     */
    public final ErrorHandler errorHandler = new ErrorHandler();
    /**
     * Set by setDebugAgent and used by disconnectDebugger.
     */
    public JSDebugAgent debugAgent;

    /**
     * Null until setVmHandler runs. With no handler, every call runs on the calling thread.
     */
    private volatile Handler vmHandler;
    /**
     * The looper thread of vmHandler. It is compared with the current thread to decide whether
     * work must be posted.
     */
    private Thread vmThread;
    /**
     * Null before initialize and after disposeContext. Code that reaches the scope at those times
     * must check, as findFunction does.
     */
    private ScriptableObject scope;
    /**
     * Set inside the libraries lock at the end of initialize. registerLibrary reads it to decide
     * whether a new library is installed at once.
     */
    private volatile boolean ready;
    /** How deep the VM thread is in script code; errors are reported only at the outermost call. */
    private int depth;
    /**
     * Kept in registration order. Its monitor also guards paths, so a library and its places are
     * seen together.
     */
    private final List<Library> libraries = new ArrayList<>();
    /**
     * Copy-on-write, so reportError can loop over the listeners while another thread registers
     * one.
     */
    private final List<LibraryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<HandlerWrapper> handlers = new CopyOnWriteArrayList<>();
    /**
     * One counter numbers both library instance handles and widget ids, starting at 1.
     */
    private long lastHandle = 0;
    /**
     * One PeerObject per native object, so a peer handed to scripts twice is the same JS object
     * both times.
     */
    private final Map<Object, PeerObject> peers = new WeakHashMap<>();
    /**
     * One Function per script function. functionFor and disposeContext touch it only under its own
     * monitor.
     */
    private final Map<Scriptable, Function> functions = new WeakHashMap<>();
    /**
     * Filled by LibraryObject.construct and read by wrap. A peer that later comes back from a
     * library method therefore still finds its class's methods.
     */
    private final Map<Class<?>, Library> classLibraries = new HashMap<>();
    /** Where libraries registered by name go, when that is not their own namespace. */
    private final Map<Library, String[]> paths = new IdentityHashMap<>();
    /**
     * Names of LazyLibrary's table whose library stands elsewhere than its namespace, or in more
     * places: the image factory at voltmx.image (as its messages name it) and ImageLib, whose
     * namespace is that one, as its class voltmx.image.Image; Media and Record, whose namespace is
     * the media factory's, as their classes; the metrics class also where native code constructs
     * it (KonyJSVM.createJSObject).
     */
    private static final String[][] PLACES = {{"image", "voltmx.image"}, {"Image", "voltmx.image.Image"},
            {"MetricsService", "voltmx.MetricsService", "voltmx.internal.sdk.MetricsService"},
            {"Media", "voltmx.media.Media"}, {"Record", "voltmx.media.Record"}};
    /**
     * The namespaces that the libraries of LazyLibrary's table give, by name: LazyLibrary answers
     * getNameSpace only once its library is built, and the VM places each one before that. A name
     * not listed gives none (null or ""), so it stands at voltmx.NAME.
     */
    private static final String[][] NAMESPACES = {{"kony", "voltmx"}, {"application", "voltmx.application"},
            {"Form", "voltmx.ui.form"}, {"location", "voltmx.location"}, {"i18n", "voltmx.i18n"},
            {"store", "voltmx.store"}, {"net", "voltmx.net"}, {"theme", "voltmx.theme"},
            {"global", "voltmx.global"}, {"crypto", "voltmx.crypto"}, {"db", "voltmx.db"}, {"os", "voltmx.os"},
            {"phone", "voltmx.phone"}, {"push", "voltmx.push"}, {"timer", "voltmx.timer"},
            {"Browser", "voltmx.ui.WebWidget"}, {"Map", "voltmx.ui.Map"}, {"SegmentedUI2", "voltmx.ui.SegmentedUI2"},
            {"Calendar", "voltmx.ui.Calendar"}, {"SegmentedUI", "voltmx.ui.SegmentedUI"},
            {"accelerometer", "voltmx.accelerometer"}, {"camera", "voltmx.camera"},
            {"PickerView", "voltmx.ui.PickerView"}, {"TabPane", "voltmx.ui.TabPane"}, {"hybrid", "voltmx.hybrid"},
            {"DataGrid", "voltmx.ui.DataGrid"}, {"contact", "voltmx.contact"}, {"ds", "voltmx.ds"},
            {"Camera", "voltmx.ui.Camera"}, {"FileSystem", "voltmx.io.FileSystem"}, {"File", "voltmx.io.File"},
            {"FileList", "voltmx.io.FileList"}, {"RawBytes", "voltmx.types.RawBytes"},
            {"modules", "voltmx.modules"}, {"worker", "voltmx.worker"}, {"FlexContainer", "voltmx.ui.FlexContainer"},
            {"AnimationTransform", "voltmx.ui.AnimationTransform"}, {"lang", "voltmx.lang"},
            {"notificationsettings", "voltmx.notificationsettings"},
            {"localnotifications", "voltmx.localnotifications"}, {"TextBox2", "voltmx.ui.textbox2"},
            {"image", "voltmx.ui.imagingAPI"}, {"Image", "voltmx.image"}, {"filter", "voltmx.filter"},
            {"Filter", "voltmx.filter.Filter"}, {"map", "voltmx.map"}, {"NativeContainer", "voltmx.ui.NativeContainer"},
            {"localAuthentication", "voltmx.localAuthentication"}, {"io", "voltmx.io"},
            {"CordovaBrowser", "voltmx.ui.CordovaWebWidget"}, {"DOMDocument", "voltmx.net.DOMDocument"},
            {"mvc", "_kony.mvc"}, {"Toast", "voltmx.ui.Toast"}, {"Media", "voltmx.media"}, {"Record", "voltmx.media"},
            {"BottomSheet", "voltmx.ui.BottomSheet"}, {"payment", "payment"}, {"keychain", "keychain"},
            {"AutomationInJSContext", "voltmx.automation"}, {"BrowserSettings", "voltmx.ui.BrowserSettings"},
            {"Image2", "voltmx.ui.Image2"}, {"Canvas", "voltmx.ui.Canvas"}, {"MLCamera", "voltmx.ui.ml.MLCamera"},
            {"ARRenderer", "voltmx.ui.ARRenderer"}, {"safetynet", "voltmx.safetynet"}, {"gms", "voltmx.gms"},
            {"nfc", "voltmx.nfc"}, {"JSNFCTag", "voltmx.nfc.JSNFCTag"}};
    /** The libraries of LazyLibrary's table that are built and whose classes stand in this scope. */
    private final java.util.Set<Library> built = java.util.Collections.newSetFromMap(new IdentityHashMap<Library, Boolean>());
    /** Set while the VM places a library, so that walking the path builds no library. */
    private boolean placing;

    /** Told of each script file that is compiled: status 0 compiled, 1 a compile error. */
    public interface CompileCallback {
        /**
         * statusCode 0 comes with a null exception after a successful compile, and 1 with the
         * error details otherwise. loadBundle sends null details for a missing file.
         */
        void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj);
    }

    /** Passes errors on to the library listeners, on the main thread. */
    public final class ErrorHandler {
        /**
         * Logs on the calling thread, then hands each listener its own task for the main thread,
         * so listeners never run on the VM thread here.
         */
        public void reportError(final int code, final String message, final Throwable exp) {
            KonyApplication.getLogger().log(2, TAG, "Error " + code + ": " + message);
            for (final LibraryListener listener : listeners) {
                KonyMain.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(code, message, exp);
                    }
                });
            }
        }
    }

    public KonyJavaScriptVM() {
    }

    public void setVmHandler(Handler handler) {
        this.vmHandler = handler;
        // Passing null clears both, after which work runs on whichever thread calls.
        this.vmThread = handler == null ? null : handler.getLooper().getThread();
    }

    /**
     * The agent serves the port it was made for; port 0 keeps or clears the agent. An agent made
     * for a port starts there: its native side (the inspector's, stubs/native) hands the commands to
     * RhinoDebugger, and start() waits on this thread until the debugger says run.
     */
    public void setDebugAgent(int port, JSDebugAgent agent) {
        this.debugAgent = agent;
        if (port > 0 && agent != null) {
            // The native library is loaded only when an agent is about to start.
            System.loadLibrary("konyjsvm");
            KonyMain.debugAgentRunning = true;
            agent.start();
        }
    }

    /** The debug build's question at start: debug on the port; the scripts load once it says run. */
    @Override
    public void onDebugEvent(int port) {
        DebuggerWaitControl.showDebuggerWaitingAlert(this);
        // The starter task is posted before LOAD_SCRIPTS, and the handler runs its queue in order,
        // so the scripts load only after the starter has finished.
        vmHandler.post(new DebugAgentStarter(this, port));
        vmHandler.sendEmptyMessage(LOAD_SCRIPTS);
    }

    /** No debugger: the scripts load at once. */
    @Override
    public void onDebugReady() {
        // The same message as the debug path, without the starter in front of it.
        vmHandler.sendEmptyMessage(LOAD_SCRIPTS);
    }

    /** Cancelled while waiting: the agent stops waiting and the scripts run. */
    @Override
    public void disconnectDebugger() {
        if (debugAgent != null) {
            debugAgent.disconnectDebugger();
        }
    }

    /** The scope the app's scripts run in (the debugger evaluates there). */
    ScriptableObject scope() {
        return scope;
    }

    /** V8 collected its heap here; Rhino's objects live on the Java heap, which the caller collects. */
    public void v8GC() {
    }

    public void notifyV8GC() {
    }

    /** Creates the script context and puts the registered libraries in it; runs on the VM thread. */
    public void initialize(final int debugConfig, final JSDebugAgent agent) {
        // A call from another thread is re-run on the VM thread, and the caller blocks until it
        // finishes.
        if (vmHandler != null && Thread.currentThread() != vmThread) {
            // From another thread (a soft restart): made on the VM thread, after what waits there.
            onVmThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    initialize(debugConfig, agent);
                }
            });
            return;
        }
        // A null agent leaves any earlier agent in place.
        if (agent != null) {
            setDebugAgent(debugConfig, agent);
        }
        // Everything below touches the scope and needs an entered context. The finally exits it
        // even when a library fails to install.
        Context cx = enter();
        try {
            // These standard objects leave out Rhino's Java-access globals such as Packages;
            // JSBindings adds its own access when enabled.
            scope = cx.initSafeStandardObjects();
            ScriptableObject root = (ScriptableObject) cx.newObject(scope);
            // Both root names refer to one object, so a property set through either one is seen
            // through the other. placeAt keeps them paired if a library replaces the root.
            ScriptableObject.putProperty(scope, "voltmx", root);
            ScriptableObject.putProperty(scope, "kony", root);
            if (KonyMain.jsBindingsEnabled) {
                // EnableJSBindings: the app's plug-in and SDK classes, by their Java names.
                JSBindings.install(scope, new JSBindings.ValueMapper() {
                    // The bindings convert values through the VM's own rules, so bound Java
                    // classes see the same types that libraries see.
                    @Override
                    public Object toJava(Object jsValue) {
                        return KonyJavaScriptVM.this.toJava(jsValue);
                    }

                    @Override
                    public Object toJS(Context cx, Object value) {
                        return KonyJavaScriptVM.this.toJS(cx, value);
                    }

                    @Override
                    public RuntimeException toJSError(Context cx, LuaError error) {
                        return KonyJavaScriptVM.this.toJSError(cx, error);
                    }
                });
            }
            // Published before any library is placed, so anything reached through current() during
            // installation sees this VM and its new scope.
            current = this;
            List<Library> pending;
            // A snapshot, so registrations from other threads during installation do not disturb
            // the loop. The second pass below picks them up.
            synchronized (libraries) {
                pending = new ArrayList<>(libraries);
            }
            // Widget constructors go in first. Where a table library stands at the same path
            // (FlexContainer, Calendar and Map among others), its object later takes the
            // constructor's place, and LibraryObject.construct falls back to createWidget with the
            // path's last segment.
            for (String[] widgetClass : WIDGET_CLASSES) {
                place("voltmx.ui." + widgetClass[0], new WidgetConstructor(widgetClass[0], widgetClass[1]));
            }
            // Nothing counts as built in the new scope, so each lazy library places its classes
            // again on first use.
            built.clear();
            // Every library of LazyLibrary's table, each built on its first use.
            for (Map.Entry<String, Object> entry : LazyLibrary.getLibraries().entrySet()) {
                Library lib = (Library) entry.getValue();
                // A library already listed is skipped, so it is not placed twice.
                if (!pending.contains(lib)) {
                    // This computes the library's places. While ready is false it only records the
                    // library; installing follows below.
                    registerLibrary(entry.getKey(), lib);
                    pending.add(lib);
                }
            }
            // Each library goes to every path it was given. Lazy ones are not built here.
            for (Library lib : pending) {
                install(lib);
            }
            // Libraries registered while the loops ran are installed now, under the lock, so none
            // is missed before ready turns true.
            synchronized (libraries) {
                for (Library lib : new ArrayList<>(libraries)) {
                    if (!pending.contains(lib)) {
                        install(lib);
                    }
                }
                ready = true;
            }
        } finally {
            Context.exit();
        }
        KonyApplication.getLogger().log(0, TAG, "VM initialised with " + libraries.size() + " libraries");
    }

    /**
     * Readies the VM for the automation runner: args[1] is its debug agent (or null). The runner's
     * scripts share the app's scope.
     */
    public void initAutomationVM(Object[] args) {
        // Does nothing once the VM is ready. An agent in args[1] is passed with port 0, so it is
        // stored but not started.
        if (!ready) {
            initialize(0, args.length > 1 && args[1] instanceof JSDebugAgent ? (JSDebugAgent) args[1] : null);
        }
    }

    /**
     * Runs the listed script files of a bundle, each read from the app's assets by its name, in
     * order; each compile is reported to the callback. Stops at the first file that fails;
     * true when every file ran.
     */
    public static boolean loadBundle(String bundleName, String[] files, CompileCallback callback) {
        // Uses the current VM, so a VM must have been initialised first.
        KonyJavaScriptVM vm = current();
        // Files run one after another in the shared scope, so later files see what earlier ones
        // defined.
        for (String file : files) {
            String text;
            try {
                text = readAsset(file);
            } catch (java.io.IOException e) {
                KonyApplication.getLogger().log(2, TAG, bundleName + ": no " + file);
                // A missing file is reported with status 1 and no exception details.
                callback.onFileCompiled(file, 1, null);
                return false;
            }
            // runScript has already reported the failure to the callback or the listeners.
            if (!vm.runScript(file, text, callback)) {
                return false;
            }
        }
        return true;
    }

    /** A text file of the app's assets, read as UTF-8. */
    public static String readAsset(String file) throws java.io.IOException {
        // try-with-resources closes the asset stream even when reading fails.
        try (java.io.InputStream in = KonyMain.getAppContext().getAssets().open(file)) {
            return new String(readAll(in), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read on a non-empty buffer returns at least one byte or -1, so the loop ends only at the
        // end of the stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Compiles and runs every script of the app, in order; stops at the first that fails. The
     * scripts start with the default theme, whether or not the app's activity is there yet.
     */
    public void loadAppScripts() {
        com.solvavo.api.util.ThemeManager.initDefaultTheme();
        KonyJavaScriptSource source = KonyJavaScriptSource.getInstance();
        // One listener handles every file's compile result.
        CompileCallback callback = new CompileErrorListener(this);
        int count = source.getSourceCount();
        for (int i = 0; i < count; i++) {
            KonyJavaScriptSource file = source.getSource(i);
            StringBuilder text = new StringBuilder();
            // A source may come in several parts, which are joined with nothing between them
            // before compiling.
            for (String part : file.getSource()) {
                text.append(part);
            }
            // Scripts after a failing one are not run, and the count below is not logged.
            if (!runScript(file.getSourceName(), text.toString(), callback)) {
                return;
            }
        }
        KonyApplication.getLogger().log(0, TAG, "Loaded " + count + " script files");
    }

    /**
     * Compiles and runs one script on the VM thread. A compile error goes to the callback with
     * status 1, and an error thrown while it runs to the library listeners; either returns false.
     */
    public boolean runScript(String name, String text, CompileCallback callback) {
        Context cx = enter();
        try {
            Script script;
            try {
                // Line numbers start at 1. Compiling first means a syntax error anywhere in the
                // file stops it before any of it runs.
                script = cx.compileString(text, name, 1, null);
            } catch (EvaluatorException e) {
                KonyJSException jsError = toJSException(e);
                // The status text reads name:line: followed by the parser's detail, for example
                // "main.js:4: " and then the message.
                callback.onFileCompiled(name + ":" + e.lineNumber() + ": " + e.details(), 1, jsError);
                return false;
            }
            // Success is reported before the script runs, so a run-time error can still follow a
            // status 0 for the same file.
            callback.onFileCompiled(name, 0, null);
            KonyApplication.getLogger().log(0, TAG, "Running " + name);
            // Counting this frame makes any nested call from script through native code back into
            // script see depth above 1 and leave reporting to this frame.
            depth++;
            try {
                script.exec(cx, scope);
            } catch (RhinoException e) {
                reportScriptError(e);
                return false;
            } finally {
                depth--;
            }
            KonyApplication.getLogger().log(0, TAG, "Ran " + name);
            return true;
        } finally {
            Context.exit();
        }
    }

    /** Enters a Rhino context set up as the VM runs scripts: interpreted, ES6. */
    public static Context enter() {
        // Each call enters the thread's context, or re-enters it, and sets it up again; every
        // caller must pair it with Context.exit.
        Context cx = ContextFactory.getGlobal().enterContext();
        // Level -1 selects Rhino's interpreter instead of generating Java bytecode.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    private static KonyJSException toJSException(RhinoException e) {
        // Copies Rhino's detail text, source name, line text, line number and script stack into
        // the exception's public fields.
        return new KonyJSException(e.details(), e.sourceName(), e.lineSource(), e.lineNumber(), e.getScriptStackTrace());
    }

    /** The LuaError a script error stands for: the library's own, or a generic one. */
    private static LuaError toLuaError(RhinoException e) {
        // A Java exception thrown during a script call is unwrapped, so a LuaError thrown by
        // native code keeps its own code.
        if (e instanceof WrappedException) {
            return ErrorUtil.toLuaError(((WrappedException) e).getWrappedException());
        }
        if (e instanceof JavaScriptException) {
            Object value = ((JavaScriptException) e).getValue();
            // A thrown JS object with a numeric code, such as the ones toJSError makes, keeps that
            // code and its name. Throwing {code: 1002, name: "NetErr"} gives code 1002.
            if (value instanceof Scriptable) {
                Object code = ScriptableObject.getProperty((Scriptable) value, "code");
                if (code instanceof Number) {
                    return new LuaError(((Number) code).intValue(), String.valueOf(ScriptableObject.getProperty((Scriptable) value, "name")), e.details());
                }
            }
        }
        // Anything else, such as a thrown string or an object without a numeric code, gets code
        // 1000 and the name Error.
        return new LuaError(ErrorUtil.GENERIC_ERROR, "Error", e.details());
    }

    private void reportScriptError(RhinoException e) {
        Function handler = KonyMain.getUncaughtExceptionHandler();
        // The handler counts only when it wraps a Rhino function. A native-only Function here is
        // passed over, and the error goes to the listeners.
        if (handler != null && handler.getJSCallback() instanceof org.mozilla.javascript.Function) {
            // The handler that voltmx.lang.setUncaughtExceptionHandler set takes the error instead
            // of the error dialog; an error it throws itself is reported.
            Context cx = Context.getCurrentContext();
            // A JS throw passes its own value. Any other error is rebuilt as an Error object
            // carrying its code and name.
            Object thrown = e instanceof JavaScriptException ? ((JavaScriptException) e).getValue()
                    : toJSError(cx, toLuaError(e)).getValue();
            try {
                ((org.mozilla.javascript.Function) handler.getJSCallback()).call(cx, scope, scope, new Object[]{thrown});
                // Returning here means the listeners never hear of the error.
                return;
            } catch (RhinoException inner) {
                // The handler's own error replaces the original and is reported below.
                e = inner;
            }
        }
        LuaError error = toLuaError(e);
        KonyJSException jsError = toJSException(e);
        KonyApplication.getLogger().log(2, TAG, jsError + "\n" + e.getScriptStackTrace());
        // Listeners get the code from the error chain, the file:line: message text, and the
        // exception for the rest of the details.
        errorHandler.reportError(error.getErrorCode(), jsError.toString(), jsError);
    }

    // ---- calls from native code into scripts

    /** Calls a script function; off the VM thread the call is run there and waited for. */
    public static Object[] callFunction(final Object jsFunction, final Object[] args) throws Exception {
        final KonyJavaScriptVM vm = current;
        // A Function whose callback is null or not a Rhino function has nothing to call here, so
        // this throws.
        if (vm == null || !(jsFunction instanceof org.mozilla.javascript.Function)) {
            throw new LuaError(ErrorUtil.GENERIC_ERROR, "Error", "Not a callable script function");
        }
        return vm.onVmThread(new java.util.concurrent.Callable<Object[]>() {
            @Override
            public Object[] call() {
                return vm.call((org.mozilla.javascript.Function) jsFunction, args);
            }
        });
    }

    private <T> T onVmThread(java.util.concurrent.Callable<T> task) throws Exception {
        Handler handler = vmHandler;
        // Runs directly when there is no handler or the caller is already on the VM thread;
        // posting from the VM thread to itself and waiting would never finish.
        if (handler == null || Thread.currentThread() == vmThread) {
            return task.call();
        }
        FutureTask<T> future = new FutureTask<>(task);
        handler.post(future);
        try {
            // The caller blocks until the VM thread has run the task, and the task's own exception
            // comes back unwrapped from ExecutionException.
            return future.get();
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause();
            // An Error is wrapped in RuntimeException to fit the throws clause.
            throw cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
        }
    }

    private Object[] call(org.mozilla.javascript.Function fn, Object[] args) {
        Context cx = enter();
        depth++;
        try {
            // The VM's scope serves as both the call's scope and its this, whatever scope the
            // function was defined in.
            Object result = fn.call(cx, scope, scope, toJSArgs(cx, args));
            // The converted result goes out as element 0, which is how Function.execute hands it
            // on.
            return new Object[]{toJava(result)};
        } catch (RhinoException e) {
            // A nested call rethrows, so the error unwinds into the script that called native
            // code, where it can be caught. Only the outermost frame reports it.
            if (depth > 1) {
                throw e;
            }
            reportScriptError(e);
            // Null, not an empty array, tells the caller that the call failed and was already
            // reported.
            return null;
        } finally {
            // Decremented before the context exits, even when the call throws.
            depth--;
            Context.exit();
        }
    }

    /** Constructs the script class at the dotted path and returns its native peer. */
    Object construct(final String classPath, final Object[] args) throws Exception {
        return onVmThread(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() {
                Context cx = enter();
                try {
                    // The path is walked one dot at a time from the scope, so
                    // voltmx.types.RawBytes reads RawBytes on voltmx.types.
                    Object ctor = lookup(classPath);
                    // A name that a library only answers as a method is no class.
                    if (!(ctor instanceof org.mozilla.javascript.Function) || ctor instanceof MethodObject) {
                        throw new LuaError(ErrorUtil.GENERIC_ERROR, "Error", classPath + " is not a class");
                    }
                    // A library class gives a PeerObject, which toJava turns back into its native
                    // peer. A plain script constructor gives a LuaTable instead.
                    return toJava(((org.mozilla.javascript.Function) ctor).construct(cx, scope, toJSArgs(cx, args)));
                } finally {
                    Context.exit();
                }
            }
        });
    }

    private void onVmThreadAndWait(final Runnable task) {
        try {
            onVmThread(new java.util.concurrent.Callable<Object>() {
                @Override
                public Object call() {
                    task.run();
                    return null;
                }
            });
        } catch (RuntimeException e) {
            // Checked exceptions from the task are wrapped in RuntimeException, so callers need no
            // throws clause.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static KonyJavaScriptVM current() {
        return current;
    }

    private Object lookup(String path) {
        Object node = scope;
        for (String part : path.split("\\.")) {
            // Gives null as soon as a step is not an object, for example a.b.c where a.b is a
            // string or missing.
            if (!(node instanceof Scriptable)) {
                return null;
            }
            node = ScriptableObject.getProperty((Scriptable) node, part);
        }
        return node == Scriptable.NOT_FOUND ? null : node;
    }

    // ---- libraries

    @Override
    public void registerLibrary(final Library lib, int id, boolean packaged) {
        // The list is always updated. Installing happens here only once the VM is ready, because
        // initialize installs everything listed before that.
        synchronized (libraries) {
            libraries.add(lib);
        }
        if (ready) {
            Handler handler = vmHandler;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Placing needs a current context, because placeAt creates objects through it.
                    Context.enter();
                    try {
                        install(lib);
                    } finally {
                        Context.exit();
                    }
                }
            };
            // On the VM thread the library is installed at once. From elsewhere it is posted, so
            // scripts see it only after the VM thread reaches the task.
            if (handler == null || Thread.currentThread() == vmThread) {
                task.run();
            } else {
                handler.post(task);
            }
        }
    }

    /**
     * Registers a library under its name in LazyLibrary's table: at its own namespace, or at
     * voltmx.NAME where it gives none (UiLib and ForceTouchLib give "").
     */
    public void registerLibrary(String name, Library lib) {
        // For example, "timer" gives voltmx.timer, and a name missing from NAMESPACES, such as
        // "foo", stands at voltmx.foo.
        String namespace = lib instanceof LazyLibrary ? namespaceOf(name) : lib.getNameSpace();
        String[] places = {namespace == null || namespace.isEmpty() ? "voltmx." + name : namespace};
        // A PLACES row replaces the default with all of its paths. MetricsService stands at both
        // voltmx.MetricsService and voltmx.internal.sdk.MetricsService, and "image" at
        // voltmx.image instead of its NAMESPACES entry.
        for (String[] place : PLACES) {
            if (place[0].equals(name)) {
                places = java.util.Arrays.copyOfRange(place, 1, place.length);
            }
        }
        synchronized (libraries) {
            // Stored under the lock before registering, so install sees the places whether it runs
            // here or later on the VM thread.
            paths.put(lib, places);
        }
        registerLibrary(lib, 0, false);
    }

    /** The namespace that the library of LazyLibrary's table by this name gives; null for none. */
    static String namespaceOf(String name) {
        // The first matching row wins. For image and Image, each listed twice, the later rows
        // never answer; both names also have PLACES rows, which take precedence.
        for (String[] namespace : NAMESPACES) {
            if (namespace[0].equals(name)) {
                return namespace[1];
            }
        }
        return null;
    }

    /**
     * Builds a library of LazyLibrary's table on its first use (its one-argument createInstance,
     * which every library there leaves at JSLibrary's, builds it and does nothing more) and puts
     * its classes in the scope. Other libraries are ready as they come.
     */
    private Library ready(Library lib) {
        if (lib instanceof LazyLibrary && !built.contains(lib)) {
            // Marked before createInstance, so a lookup made during the build does not start the
            // build again.
            built.add(lib);
            ((JSLibrary) lib).createInstance(new Object[0]);
            // Lazy libraries place their classes here, not in install. The first look at any name
            // under the namespace therefore makes them appear.
            installClasses(lib);
        }
        return lib;
    }

    /**
     * Lets go of the script context and of the libraries of the table (LazyLibrary's), so that the
     * next initialize starts a new context and registers them again.
     */
    public void disposeContext(final java.util.Hashtable<String, Object> libs) {
        if (vmHandler != null && Thread.currentThread() != vmThread) {
            // The callbacks already on their way to the VM thread run in the old context first.
            onVmThreadAndWait(new Runnable() {
                @Override
                public void run() {
                    disposeContext(libs);
                }
            });
            return;
        }
        // Cleared first, so a library registered from now on is only listed until the next
        // initialize installs it.
        ready = false;
        synchronized (libraries) {
            // Only the table's libraries are forgotten. Libraries registered any other way stay
            // listed, keep their places, and are installed again by the next initialize.
            for (Object lib : libs.values()) {
                libraries.remove(lib);
                paths.remove(lib);
            }
        }
        // These caches all hold objects of the old scope, so they go with it, and the next
        // initialize builds fresh ones.
        built.clear();
        peers.clear();
        classLibraries.clear();
        synchronized (functions) {
            functions.clear();
        }
        // findFunction returns null while the scope is null.
        scope = null;
        KonyMain.isCoreLibInitialized = false;
        KonyApplication.getLogger().log(0, TAG, "VM context disposed");
    }

    @Override
    public void registerLibraryListener(LibraryListener libraryListener) {
        listeners.add(libraryListener);
    }

    /** The paths a library stands at: those the VM gave it, else its own namespace. */
    private String[] placesOf(Library lib) {
        synchronized (libraries) {
            // A library given no places, registered only through the three-argument call, stands
            // at its own namespace.
            return paths.containsKey(lib) ? paths.get(lib) : new String[]{lib.getNameSpace()};
        }
    }

    /** Puts a library at its namespace, and its classes at theirs. */
    private void install(Library lib) {
        String[] places = placesOf(lib);
        // A library with neither given places nor a namespace is logged and left out of the scope.
        if (places[0] == null || places[0].length() == 0) {
            KonyApplication.getLogger().log(2, TAG, "Library without a namespace: " + lib.getClass().getName());
            return;
        }
        for (String path : places) {
            place(path, new LibraryObject(lib));
        }
        // Lazy libraries place their classes when first built, in ready.
        if (!(lib instanceof LazyLibrary)) {
            installClasses(lib);
        }
    }

    /**
     * Puts a library's classes under the library's own namespace: SignatureWidget at
     * BOCWidgets.SignatureWidget, WorkerThread at voltmx.worker.WorkerThread.
     */
    private void installClasses(Library lib) {
        if (lib instanceof JSLibrary) {
            Library[] classes = ((JSLibrary) lib).getClasses();
            String[] places = placesOf(lib);
            if (classes != null) {
                for (Library cls : classes) {
                    String name = cls == null ? null : cls.getNameSpace();
                    if (name != null) {
                        for (String place : places) {
                            // Each class goes under every path of its library, with the class's
                            // namespace appended after a dot. A class answering File under a
                            // library at voltmx.io stands at voltmx.io.File.
                            place(place + "." + name, new LibraryObject(cls));
                        }
                    }
                }
            }
        }
    }

    private void place(String path, BaseFunction object) {
        // The flag is restored rather than cleared, so nested calls keep it set until the
        // outermost returns. While it is set, LibraryObject.get builds nothing.
        boolean wasPlacing = placing;
        placing = true;
        try {
            placeAt(path, object);
        } finally {
            placing = wasPlacing;
        }
    }

    private void placeAt(String path, BaseFunction object) {
        String[] parts = path.split("\\.");
        Scriptable node = scope;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = ScriptableObject.getProperty(node, parts[i]);
            // A missing or non-object step is replaced by a fresh empty object. Placing a.b.c in
            // an empty scope creates a and a.b.
            if (!(next instanceof Scriptable)) {
                next = Context.getCurrentContext().newObject(scope);
                ScriptableObject.putProperty(node, parts[i], next);
            }
            node = (Scriptable) next;
        }
        String name = parts[parts.length - 1];
        Object existing = ScriptableObject.getProperty(node, name);
        if (existing instanceof Scriptable) {
            // Namespaces already below this one stay reachable through the library's object.
            Scriptable old = (Scriptable) existing;
            // When voltmx itself is placed after voltmx.ui exists, for example, ui is copied onto
            // the new voltmx object.
            for (Object id : old.getIds()) {
                if (id instanceof String) {
                    object.put((String) id, object, old.get((String) id, old));
                }
            }
        }
        // The parent scope and the Function prototype let scripts use call, apply and bind on the
        // placed object.
        object.setParentScope(scope);
        object.setPrototype(ScriptableObject.getFunctionPrototype(scope));
        ScriptableObject.putProperty(node, name, object);
        // Replacing the root also repoints the second root name, which initialize had set to the
        // old object.
        if (node == scope && name.equals("voltmx")) {
            ScriptableObject.putProperty(scope, "kony", object);
        }
    }

    /** Whether a library takes the index of the method name, not the name. */
    private static boolean dispatchesByIndex(Library lib) {
        try {
            Method byIndex = lib.getClass().getMethod("execute", int.class, Object[].class);
            Method byName = lib.getClass().getMethod("execute", String.class, Object[].class);
            // Counts as dispatching by index only when the library overrides execute(int,
            // Object[]) and leaves execute(String, Object[]) as JSLibrary has it. If either method
            // cannot be found, dispatch is by name.
            return byIndex.getDeclaringClass() != JSLibrary.class && byName.getDeclaringClass() == JSLibrary.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static boolean hasMethod(Library lib, String name) {
        String[] methods = lib.getMethods();
        // No method list (null) means every name is taken as a method; an empty list means none.
        if (methods == null) {
            return true;
        }
        for (String method : methods) {
            if (name.equals(method)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasLibraryProperty(Library lib, String name) {
        // Only a JSLibrary offers a property list; any other library has no properties here.
        String[] properties = lib instanceof JSLibrary ? ((JSLibrary) lib).getProperties() : null;
        if (properties != null) {
            for (String property : properties) {
                if (name.equals(property)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs a library method for a script and hands back element 0 of its result. */
    private Object invoke(Context cx, Library lib, String name, Object peer, Object[] jsArgs) {
        // For an instance method the peer goes first, so the library receives (peer, arg1, arg2,
        // ...).
        int offset = peer == null ? 0 : 1;
        Object[] args = new Object[jsArgs.length + offset];
        if (peer != null) {
            args[0] = peer;
        }
        for (int i = 0; i < jsArgs.length; i++) {
            args[i + offset] = toJava(jsArgs[i]);
        }
        Object[] result;
        try {
            if (dispatchesByIndex(lib) && lib.getMethods() != null) {
                // The index is the name's position in getMethods, or -1 when it is absent. With
                // methods {"start", "stop"}, a call to stop passes 1.
                result = lib.execute(java.util.Arrays.asList(lib.getMethods()).indexOf(name), args);
            } else {
                // Interned, so the name is the same String object as any equal literal in the
                // library.
                result = lib.execute(name.intern(), args);
            }
        } catch (RhinoException e) {
            throw e;
        } catch (LuaError e) {
            throw toJSError(cx, e);
        } catch (RuntimeException e) {
            // Any other runtime failure is logged with its stack and becomes a JS Error with code
            // 1000, unless its cause chain holds a LuaError.
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            throw toJSError(cx, ErrorUtil.toLuaError(e));
        }
        // No result, or an empty one, reads as undefined, and only element 0 is ever returned.
        if (result == null || result.length == 0) {
            return Undefined.instance;
        }
        return toJS(cx, result[0]);
    }

    private JavaScriptException toJSError(Context cx, LuaError error) {
        // A real Error object, so instanceof Error holds in scripts; name and code are then set on
        // it. The wrapping exception carries no source position.
        Scriptable jsError = cx.newObject(scope, "Error", new Object[]{error.getErrorMessage()});
        ScriptableObject.putProperty(jsError, "name", error.getErrorName());
        ScriptableObject.putProperty(jsError, "code", error.getErrorCode());
        return new JavaScriptException(jsError, null, 0);
    }

    /** A library as scripts see it: its methods as functions, and a constructor for its class. */
    private final class LibraryObject extends BaseFunction {
        final Library lib;
        /**
         * Method objects are cached per name, so reading the same method twice gives the same
         * function.
         */
        private final Map<String, Object> methods = new HashMap<>();

        LibraryObject(Library lib) {
            this.lib = lib;
        }

        @Override
        public Object get(String name, Scriptable start) {
            Object own = super.get(name, start);
            // While placing, only real properties are seen, so walking a path neither builds a
            // library nor makes method objects.
            if (placing) {
                return own;
            }
            if (own == NOT_FOUND && lib instanceof LazyLibrary && !built.contains(lib)) {
                // The first look into the namespace builds its library (and places its classes).
                ready(lib);
                own = super.get(name, start);
            }
            // A library's length method (voltmx.store.length) comes before the function's arity.
            boolean lengthMethod = name.equals("length") && hasMethod(lib, name);
            // Own properties and those of the Function prototype (call, apply, name) come before
            // library methods, and a name the library does not list stays NOT_FOUND. A library
            // with no method list turns every other name into a method.
            if (!lengthMethod && (own != NOT_FOUND || ScriptableObject.getProperty(getPrototype(), name) != NOT_FOUND || !hasMethod(lib, name))) {
                return own;
            }
            Object method = methods.get(name);
            if (method == null) {
                // A static method carries no peer.
                method = new MethodObject(lib, name, null);
                methods.put(name, method);
            }
            return method;
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            // Only a JSLibrary can build instances; new on any other library throws a JS Error.
            if (!(lib instanceof JSLibrary)) {
                throw toJSError(cx, new LuaError(ErrorUtil.GENERIC_ERROR, "Error", lib.getNameSpace() + " is not a class"));
            }
            Object[] javaArgs = toJavaArgs(args);
            ready(lib);
            // A fresh handle is drawn for every construction, even one that then fails.
            long handle = ++lastHandle;
            Object peer;
            try {
                peer = ((JSLibrary) lib).createInstance(javaArgs, handle);
                if (peer == null) {
                    // A widget class whose library only serves its methods: the VM builds the widget.
                    String path = lib.getNameSpace();
                    // The last path segment names the widget type, so voltmx.ui.FlexContainer
                    // builds a FlexContainer.
                    peer = createWidget(path.substring(path.lastIndexOf('.') + 1), javaArgs);
                }
                if (peer == null) {
                    throw new LuaError(ErrorUtil.GENERIC_ERROR, "Error", "Could not create " + lib.getNameSpace());
                }
                // Known before configureInstance, which may hand the peer to a script already.
                classLibraries.put(peer.getClass(), lib);
                ((JSLibrary) lib).configureInstance(peer);
            } catch (LuaError e) {
                throw toJSError(cx, e);
            }
            // wrap returns the existing PeerObject for a peer already seen.
            return wrap(peer, lib);
        }

        @Override
        public String getClassName() {
            // Object.prototype.toString then reports it as a function.
            return "Function";
        }
    }

    /** A library method; bound to a peer for an instance method. */
    private final class MethodObject extends BaseFunction {
        private final Library lib;
        private final String name;
        private final Object peer;

        MethodObject(Library lib, String name, Object peer) {
            this.lib = lib;
            this.name = name;
            this.peer = peer;
            // The parent scope and the Function prototype let scripts call apply, call and bind on
            // the method.
            setParentScope(scope);
            setPrototype(ScriptableObject.getFunctionPrototype(scope));
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            // The this value the script used is ignored; a bound method always acts on its own
            // peer.
            return invoke(cx, lib, name, peer, args);
        }
    }

    /** A native peer as scripts see it: its class's methods, and its table as properties. */
    private final class PeerObject extends ScriptableObject {
        /**
         * The native object behind this one; toJava hands it back.
         */
        final Object peer;
        /**
         * Null for a peer whose class has no recorded library.
         */
        final Library lib;
        private final Map<String, Object> methods = new HashMap<>();

        PeerObject(Object peer, Library lib) {
            this.peer = peer;
            this.lib = lib;
            setParentScope(scope);
            setPrototype(ScriptableObject.getObjectPrototype(scope));
        }

        @Override
        public String getClassName() {
            return "Object";
        }

        @Override
        public Object get(String name, Scriptable start) {
            // Lookup order: listed library methods first, then the shared widget methods, then the
            // peer's table entries, then own properties, and last any name at all as a method when
            // the library lists none.
            if (lib != null && lib.getMethods() != null && hasMethod(lib, name)) {
                return method(name);
            }
            if (peer instanceof LuaWidget && hasMethod(WIDGET_METHODS, name)) {
                // The methods every widget has (animate), where its class's library lists none.
                return new MethodObject(WIDGET_METHODS, name, peer);
            }
            // Table values are converted on every read, so an object or array read twice gives two
            // different JS objects.
            Object value = tableValue(name);
            if (value != null) {
                return toJS(Context.getCurrentContext(), value);
            }
            Object own = super.get(name, start);
            if (own == NOT_FOUND && lib != null && lib.getMethods() == null && !hasLibraryProperty(lib, name)
                    && ScriptableObject.getProperty(getPrototype(), name) == NOT_FOUND) {
                // A class that lists no methods takes any other name as one.
                return method(name);
            }
            return own;
        }

        private Object method(String name) {
            Object method = methods.get(name);
            if (method == null) {
                method = new MethodObject(lib, name, peer);
                methods.put(name, method);
            }
            return method;
        }

        /** The peer's table entry, or null where it has none. */
        private Object tableValue(String name) {
            // A table entry holding nil counts as absent.
            Object value = peer instanceof LuaTable ? ((LuaTable) peer).getTable(name) : null;
            return value == LuaNil.nil ? null : value;
        }

        @Override
        public boolean has(String name, Scriptable start) {
            // Also true for table entries, so the in operator finds them.
            return super.has(name, start) || tableValue(name) != null;
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            // A table peer takes writes into its table as converted values, so native code sees
            // them at once. Other peers keep the property on the JS object only.
            if (peer instanceof LuaTable) {
                ((LuaTable) peer).setTable(name, toJava(value));
            } else {
                super.put(name, start, value);
            }
        }

        @Override
        public Object[] getIds() {
            // Table keys come first, as strings, then the object's own ids. The table's array part
            // is not listed.
            if (peer instanceof LuaTable) {
                Object[] keys = ((LuaTable) peer).getKeys();
                Object[] own = super.getIds();
                Object[] ids = new Object[keys.length + own.length];
                for (int i = 0; i < keys.length; i++) {
                    ids[i] = String.valueOf(keys[i]);
                }
                System.arraycopy(own, 0, ids, keys.length, own.length);
                return ids;
            }
            return super.getIds();
        }
    }

    /**
     * Methods that every widget answers. PeerObject uses them for widget peers whose class library
     * does not list the name.
     */
    private static final Library WIDGET_METHODS = new WidgetMethods();

    /** A native Function that has no script function behind it, callable from scripts. */
    /** The widget classes scripts construct under voltmx.ui, with the namespace of each one's methods. */
    private static final String[][] WIDGET_CLASSES = {
            {"Form2", "voltmx.ui.form"}, {"FlexContainer", "voltmx.ui.FlexContainer"},
            {"FlexScrollContainer", "voltmx.ui.FlexContainer"}, {"Label", null}, {"Button", null},
            {"Line", null}, {"Image2", "voltmx.ui.Image2"},
            {"TextBox2", "voltmx.ui.textbox2"}, {"TextArea2", null}, {"Switch", null}, {"Slider", null},
            {"CheckBoxGroup", null}, {"RadioButtonGroup", null}, {"ListBox", null}, {"Calendar", "voltmx.ui.Calendar"},
            {"PickerView", "voltmx.ui.PickerView"},
            {"TabPane", "voltmx.ui.TabPane"}, {"DataGrid", "voltmx.ui.DataGrid"},
            {"NativeContainer", "voltmx.ui.NativeContainer"}, {"BottomSheet", "voltmx.ui.BottomSheet"},
            {"Canvas", "voltmx.ui.Canvas"}, {"Popup", "voltmx.ui.form"},
            {"Browser", "voltmx.ui.WebWidget"}, {"CordovaBrowser", "voltmx.ui.CordovaWebWidget"},
            {"Camera", "voltmx.ui.Camera"}, {"MLCamera", "voltmx.ui.ml.MLCamera"},
            {"LuaAR", "voltmx.ui.ARRenderer"}, {"ReactNativeContainer", null},
            {"SegmentUI2", "voltmx.ui.SegmentedUI2"}, {"CollectionView", "voltmx.CollectionView"},
            {"Map", "voltmx.ui.Map"}};

    /** The widget of a type from the script's (basic, layout, platform specific) tables; null for other types. */
    static LuaWidget createWidget(String type, Object[] args) {
        // Only the first three arguments are read, and a missing or non-table one reads as null.
        // The exception is basic, which becomes an empty table, so a widget always gets one.
        LuaTable basic = args.length > 0 && args[0] instanceof LuaTable ? (LuaTable) args[0] : new LuaTable();
        LuaTable layout = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : null;
        LuaTable psp = args.length > 2 && args[2] instanceof LuaTable ? (LuaTable) args[2] : null;
        switch (type) {
            case "Form2":
                return new ContainerWidget2(basic, layout, psp);
            case "FlexScrollContainer":
                // A scroll container is a flex container whose basic table has the scroll flag set
                // to true before construction.
                basic.setTable(FlexLayout2.PROP_IS_SCROLL_CONTAINER, Boolean.TRUE);
                return new FlexLayout2(basic, layout, psp);
            case "FlexContainer":
                return new FlexLayout2(basic, layout, psp);
            case "Label":
                return new Label(basic, layout, psp);
            case "Button":
                return new Button(basic, layout, psp);
            case "Line":
                return new Line(basic, layout, psp);
            case "Image2":
                return new Image2Widget(basic, layout, psp);
            case "TextBox2":
                return new TextBoxWidget(basic, layout, psp);
            case "TextArea2":
                return new TextAreaWidget(basic, layout, psp);
            case "Switch":
                return new SwitchWidget2(basic, layout, psp);
            case "Slider":
                return new SliderWidget2(basic, layout, psp);
            case "CheckBoxGroup":
                return new LuaContainer(basic, layout, psp);
            case "RadioButtonGroup":
                return new SelectorWidget(basic, layout, psp);
            case "ListBox":
                return new ItemWidget(basic, layout, psp);
            case "Calendar":
                return new WidgetState(basic, layout, psp);
            case "PickerView":
                return new PickerView2(basic, layout, psp);
            case "TabPane":
                return new WidgetBridge(basic, layout, psp);
            case "DataGrid":
                return new ActionBridge(basic, layout, psp);
            case "NativeContainer":
                return new NativeContainer(basic, layout, psp);
            case "BottomSheet":
                // This widget takes only the basic table.
                return new BottomSheetWidget(basic);
            case "Canvas":
                return new CanvasWidget(basic, layout, psp);
            case "Popup":
                return new Popup(basic, layout, psp);
            case "Browser":
                return new BrowserWidget(basic, layout, psp);
            case "CordovaBrowser":
                return new CordovaBrowserWidget(basic, layout, psp);
            case "Camera":
                return new CameraWidget(basic, layout, psp);
            case "MLCamera":
                return new MLCameraView2(basic, layout, psp);
            case "LuaAR":
                return new ARWidget(basic, layout, psp);
            case "ReactNativeContainer":
                return new LuaReactNativeContainer(basic, layout, psp);
            case "SegmentUI2":
            // Three type names build a segment through the same factory call.
            case "SegmentedUI2":
            case "SegmentedUI":
                return (LuaWidget) app.media.WidgetFactory.createSegment(basic, layout, psp, 0);
            case "CollectionView":
                return new app.media.CollectionView2(basic, layout, psp, 0);
            case "Map":
                return new com.solvavo.api.ui.BaseWidgetController(basic, layout, psp);
            // An unknown type gives null. LibraryObject.construct then throws its could-not-create
            // error.
            default:
                return null;
        }
    }

    /** A widget class's constructor; the widget's methods come from the library at methodsPath. */
    private final class WidgetConstructor extends BaseFunction {
        final String type;
        /**
         * The path whose library supplies this widget's methods. Null leaves the peer to its
         * class's recorded library or to the shared widget methods.
         */
        final String methodsPath;

        WidgetConstructor(String type, String methodsPath) {
            this.type = type;
            this.methodsPath = methodsPath;
        }

        @Override
        public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
            LuaWidget widget;
            try {
                widget = createWidget(type, toJavaArgs(args));
            } catch (LuaError e) {
                throw toJSError(cx, e);
            }
            Library methods = null;
            synchronized (libraries) {
                // The last listed library standing at methodsPath wins. It is built before
                // wrapping so that its methods can be answered.
                for (Library lib : libraries) {
                    if (Arrays.asList(placesOf(lib)).contains(methodsPath)) {
                        methods = lib;
                    }
                }
            }
            return wrap(widget, methods == null ? null : ready(methods));
        }

        @Override
        public String getClassName() {
            return "Function";
        }
    }

    /**
     * Lets scripts call a native Function that has no script function behind it; toJava hands back
     * the same Function.
     */
    private final class NativeCallable extends BaseFunction {
        final Function function;

        NativeCallable(Function function) {
            this.function = function;
            setParentScope(scope);
            setPrototype(ScriptableObject.getFunctionPrototype(scope));
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            try {
                // Element 0 of the result is converted back. A LuaError becomes a JS Error with
                // its code; other checked exceptions become a generic error through their cause
                // chain, and runtime exceptions pass as they are.
                Object[] result = function.execute(toJavaArgs(args));
                return result == null || result.length == 0 ? Undefined.instance : toJS(cx, result[0]);
            } catch (LuaError e) {
                throw toJSError(cx, e);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw toJSError(cx, ErrorUtil.toLuaError(e));
            }
        }
    }

    /**
     * An existing wrapper is reused. A new one takes the given library, or else the library
     * recorded for the peer's class, which may be none.
     */
    private PeerObject wrap(Object peer, Library lib) {
        PeerObject object = peers.get(peer);
        if (object == null) {
            object = new PeerObject(peer, lib != null ? lib : classLibraries.get(peer.getClass()));
            peers.put(peer, object);
        }
        return object;
    }

    // ---- values

    private Object[] toJavaArgs(Object[] jsArgs) {
        Object[] args = new Object[jsArgs.length];
        for (int i = 0; i < jsArgs.length; i++) {
            args[i] = toJava(jsArgs[i]);
        }
        return args;
    }

    private Object[] toJSArgs(Context cx, Object[] args) {
        // A null argument array becomes an empty argument list.
        Object[] jsArgs = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < jsArgs.length; i++) {
            jsArgs[i] = toJS(cx, args[i]);
        }
        return jsArgs;
    }

    /** A script value as native code takes it. */
    private Object toJava(Object value) {
        // Each conversion gets its own map of objects already converted, so a cycle maps back to
        // the same LuaTable instead of recursing forever.
        return toJava(value, new IdentityHashMap<Object, Object>());
    }

    private Object toJava(Object value, IdentityHashMap<Object, Object> seen) {
        // JS null and undefined both become LuaNil.nil, so native code cannot tell them apart
        // here.
        if (value == null || value instanceof Undefined) {
            return LuaNil.nil;
        }
        // Every number becomes a Double, so the integer 3 arrives as 3.0.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        // CharSequence covers Rhino's concatenated strings as well as String.
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof PeerObject) {
            return ((PeerObject) value).peer;
        }
        if (value instanceof NativeCallable) {
            return ((NativeCallable) value).function;
        }
        // Rhino-wrapped Java objects are unwrapped.
        if (value instanceof org.mozilla.javascript.Wrapper) {
            return ((org.mozilla.javascript.Wrapper) value).unwrap();
        }
        // Library objects and methods are functions too. They become Function objects backed by
        // themselves, checked before the general object case.
        if (value instanceof LibraryObject || value instanceof MethodObject) {
            return functionFor((Scriptable) value);
        }
        if (value instanceof org.mozilla.javascript.Function) {
            return functionFor((Scriptable) value);
        }
        if (value instanceof Scriptable) {
            Object done = seen.get(value);
            if (done != null) {
                return done;
            }
            Scriptable object = (Scriptable) value;
            LuaTable table = new LuaTable();
            // The table is recorded before its contents are converted, so an object that contains
            // itself gets its own table back.
            seen.put(value, table);
            if (object instanceof NativeArray) {
                NativeArray array = (NativeArray) object;
                for (int i = 0; i < array.getLength(); i++) {
                    table.add(toJava(array.get(i, array), seen));
                }
                return table;
            }
            for (Object id : object.getIds()) {
                // Integer ids keep their number, so {0: a, 1: b} lands in the array part through
                // setTable, even in the order {1: b, 0: a}. Other ids become string keys.
                if (id instanceof Integer) {
                    table.setTable(Double.valueOf((Integer) id), toJava(object.get((Integer) id, object), seen));
                } else {
                    table.setTable(String.valueOf(id), toJava(object.get(String.valueOf(id), object), seen));
                }
            }
            return table;
        }
        // Values of any other kind pass through unchanged.
        return value;
    }

    private Function functionFor(Scriptable jsFunction) {
        synchronized (functions) {
            // Repeat conversions of one script function give one Function, so native code can
            // compare or remove callbacks by identity.
            Function function = functions.get(jsFunction);
            if (function == null) {
                function = new Function(jsFunction);
                functions.put(jsFunction, function);
            }
            return function;
        }
    }

    /** A native value as scripts take it. */
    private Object toJS(Context cx, Object value) {
        // As in toJava, a fresh map per conversion keeps cycles pointing at the JS object already
        // built.
        return toJS(cx, value, new IdentityHashMap<Object, Object>());
    }

    private Object toJS(Context cx, Object value, IdentityHashMap<Object, Object> seen) {
        // nil and the undefined marker become undefined; only JSNull.jsNull produces a JS null.
        if (value == null || value == LuaNil.nil || value == JSUndefined.jsUndefined) {
            return Undefined.instance;
        }
        if (value == JSNull.jsNull) {
            return null;
        }
        // Numbers reach scripts as doubles.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Function) {
            Object jsFunction = ((Function) value).getJSCallback();
            // A Function made from a script function gives back that very function. A native-only
            // one is wrapped anew each time.
            return jsFunction != null ? jsFunction : new NativeCallable((Function) value);
        }
        // Exactly LuaTable, not a subclass: subclasses fall through to wrap and reach scripts as
        // peers.
        if (value.getClass() == LuaTable.class) {
            Object done = seen.get(value);
            if (done != null) {
                return done;
            }
            LuaTable table = (LuaTable) value;
            // Only a table with array entries and no keys becomes a JS array. A table with [a]
            // plus one key k becomes {0: a, k: ...}, and an empty table becomes {}.
            if (table.map.isEmpty() && !table.list.isEmpty()) {
                Scriptable array = cx.newArray(scope, 0);
                seen.put(value, array);
                for (int i = 0; i < table.list.size(); i++) {
                    array.put(i, array, toJS(cx, table.list.get(i), seen));
                }
                return array;
            }
            Scriptable object = cx.newObject(scope);
            seen.put(value, object);
            for (int i = 0; i < table.list.size(); i++) {
                object.put(i, object, toJS(cx, table.list.get(i), seen));
            }
            for (Object key : table.getKeys()) {
                Object item = toJS(cx, table.map.get(key), seen);
                // Whole-number map keys become numeric properties, so 5.0 becomes index 5; other
                // keys use their string form.
                if (key instanceof Number && ((Number) key).doubleValue() == ((Number) key).intValue()) {
                    object.put(((Number) key).intValue(), object, item);
                } else {
                    object.put(String.valueOf(key), object, item);
                }
            }
            return object;
        }
        if (value instanceof List) {
            if (((List) value).isEmpty()) {
                // A list is an array, empty too (an empty table reads as an object).
                return cx.newArray(scope, 0);
            }
            // A non-empty List goes through a LuaTable, with null elements stored as nil.
            LuaTable table = new LuaTable();
            table.addAll(new Vector((List) value));
            return toJS(cx, table, seen);
        }
        if (value instanceof Map) {
            // A map is an object, as a table's keyed part (the SDKs call back with Hashtables).
            LuaTable table = new LuaTable();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Entries go through setTable, so a key of 0 or 0.0 lands in the array part and
                // entries with null values or null keys are dropped.
                table.setTable(entry.getKey(), entry.getValue());
            }
            return toJS(cx, table, seen);
        }
        // Any other object reaches scripts as its PeerObject.
        return wrap(value, null);
    }

    // ---- VmBridge

    @Override
    public void attachHandler(HandlerWrapper handler) {
        handlers.add(handler);
    }

    @Override
    public void detachHandler(HandlerWrapper handler) {
        handlers.remove(handler);
    }

    @Override
    public Function findFunction(String functionName) {
        if (scope == null) {
            return null;
        }
        Context.enter();
        try {
            // The name is a dotted path from the scope. A missing value or a non-function gives
            // null.
            Object found = lookup(functionName);
            return found instanceof org.mozilla.javascript.Function ? functionFor((Scriptable) found) : null;
        } finally {
            Context.exit();
        }
    }

    /**
     * The JS object of each widget is looked up by the widget itself, so the tree needs no copy
     * on the script side: moving, swapping, adding and removing children change nothing here.
     */
    @Override
    public void moveWidget(LuaWidget src, LuaWidget dst) {
    }

    @Override
    public void swapWidget(LuaWidget wObj1, LuaWidget wObj2) {
    }

    @Override
    public long createWidgetId(LuaWidget widget, String owningViewId, boolean isRoot) {
        // Ids come from the same counter as instance handles; the view id and the root flag are
        // not read.
        return ++lastHandle;
    }

    /** A segment's row template; the JS objects wrap their peers directly, so nothing is kept. */
    public void registerTemplate(LuaWidget owner, com.solvavo.api.ui.ContainerWidget template) {
    }

    public void unregisterTemplate(LuaWidget owner, com.solvavo.api.ui.ContainerWidget template) {
    }

    @Override
    public void addChildWidgets(LuaWidget w, ArrayList<LuaWidget> list) {
    }

    @Override
    public void removeChildWidgets(LuaWidget w, ArrayList<LuaWidget> list) {
    }

    /** Scripts here take no JSON state from native code. */
    @Override
    public boolean handleJsonString(KonyJSONString kjs) {
        return false;
    }

    /**
     * Nothing is sent.
     */
    @Override
    public void sendJsonState(KonyJSONString kjs) {
    }

    /**
     * Runs a callback message on the VM thread: what 1 or 7 carries the Function in obj and its
     * arguments in the data Bundle under "key0".."keyN".
     */
    @Override
    public void dispatchMessage(Message m) {
        // A message without a Function in obj is ignored; its what value is not checked.
        if (!(m.obj instanceof Function)) {
            return;
        }
        Bundle data = m.peekData();
        List<Object> args = new ArrayList<>();
        if (data != null) {
            // Arguments are read up to the first missing key, so key0, key1 and key3 pass only
            // two.
            for (int i = 0; data.containsKey("key" + i); i++) {
                args.add(data.get("key" + i));
            }
        }
        try {
            ((Function) m.obj).execute(args.toArray());
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public boolean isVmReady() {
        return ready;
    }
}
