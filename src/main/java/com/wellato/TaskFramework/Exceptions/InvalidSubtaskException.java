/*
 * Thrown by addSubTask before any of its other checks run.
 */
package com.wellato.TaskFramework.Exceptions;

/**
 * A null subtask, or one that already has a parent.
 */
public class InvalidSubtaskException extends Exception {
    public InvalidSubtaskException(String message) {
        super(message);
    }
}
