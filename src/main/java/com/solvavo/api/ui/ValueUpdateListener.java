/*
 * Handles a marker tap by fetching the marker-click callback and passing it, with the tapped
 * annotation, to the controller's annotation dispatcher, the same path that info-window clicks
 * use.
 */
package com.solvavo.api.ui;

final class ValueUpdateListener implements MapLayout.MarkerClickListener {
    private BaseWidgetController controller;

    ValueUpdateListener(BaseWidgetController controller2) {
        this.controller = controller2;
    }

    @Override
    public final void onMarkerClick(MapLayout.Annotation annotation) {
        Object markerClickCallback = this.controller.getTable(BaseWidgetController.MARKER_CLICK_CALLBACK);
        BaseWidgetController.dispatchAnnotation(this.controller, markerClickCallback, annotation);
    }
}
