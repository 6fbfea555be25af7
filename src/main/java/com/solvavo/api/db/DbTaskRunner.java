package com.solvavo.api.db;

/**
 *
 * A wrapper that allows async execution of db tasks
 *
 */
final class DbTaskRunner implements Runnable {

    private DbTasks.Owner owner;
    private DbTasks.Task[] handlers;

    /**
     * @param owner - owner of the tasks
     * @param handlers - list of tasks, only the first one is run
     */
    DbTaskRunner(DbTasks.Owner owner, DbTasks.Task[] handlers) {
        this.owner = owner;
        this.handlers = handlers;
    }

    /**
     * runs the first handler
     */
    @Override
    public final void run() {
       // Only index 0 is run; an empty handlers array throws ArrayIndexOutOfBoundsException, and
       // owner is stored but never read here.
       this.handlers[0].execute();
    }
}
