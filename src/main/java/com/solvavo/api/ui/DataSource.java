/*
 * Declares the single callback through which a view pushes each state key with its value.
 */
package com.solvavo.api.ui;

/**
 * Receives the state a native view publishes (metrics, line count, navigation state, ...), one
 * key and value at a time; usually the view's widget.
 */
public interface DataSource {
	void updateState(String key, Object value);
}
