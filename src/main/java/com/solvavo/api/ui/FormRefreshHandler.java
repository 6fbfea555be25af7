/*
 * When the sheet dialog is shown, passes the owner and its onShowCallback to
 * BottomSheetWidget.postCallback.
 */
package com.solvavo.api.ui;

final class FormRefreshHandler implements SheetDialog.OnShowListener {

	private BottomSheetWidget owner;
	
	FormRefreshHandler(BottomSheetWidget owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onShown() {
		BottomSheetWidget.postCallback(owner, owner.onShowCallback);
	}
}
