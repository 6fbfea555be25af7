/*
 * Asks the held RecyclerHost to lay out again each time it runs.
 */
package app.media;

final class RefreshLayoutRunnable implements Runnable {
   private RecyclerHost host;

   @Override
   public final void run() {
      this.host.requestLayout();
   }

   RefreshLayoutRunnable(RecyclerHost host) {
      this.host = host;
   }
}
