/*
 * Bridges the sheet dialog's expansion event to the bottom sheet widget by passing the owner's
 * stored callback to BottomSheetWidget.postCallback.
 */
package com.solvavo.api.ui;

/**
 * Forwards the sheet's expansion to the widget with its onExpandedCallback.
 */
final class ExpandedStateHandler implements SheetDialog.OnExpandedListener {
	private BottomSheetWidget owner;

	ExpandedStateHandler(BottomSheetWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onExpanded() {
		BottomSheetWidget.postCallback(this.owner, this.owner.onExpandedCallback);
	}
}
