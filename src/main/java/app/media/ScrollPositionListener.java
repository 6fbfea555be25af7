/*
 * After every scroll callback, tells the RecyclerHost which item is first visible, as a position
 * less the host's positionOffset.
 */
package app.media;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class ScrollPositionListener extends RecyclerView.OnScrollListener {
   private int scrollState = 0;
   private RecyclerHost host;

   @Override
   public final void onScrollStateChanged(RecyclerView rv, int newState) {
      super.onScrollStateChanged(rv, newState);
      this.scrollState = newState;
   }

   ScrollPositionListener(RecyclerHost host) {
      this.host = host;
   }

   @Override
   public final void onScrolled(RecyclerView rv, int dx, int dy) {
      super.onScrolled(rv, dx, dy);
      // The cast needs a LinearLayoutManager; first visible 5 with positionOffset 2 reports 3.
      int newPos = ((LinearLayoutManager)host.getLayoutManager()).findFirstVisibleItemPosition() - host.positionOffset;
      host.onFirstVisiblePositionChanged(newPos);
   }
}
