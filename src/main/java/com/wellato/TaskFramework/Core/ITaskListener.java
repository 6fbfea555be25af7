/*
 * Called from Task.setState, on the thread that changes the state.
 */
package com.wellato.TaskFramework.Core;

/**
 * Told of each state change of the tasks it subscribed to.
 */
public interface ITaskListener {
    void taskEventReceived(TaskEvent event);
}
