/*
 * Supplies info window content for the map by delegating to the controller, which builds the view
 * from the given info hashtable.
 */
package com.solvavo.api.ui;

import android.view.View;

import java.util.Hashtable;

final class ViewFactory implements MapLayout.InfoWindowAdapter {
    private BaseWidgetController controller;

    ViewFactory(BaseWidgetController controller2) {
        this.controller = controller2;
    }

    @Override
    public final View getInfoContents(Hashtable info) {
        return BaseWidgetController.createInfoContents(this.controller, info);
    }
}
