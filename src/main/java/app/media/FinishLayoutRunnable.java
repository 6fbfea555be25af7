/*
 * Delayed task that ends a global-layout round: it refreshes through the layout callback,
 * unregisters the listener stored in the layout, then clears layoutPending.
 */
package app.media;

final class FinishLayoutRunnable implements Runnable {
   private GlobalLayoutListener outer;

   FinishLayoutRunnable(GlobalLayoutListener outer) {
      this.outer = outer;
   }

   @Override
   public final void run() {
      this.outer.layout.layoutCallback.refresh();
      // ViewTreeObserver throws IllegalStateException once it is no longer alive, so removal is
      // only attempted on a live observer.
      if (this.outer.layout.observedView != null && this.outer.layout.observedView.getViewTreeObserver().isAlive()) {
         this.outer.layout.observedView.getViewTreeObserver().removeOnGlobalLayoutListener(this.outer.layout.globalLayoutListener);
      }

      this.outer.layout.layoutPending = false;
   }
}
