/*
 * Runnable that asks the owner's RecyclerView for a new layout; it is posted after item changes.
 */
package app.media;

final class LayoutRequester implements Runnable {
   private MeasuredLinearLayoutManager owner;

   LayoutRequester(MeasuredLinearLayoutManager owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.recyclerView.requestLayout();
   }
}
