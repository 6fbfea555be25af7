/*
 * Shows an annotation's info view, or else resets the annotation. The widget's info window adapter
 * is asked for contents only when the annotation's info is both visible and enabled; a returned
 * view marks the annotation ready and is shown.
 */
package com.solvavo.api.ui;

import android.view.View;

final class AnnotationViewRunnable implements Runnable {
	private MapWidget owner;
	private MapLayout.Annotation annotation;

	AnnotationViewRunnable(MapWidget mapWidget, MapLayout.Annotation annotation) {
		this.owner = mapWidget;
		this.annotation = annotation;
	}

	@Override
	public final void run() {
		if(this.annotation.isInfoVisible() && this.annotation.infoEnabled) {
			View view = this.owner.infoWindowAdapter.getInfoContents(this.annotation.infoData);
			if(view != null) {
				this.annotation.setViewReady(true);
				this.owner.showInfoView(this.annotation, view);
			} else {
				// A null view also sets the widget-visible attribute to false in the annotation's
				// user data before the reset.
				this.annotation.getUserData().setTable(LuaWidget.ATTR_WIDGET_VISIBLE, Boolean.FALSE);
				this.owner.resetAnnotation(this.annotation);
			}
		} else {
			this.owner.resetAnnotation(this.annotation);
		}

	}
}
