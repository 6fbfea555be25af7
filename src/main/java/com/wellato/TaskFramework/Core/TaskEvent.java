/*
 * An immutable pair handed to listeners, made by Task.setState; its package-private constructor
 * keeps other packages from creating one.
 */
package com.wellato.TaskFramework.Core;

import com.wellato.TaskFramework.Constants.TaskState;

/**
 * One state change of a task: the task and the state it reached.
 */
public class TaskEvent {
    private final Task eventSourceTask;
    private final TaskState state;

    TaskEvent(Task eventSourceTask, TaskState state) {
        this.eventSourceTask = eventSourceTask;
        this.state = state;
    }

    public Task getEventSourceTask() {
        return eventSourceTask;
    }

    public TaskState getState() {
        return state;
    }
}
