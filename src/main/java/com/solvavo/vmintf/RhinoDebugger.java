/*
 * Connects a debugger client to the Rhino engine. connect installs one static session as a
 * listener on the global ContextFactory, so every context created afterwards gets this object as
 * its debugger, and disconnect removes that listener. dispatch parses each JSON command, switches
 * script reporting or runs evaluate, and returns the answer as a string. As top-level scripts
 * compile, handleCompilationDone pushes scriptParsed events to the agent and numbers them from the
 * session's counter.
 */
package com.solvavo.vmintf;

import com.solvavo.js.debug.JSDebugAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.debug.DebugFrame;
import org.mozilla.javascript.debug.DebuggableScript;
import org.mozilla.javascript.debug.Debugger;

/**
 * The VM's side of a debugger session: the commands a debugger client sends through JSDebugAgent
 * (JSON {id, method, params}), answered as far as Rhino's debug interface answers them. The
 * agent's native methods (stubs/native/konyjsvm.c) call connect, dispatch and disconnect on the
 * VM thread and hand each answer to the agent's handleMessage. While a session is connected every
 * Rhino context gets this debugger, so scripts compiled meanwhile are reported (scriptParsed once
 * Debugger.enable has come).
 */
public final class RhinoDebugger implements Debugger, ContextFactory.Listener {
    /**
     * The one connected session, or null before connect and after disconnect; with none, the
     * enable and disable commands still get an empty result.
     */
    private static RhinoDebugger session;

    private final JSDebugAgent agent;
    /**
     * False from connect until Debugger.enable arrives, and Debugger.disable sets it back; while
     * it is false no scriptParsed is sent.
     */
    private boolean scriptsReported;
    /**
     * A new session starts at 0, so its first reported script gets id "1" and the next gets "2".
     */
    private int lastScriptId;

    private RhinoDebugger(JSDebugAgent agent) {
        this.agent = agent;
    }

    public static void connect(JSDebugAgent agent) {
        // Drops any earlier session first, so the global factory never holds two of these
        // listeners and script ids start over.
        disconnect();
        session = new RhinoDebugger(agent);
        ContextFactory.getGlobal().addListener(session);
    }

    public static void disconnect() {
        if (session != null) {
            ContextFactory.getGlobal().removeListener(session);
            session = null;
        }
    }

    /** The answer to one command; an unknown method gets the protocol's method-not-found error. */
    public static String dispatch(String command) {
        try {
            // A command that isn't valid JSON, or any failure while building the answer, ends in
            // the catch and yields null rather than an error answer.
            JSONObject request = new JSONObject(command);
            Object id = request.opt("id");
            String method = request.optString("method");
            JSONObject params = request.optJSONObject("params");
            JSONObject result = new JSONObject();
            if (method.equals("Debugger.enable") || method.equals("Debugger.disable")) {
                if (session != null) {
                    session.scriptsReported = method.equals("Debugger.enable");
                }
            } else if (method.equals("Runtime.evaluate")) {
                result = evaluate(params == null ? "" : params.optString("expression"));
            } else if (!method.equals("Runtime.enable") && !method.equals("Runtime.runIfWaitingForDebugger")) {
                return new JSONObject().put("id", id).put("error", new JSONObject().put("code", -32601)
                        .put("message", "'" + method + "' wasn't found")).toString();
            }
            return new JSONObject().put("id", id).put("result", result).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** Runtime.evaluate in the scope of the app's scripts: the value as a remote object. */
    private static JSONObject evaluate(String expression) throws JSONException {
        KonyJavaScriptVM vm = KonyJavaScriptVM.current();
        JSONObject value = new JSONObject();
        // The context taken here is exited in finally, so it is left even when evaluation throws.
        Context cx = KonyJavaScriptVM.enter();
        try {
            Object result = cx.evaluateString(vm.scope(), expression, "evaluate", 1, null);
            value.put("type", ScriptRuntime.typeof(result));
            // Strings, numbers and booleans come back as value, so "'a'+1" gives type string and
            // value a1; other objects get only a Context.toString description, and undefined gets
            // only its type.
            if (result instanceof String || result instanceof Number || result instanceof Boolean) {
                value.put("value", result);
            } else if (!(result instanceof Undefined)) {
                value.put("description", Context.toString(result));
            }
            return new JSONObject().put("result", value);
        } catch (RhinoException e) {
            value.put("type", "object").put("subtype", "error").put("description", e.details());
            return new JSONObject().put("result", value).put("exceptionDetails",
                    new JSONObject().put("text", e.details()).put("lineNumber", e.lineNumber()));
        } finally {
            Context.exit();
        }
    }

    @Override
    public void contextCreated(Context cx) {
        // Turns on debug generation and makes this object the context's debugger, so Rhino reports
        // compiled scripts here; only contexts created after connect get it.
        cx.setGeneratingDebug(true);
        cx.setDebugger(this, null);
    }

    @Override
    public void contextReleased(Context cx) {
    }

    @Override
    public void handleCompilationDone(Context cx, DebuggableScript script, String source) {
        // Only top-level scripts are sent, not the functions inside them, and before
        // Debugger.enable nothing is sent and no id is used.
        if (!scriptsReported || !script.isTopLevel()) {
            return;
        }
        try {
            JSONObject params = new JSONObject().put("scriptId", String.valueOf(++lastScriptId))
                    .put("url", script.getSourceName()).put("startLine", 0).put("startColumn", 0)
                    .put("length", source == null ? 0 : source.length());
            agent.handleMessage(new JSONObject().put("method", "Debugger.scriptParsed").put("params", params).toString());
        } catch (JSONException e) {
            // Nothing in these values can fail to serialise.
        }
    }

    /** No breakpoints or stepping: frames are not watched. */
    @Override
    public DebugFrame getFrame(Context cx, DebuggableScript script) {
        return null;
    }
}
