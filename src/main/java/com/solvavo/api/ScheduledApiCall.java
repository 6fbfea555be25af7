/*
 * Holds a method name and an argument array so that whatever thread later calls run hands both,
 * with the FeatureLibrarySeven instance, back to that class.
 */
package com.solvavo.api;

final class ScheduledApiCall implements Runnable
{
    private FeatureLibrarySeven target;
    private String methodName;
    private Object[] args;

    ScheduledApiCall(FeatureLibrarySeven owner, String methodName, Object[] args)
    {
        this.target = owner;
        this.methodName = methodName;
        this.args = args;
    }

    public final void run()
    {
        FeatureLibrarySeven.access$3000(this.target, this.methodName, this.args);
    }
}
