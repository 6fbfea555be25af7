package com.solvavo.api.ui;

final class DismissListener2 implements BottomSheet.OnDismissedListener {
	private BottomSheetWidget owner;

	DismissListener2(BottomSheetWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismissed() {
		this.owner.invokeCallback(this.owner.onDismissCallback);
		this.owner.finishDismiss();
	}
}
