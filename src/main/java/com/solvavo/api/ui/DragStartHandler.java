/*
 * Bridges the sheet dialog's drag-start event to the bottom sheet widget: the handler keeps its
 * owner and passes the owner's stored callback to BottomSheetWidget.postCallback.
 */
package com.solvavo.api.ui;

/**
 * Forwards the start of a drag of the sheet to the widget with its onDraggingStartedCallback.
 */
final class DragStartHandler implements SheetDialog.OnDraggingStartedListener {
	private BottomSheetWidget owner;

	DragStartHandler(BottomSheetWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onDraggingStarted() {
		BottomSheetWidget.postCallback(this.owner, this.owner.onDraggingStartedCallback);
	}
}
