package com.solvavo.api.ui;

/**
 * Marks an object a view keeps as a decoration of itself (such as a widget's drag handler); it
 * declares no behaviour.
 */
interface ViewDecoration {
}
