/*
 * Thrown by addSubTask when the parent already holds 64 subtasks.
 */
package com.wellato.TaskFramework.Exceptions;

/**
 * A task has more subtasks than it may hold.
 */
public class TooManySubTasksException extends Exception {
    public TooManySubTasksException(String message) {
        super(message);
    }
}
