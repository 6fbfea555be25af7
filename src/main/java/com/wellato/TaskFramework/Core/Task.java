/*
 * Runs work asynchronously and reports its progress. start marks the task Started and then runs
 * execute on a thread pool shared by every task. The subclass ends the task through setState or
 * raiseError, which notify listeners on whatever thread calls them. addSubTask builds a tree by
 * setting the child's parent link, and only before the parent starts. The three context maps are
 * handed out directly, so callers and the subclass work on the same maps.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicParentChildHierarchyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;
import com.wellato.TaskFramework.Exceptions.TaskAlreadyStartedException;
import com.wellato.TaskFramework.Exceptions.TooManySubTasksException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A unit of work with an input, an output and an error context. start() queues execute() on the
 * task queue (worker threads shared by all tasks); the task ends by setting its state to Ended or
 * by raiseError, and each state change is sent to the subscribed listeners. A task holds
 * subtasks, which its own execute() starts as it needs them.
 */
public abstract class Task {
    /**
     * With this limit, addSubTask refuses the 65th child.
     */
    private static final int MAX_SUB_TASKS = 64;
    /**
     * A cached pool reuses an idle thread for each start or creates a new one, with no upper
     * bound.
     */
    private static final ExecutorService queue = Executors.newCachedThreadPool();

    private final String name;
    private volatile TaskState state = TaskState.NotStarted;
    /**
     * Set only by addSubTask; the cycle check walks these child-to-parent links.
     */
    private Task parent;
    private final List<Task> subTasks = new ArrayList<>();
    private final List<ITaskListener> listeners = new CopyOnWriteArrayList<>();

    protected final Map<String, Object> inputContext = new HashMap<>();
    protected final Map<String, Object> outputContext = new HashMap<>();
    protected final Map<String, Object> errorContext = new HashMap<>();

    public Task(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubTask(Task subTask) throws TooManySubTasksException, CyclicParentChildHierarchyException,
            TaskAlreadyStartedException, InvalidSubtaskException {
        // A task that already has a parent can't be attached again, so each task sits under at
        // most one parent.
        if (subTask == null || subTask.parent != null) {
            throw new InvalidSubtaskException("Invalid subtask for " + name);
        }
        if (state != TaskState.NotStarted) {
            throw new TaskAlreadyStartedException("Task " + name + " has already started");
        }
        // Walks from this task up to the root; for root A with child B, B.addSubTask(A) fails
        // because A is B's ancestor, and x.addSubTask(x) fails on the first step.
        for (Task ancestor = this; ancestor != null; ancestor = ancestor.parent) {
            if (ancestor == subTask) {
                throw new CyclicParentChildHierarchyException("Task " + subTask.name + " is an ancestor of " + name);
            }
        }
        if (subTasks.size() >= MAX_SUB_TASKS) {
            throw new TooManySubTasksException("Task " + name + " has " + MAX_SUB_TASKS + " subtasks");
        }
        // Both links are set only after every check has passed, so a refused call leaves both
        // tasks unchanged.
        subTask.parent = this;
        subTasks.add(subTask);
    }

    public Map<String, Object> getInputContext() {
        return inputContext;
    }

    public Map<String, Object> getOutputContext() {
        return outputContext;
    }

    public Map<String, Object> getErrorContext() {
        return errorContext;
    }

    /** Queues execute(); an exception that escapes it errors the task. */
    public void start() {
        setState(TaskState.Started);
        // The state is Started before the task is queued, so listeners see Started before execute
        // runs.
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (RuntimeException e) {
                    raiseError(e);
                }
            }
        });
    }

    public abstract void execute();

    public TaskState getState() {
        return state;
    }

    protected void setState(TaskState state) {
        // Listeners run on the calling thread, in subscription order, before setState returns; the
        // copy-on-write list lets a listener unsubscribe during the loop.
        this.state = state;
        TaskEvent event = new TaskEvent(this, state);
        for (ITaskListener listener : listeners) {
            listener.taskEventReceived(event);
        }
    }

    /** Keeps the exception in the error context under "error" and ends the task as Errored. */
    protected void raiseError(Exception exception) {
        // A second error replaces the first one under the same key.
        errorContext.put("error", exception);
        setState(TaskState.Errored);
    }

    public void subscribeForTaskUpdates(ITaskListener listener) {
        // Subscribing the same listener twice is ignored, so each change reaches it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unsubscribeForTaskUpdates(ITaskListener listener) {
        listeners.remove(listener);
    }
}
