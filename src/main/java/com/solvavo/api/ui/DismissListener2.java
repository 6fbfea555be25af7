/*
 * When the sheet dialog is dismissed, posts the owner's dismiss callback through the bottom sheet
 * widget and then lets the widget finish its dismissal.
 */
package com.solvavo.api.ui;

final class DismissListener2 implements SheetDialog.OnDismissedListener {
	private BottomSheetWidget owner;

	DismissListener2(BottomSheetWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismissed() {
		BottomSheetWidget.postCallback(this.owner, this.owner.onDismissCallback);
		this.owner.finishDismiss();
	}
}
