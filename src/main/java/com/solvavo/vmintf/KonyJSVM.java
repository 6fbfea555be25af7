/*
 * Static entry points that native code uses to reach the current VM; each one forwards to it or
 * answers on its own. Calls made while no VM has been initialised return null or do nothing. The
 * persistent-handle and data-encoding calls are pass-throughs under Rhino: handles come back
 * unchanged and bytes are returned as given.
 */
package com.solvavo.vmintf;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.ErrorUtil;

/**
 * Static access to the running VM for native code.
 */
public final class KonyJSVM {
    private KonyJSVM() {
    }

    /**
     * Constructs the script class at the dotted class path (e.g. "voltmx.types.RawBytes") with the
     * arguments and returns its native peer, or null when the VM is not running or the class made
     * no native peer.
     */
    public static KonyJSObject createJSObject(String classPath, Object[] args) {
        KonyJavaScriptVM vm = KonyJavaScriptVM.current();
        if (vm == null) {
            return null;
        }
        try {
            // construct runs on the VM thread and this call waits for it. A result that is not a
            // KonyJSObject peer, such as a table from a plain script constructor, yields null.
            Object peer = vm.construct(classPath, args);
            return peer instanceof KonyJSObject ? (KonyJSObject) peer : null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorUtil.toLuaError(e);
        }
    }

    /**
     * Keeps the script object of a native peer alive while native code holds its handle. Rhino's
     * objects live as long as the VM's peer table refers to them, so the handle itself serves.
     */
    public static long createPersistent(long handle) {
        return handle;
    }

    /**
     * The native VM's encoding of values kept at rest (mode 1 encodes, 0 decodes). Rhino has no
     * such encoding, so the bytes are kept as they are.
     */
    public static byte[] parseData(byte[] data, int mode, int kind) {
        return data;
    }

    /**
     * Lets go of the script context and of the table's libraries (LazyLibrary's), before the VM is
     * initialised again (a soft restart).
     */
    public static void disposeContext(java.util.Hashtable<String, Object> libs) {
        KonyJavaScriptVM vm = KonyJavaScriptVM.current();
        if (vm != null) {
            vm.disposeContext(libs);
        }
    }

    /** Lets go of a handle that createPersistent gave; nothing is pinned, so nothing is freed. */
    public static void releasePersistent(long handle) {
    }
}
