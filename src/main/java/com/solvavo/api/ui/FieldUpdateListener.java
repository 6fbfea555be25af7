/*
 * Handles a tap on an annotation's info window by looking up the info-click callback and handing
 * it, with the annotation, to the controller's annotation dispatcher.
 */
package com.solvavo.api.ui;

final class FieldUpdateListener implements MapLayout.InfoClickListener {
    private BaseWidgetController controller;

    FieldUpdateListener(BaseWidgetController controller2) {
        this.controller = controller2;
    }

    @Override
    public final void onInfoClick(MapLayout.Annotation annotation) {
        Object infoClickCallback = this.controller.getTable(BaseWidgetController.INFO_CLICK_CALLBACK);
        BaseWidgetController.dispatchAnnotation(this.controller, infoClickCallback, annotation);
    }
}
