/*
 * Posted with a delay after a global layout, it runs the layout callback's refresh once more and
 * then clears the layout's pending flag and pending counter.
 */
package app.media;

final class DelayedRelayoutRunnable implements Runnable {
   private GlobalLayoutListener outer;

   DelayedRelayoutRunnable(GlobalLayoutListener outer) {
      this.outer = outer;
   }

   @Override
   public final void run() {
      this.outer.layout.layoutCallback.refresh();
      this.outer.layout.layoutPending = false;
      this.outer.layout.pendingLayoutCount = 0;
   }
}
