package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;

final class InfoWindowClickListener implements View.OnClickListener {
	private MapWidget.InfoWindowHolder holder;

	InfoWindowClickListener(MapWidget.InfoWindowHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) {
		// The info click listener fires for every view but the close button. Every click, on any
		// view, dismisses the window.
		if(view != this.holder.closeButton && ((MapLayout)this.holder.outer).infoClickListener != null) {
			((MapLayout)this.holder.outer).infoClickListener.onInfoClick(this.holder.outer.selectedAnnotation);
		}

		this.holder.dismiss();
		boolean debugEnabled = KonyMain.debugMode;
	}
}
