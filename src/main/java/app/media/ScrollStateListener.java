/*
 * Turns RecyclerView scroll callbacks into the host's scroll events. When enabled, the first
 * vertical movement fires SCROLL_BEGIN; every vertical movement fires SCROLLING; reaching idle
 * fires SCROLL_END. The host's scrolling flag links both callbacks, so begin and end fire only
 * once per gesture.
 */
package app.media;

import androidx.recyclerview.widget.RecyclerView;

final class ScrollStateListener extends RecyclerView.OnScrollListener {
   private RecyclerHost host;

   @Override
   public final void onScrollStateChanged(RecyclerView r, int newState) {
      super.onScrollStateChanged(r, newState);
      if(host.scrollEvents == null) {
         return;
      } else {
         // State 0 is RecyclerView's idle state; END needs a vertical movement to have set the
         // flag first.
         if(newState == 0 && host.scrolling) {
            host.scrolling = false;
            host.scrollEvents.fire(ScrollEvent.SCROLL_END);
         }

      }
   }

   ScrollStateListener(RecyclerHost host) {
      this.host = host;
   }

   @Override
   public final void onScrolled(RecyclerView rv, int x, int y) {
      super.onScrolled(rv, x, y);
      // Horizontal-only movement, with y at 0, fires nothing.
      if(y != 0) {
         if(host.scrollBeginEnabled && !host.scrolling) {
            host.setScrollBeginPending(false);
            if(host.scrollEvents != null) {
               host.scrollEvents.fire(ScrollEvent.SCROLL_BEGIN);
            }
         }

         host.scrolling = true;
         if(host.scrollEvents != null) {
            host.scrollEvents.fire(ScrollEvent.SCROLLING);
         }
      }
   }
}
