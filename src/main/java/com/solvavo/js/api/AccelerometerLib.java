package com.solvavo.js.api;

import app.media.Accelerometer;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * The voltmx.accelerometer namespace over app.media.Accelerometer: one reading, a stream of
 * readings, and shake events. Readings reach the script's callback as {x, y, z, timestamp}.
 */
public final class AccelerometerLib extends JSLibrary {
    private static final String TAG = "JSAccelerometerLib";
    private static final String[] methods = new String[] {
            "retrieveOnce", "startSensorDataListener", "stopSensorDataListener", "startShakeMonitor", "stopShakeMonitor"
    };

    @Override
    public final String getNameSpace() {
        return "voltmx.accelerometer";
    }

    @Override
    public final String[] getMethods() {
        return methods;
    }

    @Override
    public final Object[] execute(String method, Object[] args) {
        // Interning lets the name be compared by identity with the string literals below. An
        // unknown name falls through, logs, and returns no values.
        String name = method.intern();
        KonyApplication.getInstance().log(1, TAG, " ENTER voltmx.accelerometer." + name);
        // Maps five script calls onto the shared Accelerometer instance. Each argument is checked
        // by callback or table before it is forwarded, and execute always returns no values. A
        // missing or nil optional argument becomes null. A wrong type, or a missing required
        // argument, raises a LuaError with code 100.
        Accelerometer accelerometer = Accelerometer.getInstance();
        if (name == "retrieveOnce") {
            // The success function at index 0 is required; the error function at index 1 may be
            // absent or nil.
            accelerometer.retrieveOnce(callback(args, 0, true, name), callback(args, 1, false, name));
        } else if (name == "startSensorDataListener") {
            // The options table at index 2 is optional, so a script may pass only the success
            // function.
            accelerometer.startSensorDataListener(callback(args, 0, true, name), callback(args, 1, false, name),
                    table(args, 2, false, name));
        } else if (name == "stopSensorDataListener") {
            accelerometer.stopSensorDataListener();
        } else if (name == "startShakeMonitor") {
            accelerometer.startShakeMonitor(table(args, 0, true, name));
        } else if (name == "stopShakeMonitor") {
            accelerometer.stopShakeMonitor(table(args, 0, true, name));
        }
        KonyApplication.getInstance().log(1, TAG, " EXIT voltmx.accelerometer." + name);
        return null;
    }

    /** The function at index, or null where an optional one is not given. */
    private static Function callback(Object[] args, int index, boolean required, String method) {
        // A null array or one that is too short reads as null, so a missing required argument
        // fails like a wrong type. For example, callback({f}, 1, false, ...) gives null, and
        // callback({5.0}, 0, true, ...) throws.
        Object value = args != null && args.length > index ? args[index] : null;
        if (value instanceof Function) {
            return (Function) value;
        }
        if (!required && (value == null || value == LuaNil.nil)) {
            return null;
        }
        throw new LuaError(100, "Error", "Invalid argument " + index + " for voltmx.accelerometer." + method);
    }

    /** The table at index, or null where an optional one is not given. */
    private static LuaTable table(Object[] args, int index, boolean required, String method) {
        // Same rules as callback, but the value must be a LuaTable; startShakeMonitor and
        // stopShakeMonitor require one at index 0.
        Object value = args != null && args.length > index ? args[index] : null;
        if (value instanceof LuaTable) {
            return (LuaTable) value;
        }
        if (!required && (value == null || value == LuaNil.nil)) {
            return null;
        }
        throw new LuaError(100, "Error", "Invalid argument " + index + " for voltmx.accelerometer." + method);
    }
}
