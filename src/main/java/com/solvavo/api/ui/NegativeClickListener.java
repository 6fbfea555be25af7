/*
 * Handles the negative button by closing the dialog first, then reporting false to the owner's
 * result listener if one is set at click time.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
   private AlertDialogHelper dialogOwner;

   NegativeClickListener(AlertDialogHelper owner) {
      this.dialogOwner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
      if(this.dialogOwner.resultListener != null) {
         this.dialogOwner.resultListener.onResult(false);
      }

   }
}
