/*
 * Handles the positive and neutral buttons by closing the dialog first, then reporting true to the
 * owner's result listener, which may be set after the dialog is shown.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
   private AlertDialogHelper dialogOwner;

   PositiveClickListener(AlertDialogHelper owner) {
      this.dialogOwner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
      if(this.dialogOwner.resultListener != null) {
         this.dialogOwner.resultListener.onResult(true);
      }

   }
}
