/*
 * Posted task that, only when a callback is set, invalidates the layout and hands the callback and
 * index to the layout's access$3400 helper.
 */
package app.media;

final class IndexCallbackRunnable implements Runnable {
   private FlexLayout layout;
   private com.solvavo.api.ui.t callback;
   private int index;

   IndexCallbackRunnable(FlexLayout layout, FlexLayout.DrawingCacheView callback, int index) {
      this.layout = layout;
      this.callback = callback;
      this.index = index;
   }

   @Override
   public final void run() {
      if (this.callback != null) {
         this.layout.invalidate();
         FlexLayout.access$3400(this.layout, this.callback, this.index);
      }

   }
}
