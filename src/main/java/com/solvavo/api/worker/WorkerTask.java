package com.solvavo.api.worker;

/**
 * A task that a worker's thread runs; handlers may put it at the front of their queue.
 */
public interface WorkerTask extends Runnable {
}
