/*
 * Holds a controller reference for a state listener but defines no methods of its own.
 */
package com.solvavo.api.ui;

import media.StateListener;

final class ControllerStateListener implements StateListener {
    private BaseWidgetController controller;

    ControllerStateListener(BaseWidgetController controller2) {
        this.controller = controller2;
    }
}
