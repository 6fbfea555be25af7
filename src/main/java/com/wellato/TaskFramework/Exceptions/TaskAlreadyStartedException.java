/*
 * Thrown by addSubTask whenever the parent's state is anything but NotStarted.
 */
package com.wellato.TaskFramework.Exceptions;

/**
 * A task that has started takes no more subtasks.
 */
public class TaskAlreadyStartedException extends Exception {
    public TaskAlreadyStartedException(String message) {
        super(message);
    }
}
