package com.solvavo.api.ui;

/**
 * A native view that a widget hosts as its own (the list box, the web views, the map); it has no
 * members that callers reach through it.
 */
public interface KonyWebHost {
    /** The web views tell their widget of the navigation state they publish through this. */
    default void setDataSource(DataSource source) {
    }
}
