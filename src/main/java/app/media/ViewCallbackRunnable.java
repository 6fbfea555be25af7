/*
 * Posted task that, when a callback is set, invalidates the layout and passes the callback and a
 * view to access$3500.
 */
package app.media;

import android.view.View;

final class ViewCallbackRunnable implements Runnable {
   private FlexLayout layout;
   private com.solvavo.api.ui.t callback;
   private View view;

   ViewCallbackRunnable(FlexLayout layout, FlexLayout.DrawingCacheView callback, View view) {
      this.layout = layout;
      this.callback = callback;
      this.view = view;
   }

   @Override
   public final void run() {
      if (this.callback != null) {
         this.layout.invalidate();
         FlexLayout.access$3500(this.layout, this.callback, this.view);
      }

   }
}
