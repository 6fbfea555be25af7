/*
 * The states a Task passes through; setState reports each change to listeners.
 */
package com.wellato.TaskFramework.Constants;

/**
 * A task's life: NotStarted until start(), Started while it runs, then Ended or Errored.
 */
public enum TaskState {
    NotStarted,
    Started,
    Ended,
    Errored
}
