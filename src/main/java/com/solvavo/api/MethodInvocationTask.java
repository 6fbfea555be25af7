/*
 * Passes the stored method name and arguments to the library's executeMethod and stores whatever
 * it returns in that library's invocationResult field, so the call can run as a Runnable.
 */
package com.solvavo.api;

final class MethodInvocationTask implements Runnable {
    private FeatureLibraryEight library;
    private String methodName;
    private Object[] args;

    MethodInvocationTask(FeatureLibraryEight library, String methodName, Object[] args) {
        this.library = library;
        this.methodName = methodName;
        this.args = args;
    }

    @Override
    public final void run() {
        this.library.invocationResult = this.library.executeMethod(this.methodName, this.args);
    }
}
