/*
 * Carries a map method name and its arguments from MapViewLib.execute onto the main thread; run
 * replays them through the static executeMapMethod and drops its result.
 */
package com.solvavo.js.api;

final class MapViewTask implements Runnable {

    private MapViewLib owner;

    private String methodName;

    private Object[] args;

    MapViewTask( MapViewLib owner, String methodName, Object[] args ) {
        this.owner = owner;
        this.methodName = methodName;
        this.args = args;
    }

    public final void run() {
       MapViewLib.executeMapMethod(this.methodName, this.args);
    }
}
