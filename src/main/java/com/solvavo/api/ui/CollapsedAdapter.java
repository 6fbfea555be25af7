/*
 * Relays a SheetDialog collapse event to BottomSheetWidget.postCallback, passing the widget
 * together with its onCollapsedCallback field.
 */
package com.solvavo.api.ui;

final class CollapsedAdapter implements SheetDialog.OnCollapsedListener
{
	private BottomSheetWidget target;

	CollapsedAdapter(BottomSheetWidget widget)
	{
		this.target = widget;
	}

	@Override
	public final void onCollapsed()
	{
		BottomSheetWidget.postCallback(this.target, this.target.onCollapsedCallback);
	}
}
