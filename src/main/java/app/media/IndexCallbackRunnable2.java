/*
 * Posted task that invalidates the layout and passes its callback and index to access$3700; unlike
 * the other index task, it does not check the callback for null.
 */
package app.media;

final class IndexCallbackRunnable2 implements Runnable {
   private FlexLayout layout;
   private com.solvavo.api.ui.t callback;
   private int index;

   IndexCallbackRunnable2(FlexLayout layout, FlexLayout.DrawingCacheView callback, int index) {
      this.layout = layout;
      this.callback = callback;
      this.index = index;
   }

   @Override
   public final void run() {
      this.layout.invalidate();
      FlexLayout.access$3700(this.layout, this.callback, this.index);
   }
}
