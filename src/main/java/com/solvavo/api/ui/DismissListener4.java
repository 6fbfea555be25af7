/*
 * When the dialog closes, asks the container of the click handler's owner to lay out again.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DismissListener4 implements DialogInterface.OnDismissListener{

		private ListBoxWidget.ClickHandler dropDown;

		DismissListener4(ListBoxWidget.ClickHandler dropDown) {
			this.dropDown = dropDown;
		}

		@Override
		public final void onDismiss(DialogInterface dialog) {
			this.dropDown.owner.container.requestLayout();
		}
        
    };
