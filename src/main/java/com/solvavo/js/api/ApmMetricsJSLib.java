/*
 * Bridges script calls on the metrics service to ApmMetricsDispatcher: execute checks each
 * method's arguments and then posts the whole params array, with params[0] as the service
 * instance, under a fixed integer message code. Too few arguments raise LuaError 100, and most
 * type or value failures raise LuaError 101, before anything is posted. Only getFlowTag and
 * getEventTracking hand the dispatcher's return value back to the script; every other case returns
 * null. createInstance builds the MetricsServiceBridge the script holds and links it to its script
 * object.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.apm.ApmMetricsDispatcher;
import com.solvavo.apm.MetricsServiceBridge;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class ApmMetricsJSLib extends JSLibrary {
    /**
     * Returned by getMethods as the method list; each name has a matching case in execute, so
     * adding a method needs both an entry here and a case there.
     */
    private static String[] methodNames = new String[]{
            "setSessionId",
            "setUserId",
            "setEventConfig",
            "sendEvent",
            "setFlowTag",
            "clearFlowTag",
            "getFlowTag",
            "reportError",
            "reportHandledException",
            "setEventTracking",
            "getEventTracking",
            "flushEvents",
            "sendCustomMetrics",
            "setBatchSize",
    };

    @Override
    public final String[] getMethods() {
        // Hands out the static array itself, not a copy.
        return methodNames;
    }

    @Override
    public final Object createInstance(Object[] args, long jsObj) {
        KonyJSObject obj = null;
        try {
            // Any failure while building the bridge is logged and rethrown as LuaError 103 with
            // the same message, so the script gets an error instead of a null instance.
            obj = new MetricsServiceBridge(args);
            obj.setJSObject(jsObj);
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "JSAPMMetricsLib", "Exception while creating KonyAPMMetricsService object : " + e.getMessage());
            throw new LuaError(103, "Error", e.getMessage());
        }
        return obj;
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {

        // A name with no case falls out of the switch and returns null without posting anything.
        switch (methodName.intern()) {
            case "setSessionId":
                // Posted with no argument checks, whatever was passed.
                ApmMetricsDispatcher.postMessage(0, params);
                break;
            case "setUserId":
                // Index 0 is the service instance, so the first real argument is params[1];
                // setUserId(service, "u1") has length 2 and passes.
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setUserId()");
                } else if (!(params[1] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setUserId()");
                }
                ApmMetricsDispatcher.postMessage(1, params);
                break;
            case "setEventConfig":
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setEventConfig()");
                } else if (!(params[1] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                } else if (!((String) params[1]).equalsIgnoreCase("Buffer") && !((String) params[1]).equalsIgnoreCase("Instant")) {
                    throw new LuaError(101, "Error", "Invalid reportingMode for setEventConfig(). Should be Buffer or Instant.");
                } else if (params.length > 2 && !(params[2] instanceof Double)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                } else if (params.length > 3 && !(params[3] instanceof Double)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventConfig()");
                }
                ApmMetricsDispatcher.postMessage(2, params);
                break;
            case "sendEvent":
                if (params.length < 2)
                    throw new LuaError(100, "Error", "Invalid number of arguments to sendEvent()");
                // nil is rejected here, before params[1] is turned into a string.
                if (params[1] == LuaNil.nil)
                    throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
                // the first argument has to be the metrics service instance
                MetricsServiceBridge service = (MetricsServiceBridge) params[0];
                // The cast above throws ClassCastException if params[0] is not a
                // MetricsServiceBridge; params[1] of any non-nil type is accepted as long as its
                // toString form is a known event type.
                if (!MetricsServiceBridge.isKnownEventType(params[1].toString()))
                    throw new LuaError(101, "Error", "Invalid eventType to sendEvent()");
                ApmMetricsDispatcher.postMessage(3, params);
                break;
            case "setFlowTag":
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setFlowTag()");
                } else if (!(params[1] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setFlowTag()");
                }

                ApmMetricsDispatcher.postMessage(4, params);
                break;
            case "clearFlowTag":
                // Message codes do not follow the method list order: clearFlowTag posts 6 while
                // getFlowTag posts 5.
                ApmMetricsDispatcher.postMessage(6, params);
                break;
            case "getFlowTag":
                // The dispatcher's return value is wrapped in a one-element array and returned,
                // unlike the setters, which fall through to null.
                return new Object[]{ApmMetricsDispatcher.postMessage(5, params)};
            case "reportError":
                // Needs the instance plus at least four more arguments, whose types are not
                // checked; reportHandledException below uses the same rule.
                if (params.length < 5)
                    throw new LuaError(100, "Error", "Invalid number of arguments to reportError()");
                ApmMetricsDispatcher.postMessage(7, params);
                break;
            case "reportHandledException":
                if (params.length < 5)
                    throw new LuaError(100, "Error", "Invalid number of arguments to reportHandledException()");
                ApmMetricsDispatcher.postMessage(8, params);
                break;
            case "setEventTracking":
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setEventTracking()");
                } else if (params[1] != LuaNil.nil && !(params[1] instanceof LuaTable)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setEventTracking()");
                }

                ApmMetricsDispatcher.postMessage(9, params);
                break;
            case "getEventTracking":
                return new Object[]{ApmMetricsDispatcher.postMessage(10, params)};
            case "flushEvents":
                ApmMetricsDispatcher.postMessage(11, params);

                break;
            case "sendCustomMetrics":
                if (params.length < 3) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to sendCustomMetrics()");
                } else if (!(params[1] instanceof String) || !(params[2] instanceof LuaTable)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to sendCustomMetrics()");
                }

                ApmMetricsDispatcher.postMessage(12, params);
                break;
            case "setBatchSize":
                if (params.length < 2) {
                    throw new LuaError(100, "Error", "Invalid number of arguments to setBatchSize()");
                } else if (!(params[1] instanceof Double)) {
                    throw new LuaError(101, "Error", "Invalid type of parameters to setBatchSize()");
                }
                // setBatchSize posts code 16, outside the 0 to 12 run used by the other cases.
                ApmMetricsDispatcher.postMessage(16, params);

                break;

        }

        return null;
    }
}
