/*
 * Adapts the sheet's slide listener to the widget. Each offset goes to postSlideCallback together
 * with whatever onSlidingCallback holds at that moment.
 */
package com.solvavo.api.ui;

/**
 * Forwards each move of the sheet to the widget's onSlidingCallback with the slide offset.
 */
final class SlideOffsetHandler implements SheetDialog.OnSlideListener {
	private BottomSheetWidget owner;

	SlideOffsetHandler(BottomSheetWidget owner) {
		this.owner = owner;
	}

	@Override
	public final void onSlide(float offset) {
		BottomSheetWidget.postSlideCallback(this.owner, this.owner.onSlidingCallback, offset);
	}
}
