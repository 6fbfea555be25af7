package com.solvavo.api;

import com.solvavo.vm.LuaError;

/**
 * Runnable that runs one SegmentLib call on the main thread and stores the result for the waiting
 * caller.
 */
final class SegmentCall
implements Runnable {
    private SegmentLib target;
    private String name;
    private Object[] params;

    SegmentCall(SegmentLib segmentLib, String string, Object[] arrobject) {
        this.target = segmentLib;
        this.name = string;
        this.params = arrobject;
    }

    @Override
    public final void run() {
        SegmentLib segmentLib = this.target;
        // execute reads these fields after awaitFinished returns; a wrong call's error goes back
        // to the caller there.
        try {
            segmentLib.result = segmentLib.callMethod(this.name, this.params);
        } catch (LuaError e) {
            segmentLib.error = e;
        }
    }
}
