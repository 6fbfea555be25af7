package com.solvavo.api.ui;

/**
 * Runs a task and lets other threads block until it signals completion.
 */
public final class BlockingRunnable implements Runnable {
    private final Runnable task;

    /** whether the task is done */
    private boolean finished;

    private boolean signalAfterRun;

    /**
     * constructor
     *
     * @param r a runnable to execute later
     */
    public BlockingRunnable(Runnable r) {
        signalAfterRun = true;
        task = r;
    }

    public BlockingRunnable(Runnable r, boolean customSignalAfterRun) {
        task = r;
        // When signalAfterRun is false, signalFinished must be called externally, or awaitFinished
        // blocks forever.
        signalAfterRun = false;
    }


    @Override
    public final void run() {

        task.run();
        if (signalAfterRun) {
            signalFinished();
        }
    }

    /**
     * waits until the task has finished
     */
    public final void awaitFinished() {
        synchronized (this) {
            while (!finished) {
                try {
                    // Interrupts are swallowed and the wait resumes, so only signalFinished ends
                    // this loop.
                    wait();
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * waits until the task has finished or the timeout has elapsed
     */
    public final void awaitFinishedOrTimeout(int adpt) {
        synchronized (this) {
            while (!finished) {
                try {
                    // This waits at most about 3.5 seconds; the adpt argument is not used. The
                    // first wakeup marks the task as finished whether it ended or not.
                    wait(3500);
                    finished = true;// treat the runnable as finished once the wait
                    // has timed out
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * notify all threads to un-wait
     */
    public final void signalFinished() {
        synchronized (this) {
            finished = true;
            notifyAll();
        }
    }


}
