/*
 * Thrown by addSubTask when the child is the task itself or one of its ancestors.
 */
package com.wellato.TaskFramework.Exceptions;

/**
 * A task would become its own ancestor.
 */
public class CyclicParentChildHierarchyException extends Exception {
    public CyclicParentChildHierarchyException(String message) {
        super(message);
    }
}
