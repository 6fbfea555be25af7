package com.solvavo.api.ui;

/**
 * A native view of its own that a widget hosts (the web views, the map, the bottom sheet), with the
 * skin hooks of SkinnableWidget; it names itself through getLabel.
 */
public interface BackgroundAware extends SkinnableWidget {
}
