/*
 * Turns a dialog cancel into a result for the owning AlertDialogHelper's listener.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
   private AlertDialogHelper dialogOwner;

   DialogCancelListener(AlertDialogHelper owner) {
      this.dialogOwner = owner;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      // Listener and iconType are read when the cancel fires, so both reflect their latest values.
      // iconType 2 reports false and every other type reports true.
      if(this.dialogOwner.resultListener != null) {
         if(this.dialogOwner.iconType == 2) {
            this.dialogOwner.resultListener.onResult(false);
         } else {
            this.dialogOwner.resultListener.onResult(true);
         }
      }

   }
}
