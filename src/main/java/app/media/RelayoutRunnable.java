/*
 * Calls requestLayout on the RecyclerHost it was built with, whenever run.
 */
package app.media;

final class RelayoutRunnable implements Runnable {
   private RecyclerHost host;

   @Override
   public final void run() {
      host.requestLayout();
   }

   RelayoutRunnable(RecyclerHost host) {
      this.host = host;
   }
}
